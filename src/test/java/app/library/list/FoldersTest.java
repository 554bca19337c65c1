/*
 * Drives the folders tab of a started MainActivity. It uses the folder list, an ArtistFragment2,
 * and the FolderFragment page that replaces it at R.id.tab4_root_frame in the tab's child fragment
 * manager. The Fieldnotes folder is played from its row menu, opened, played from a song row,
 * shuffled, and finally added to an emptied queue through the page's menu. Each step reads the
 * static PlaybackQueue.
 */
package app.library.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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

import java.util.List;

/** A folder row's menu plays the folder; the row opens the folder page; a song plays, shuffle plays the folder, the folder menu enqueues it. */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

    @Test
    public void folderRowPlaysAndOpensFolderPage() throws Exception {
        MainActivity activity = HostStart.start();
        HostStart.listTab(activity, 3);
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":3");
        FragmentManager fm = tab.getChildFragmentManager();
        ArtistFragment2 folders = (ArtistFragment2) fm.findFragmentById(R.id.tab4_root_frame);
        HostStart.layout(folders.recyclerView, 4000);
        // Position 2 is the Fieldnotes folder, which holds two songs.
        View row = folders.recyclerView.findViewHolderForAdapterPosition(2).itemView;

        HostStart.pause();
        row.findViewById(R.id.button_options).performClick();
        HostStart.clickMenu(fm, 0, "Play", 300);
        HostStart.waitFor(() -> PlaybackController.mediaPlayer != null
                && shadowOf(PlaybackController.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED, 5000);
        // Play from the row menu queues the folder in listed order, starts at its first song and
        // names the folder as the source.
        assertEquals(List.of("Long Road Home", "Red Kite"), HostStart.titles(PlaybackQueue.queue));
        assertEquals("Long Road Home", PlaybackQueue.getCurrentSong().title);
        assertEquals("Fieldnotes", PlaybackQueue.sourceTitle);

        HostStart.pause();
        row.performClick();
        HostStart.waitFor(() -> fm.findFragmentById(R.id.tab4_root_frame) instanceof FolderFragment, 3000);
        FolderFragment page = (FolderFragment) fm.findFragmentById(R.id.tab4_root_frame);
        HostStart.settle(500);
        assertEquals("Fieldnotes", page.titleView.getText().toString());
        HostStart.layout(page.recyclerView, 4000);
        // The folder page lists exactly the folder's two songs.
        assertEquals(2, page.recyclerView.getAdapter().getItemCount());
        View songRow = page.recyclerView.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Red Kite", ((TextView) songRow.findViewById(R.id.text_title)).getText().toString());
        songRow.performClick();
        HostStart.waitFor(() -> "Red Kite".equals(PlaybackQueue.getCurrentSong().title), 3000);
        // A song started from a folder page is labelled with the folder's title.
        assertEquals(PlaybackQueue.folderTitle, PlaybackQueue.sourceLabel);

        HostStart.pause();
        page.getView().findViewById(R.id.button_shuffle).performClick();
        HostStart.settle(500);
        assertTrue(PlaybackQueue.shuffled);
        assertEquals(PlaybackQueue.shuffledQueue.get(0), PlaybackQueue.getCurrentSong());
        // Shuffling leaves the queue in listed order, while the shuffled order is kept in
        // shuffledQueue.
        assertEquals(List.of("Long Road Home", "Red Kite"), HostStart.titles(PlaybackQueue.queue));

        // The queue is emptied first, so the result of the enqueue below is exactly the folder's
        // songs.
        PlaybackQueue.queue.clear();
        HostStart.pause();
        page.getView().findViewById(R.id.button_options).performClick();
        HostStart.clickMenu(fm, 0, "Add to queue", 300);
        // Add to queue appends the folder's two songs in listed order.
        assertEquals(List.of("Long Road Home", "Red Kite"), HostStart.titles(PlaybackQueue.queue));
    }
}
