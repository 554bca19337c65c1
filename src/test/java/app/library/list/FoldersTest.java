package app.library.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.library.Song;
import app.favorite.FolderFragment;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** J5: a folder row's menu plays the folder; the row opens the folder page; a song plays, shuffle plays the folder, the folder menu enqueues it. */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

    @Test
    public void folderRowPlaysAndOpensFolderPage() throws Exception {
        MainActivity activity = HostStart.start();
        HostStart.listTab(activity, 3);
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":3");
        FragmentManager fm = tab.getChildFragmentManager();
        ArtistFragment2 folders = (ArtistFragment2) fm.findFragmentById(R.id.tab4_root_frame);
        layout(folders.recyclerView);
        View row = folders.recyclerView.findViewHolderForAdapterPosition(2).itemView;

        pause();
        row.findViewById(R.id.button_options).performClick();
        clickMenu(fm, 0, "Play");
        HostStart.waitFor(() -> PlaybackController.mediaPlayer != null
                && shadowOf(PlaybackController.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED, 5000);
        assertEquals(List.of("Long Road Home", "Red Kite"), titles(PlaybackQueue.queue));
        assertEquals("Long Road Home", PlaybackQueue.getCurrentSong().title);
        assertEquals("Fieldnotes", PlaybackQueue.sourceTitle);

        pause();
        row.performClick();
        HostStart.waitFor(() -> fm.findFragmentById(R.id.tab4_root_frame) instanceof FolderFragment, 3000);
        FolderFragment page = (FolderFragment) fm.findFragmentById(R.id.tab4_root_frame);
        HostStart.settle(500);
        assertEquals("Fieldnotes", page.titleView.getText().toString());
        layout(page.recyclerView);
        assertEquals(2, page.recyclerView.getAdapter().getItemCount());
        View songRow = page.recyclerView.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Red Kite", ((TextView) songRow.findViewById(R.id.text_title)).getText().toString());
        songRow.performClick();
        HostStart.waitFor(() -> "Red Kite".equals(PlaybackQueue.getCurrentSong().title), 3000);
        assertEquals(PlaybackQueue.folderTitle, PlaybackQueue.sourceLabel);

        pause();
        page.getView().findViewById(R.id.button_shuffle).performClick();
        HostStart.settle(500);
        assertTrue(PlaybackQueue.shuffled);
        assertEquals(PlaybackQueue.shuffledQueue.get(0), PlaybackQueue.getCurrentSong());
        assertEquals(List.of("Long Road Home", "Red Kite"), titles(PlaybackQueue.queue));

        PlaybackQueue.queue.clear();
        pause();
        page.getView().findViewById(R.id.button_options).performClick();
        clickMenu(fm, 0, "Add to queue");
        assertEquals(List.of("Long Road Home", "Red Kite"), titles(PlaybackQueue.queue));
    }

    private static void clickMenu(FragmentManager fm, int position, String label) throws InterruptedException {
        pause();
        DialogFragment menu = (DialogFragment) fm.findFragmentByTag("dialog_menu");
        assertTrue(menu.getDialog().isShowing());
        RecyclerView items = menu.getView().findViewById(R.id.recycler_view);
        layout(items);
        View item = items.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(label, ((TextView) item.findViewById(R.id.text_view)).getText().toString());
        item.performClick();
        HostStart.settle(300);
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
    }

    private static List<String> titles(List<Song> songs) {
        List<String> t = new ArrayList<>();
        for (Song s : songs) t.add(s.title);
        return t;
    }
    /** The user's pause between taps: the app ignores taps within 500 ms of the last one. */
    private static void pause() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }
}
