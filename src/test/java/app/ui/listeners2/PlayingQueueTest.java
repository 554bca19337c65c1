/*
 * The fixed screen qualifier keeps row sizes, and so the drag and swipe distances below, the same
 * on every run. The test starts a song from the first tab, expands the bottom sheet and opens the
 * queue dialog (NowPlayingFragment). It then taps, drags and swipes rows with raw MotionEvents
 * sent through touch(), and saves the queue as a playlist. titles() reads PlaybackQueue's active
 * queue, and playlistMembers() reads the saved playlist back from the AudioListCP table in play
 * order. The idle calls between steps let long-press timing, animations and click handling run.
 */
package app.ui.listeners2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.library.Song;
import app.library.list.SongListFragment;
import app.playback.PlaybackQueue;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;
import com.peldero.frannyplayer.model.AudioListCP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The playing-queue dialog of the full player: tap plays, drag reorders, swipe removes, the queue goes into a new playlist. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayingQueueTest {

    @Test
    public void queueDialogPlaysReordersRemovesAndSavesToPlaylist() throws Exception {
        MainActivity activity = HostStart.start();
        HostStart.listTab(activity, 0);
        // The tab fragment is found by the "android:switcher:<pager id>:<position>" tag that the
        // pager adapter gives it.
        Fragment tab = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":0");
        ((SongListFragment) tab.getChildFragmentManager().getFragments().get(0)).recyclerView
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        HostStart.waitPlaying("Harbour Song");
        BSContainerFragment sheet = activity.bottomSheetFragment;
        sheet.miniPlayControlLayout.performClick();
        // The sheet must have its content fragment with a view and be marked expanded before the
        // queue button is used.
        HostStart.waitFor(() -> sheet.contentFragment != null && sheet.contentFragment.getView() != null
                && MainActivity.bottomSheetExpanded, 5000);

        sheet.contentFragment.requireView().findViewById(R.id.playing_list).performClick();
        // Waits until all six queue rows are laid out, so every position used below has a view
        // holder.
        HostStart.waitFor(() -> nowPlaying(sheet) != null && nowPlaying(sheet).recyclerView != null
                && nowPlaying(sheet).recyclerView.getChildCount() == 6, 5000);
        NowPlayingFragment dialog = nowPlaying(sheet);
        assertTrue(dialog.getDialog().isShowing());
        RecyclerView list = dialog.recyclerView;
        assertEquals(List.of("Harbour Song", "Long Road Home", "Morning Light", "Night Train", "Quiet Street", "Red Kite"), titles());

        // tap a row: it plays
        HostStart.idle(600);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        HostStart.waitPlaying("Morning Light");

        // long-press the first row and drag it below the third
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // The gesture starts at the centre of the first row.
        float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        // Holding 800 ms before any move turns the press into a long-press, which starts the drag.
        HostStart.idle(800);
        for (int step = 1; step <= 10; step++) {
            // Ten steps of a quarter row each move the finger 2.5 row heights, from the centre of
            // row 0 to the edge between rows 2 and 3.
            touch(list, down, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() * 0.25f);
            HostStart.idle(100);
        }
        touch(list, down, MotionEvent.ACTION_UP, x, y + 10 * first.getHeight() * 0.25f);
        HostStart.idle(1000);
        assertEquals(List.of("Long Road Home", "Morning Light", "Harbour Song", "Night Train", "Quiet Street", "Red Kite"), titles());
        // Reordering leaves the current song unchanged.
        assertEquals("Morning Light", PlaybackQueue.getCurrentSong().title);

        // swipe the playing row away: the song after it plays
        View current = list.findViewHolderForAdapterPosition(1).itemView;
        y = current.getTop() + current.getHeight() / 2f;
        down = SystemClock.uptimeMillis();
        // The swipe starts at x = 20 and takes ten steps of 8% of the list width, ending 80% of
        // the width to the right.
        touch(list, down, MotionEvent.ACTION_DOWN, 20, y);
        for (int step = 1; step <= 10; step++) {
            touch(list, down, MotionEvent.ACTION_MOVE, 20 + step * list.getWidth() * 0.08f, y);
            HostStart.idle(20);
        }
        touch(list, down, MotionEvent.ACTION_UP, 20 + list.getWidth() * 0.8f, y);
        // Removing the playing row starts the next song, Harbour Song, which now follows it.
        HostStart.waitPlaying("Harbour Song");
        assertEquals(List.of("Long Road Home", "Harbour Song", "Night Train", "Quiet Street", "Red Kite"), titles());
        // Waits for the adapter to show five rows, with Harbour Song at position 1.
        HostStart.waitFor(() -> list.getAdapter().getItemCount() == 5 && list.findViewHolderForAdapterPosition(1) != null
                && "Harbour Song".equals(((NowPlayingAdapter.NowPlayingViewHolder) list.findViewHolderForAdapterPosition(1)).titleText.getText().toString()), 3000);

        // add the queue to a new playlist
        HostStart.idle(600);
        dialog.requireView().findViewById(R.id.button_add_to_playlist).performClick();
        HostStart.waitFor(() -> dialog.getParentFragmentManager().findFragmentByTag("add_to_playlist_dialog") != null
                && dialog.getParentFragmentManager().findFragmentByTag("add_to_playlist_dialog").getView() != null, 3000);
        DialogFragment add = (DialogFragment) dialog.getParentFragmentManager().findFragmentByTag("add_to_playlist_dialog");
        add.requireView().findViewById(R.id.button_new).performClick();
        ((EditText) add.requireView().findViewById(R.id.txtName)).setText("Road Trip");
        HostStart.idle(600);
        add.requireView().findViewById(R.id.button_save).performClick();
        // The expected ids are read from PlaybackQueue.queue after the removal, in queue order,
        // and the playlist must list the same ids in play_order.
        List<Long> expected = new ArrayList<>();
        for (Song s : PlaybackQueue.queue) expected.add(s.key);
        HostStart.waitFor(() -> playlistMembers(activity, "Road Trip").equals(expected), 5000);
    }

    private static NowPlayingFragment nowPlaying(BSContainerFragment sheet) {
        // The queue dialog is found by its "NowPlaying" tag in the sheet's child fragment manager.
        return (NowPlayingFragment) sheet.getChildFragmentManager().findFragmentByTag("NowPlaying");
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Song s : PlaybackQueue.getActiveQueue()) titles.add(s.title);
        return titles;
    }

    private static void touch(RecyclerView list, long down, int action, float x, float y) {
        // Every event of one gesture reuses the same down time, so the list treats them as one
        // gesture; the event goes back to the pool once dispatched.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    private static List<Long> playlistMembers(MainActivity activity, String name) {
        List<Long> ids = new ArrayList<>();
        // Rows are ordered by play_order, and a null cursor gives an empty list.
        try (Cursor c = activity.getContentResolver().query(AudioListCP.PLAYLISTS_URI, new String[]{"audio_id"},
                "playlist_name = ?", new String[]{name}, "play_order")) {
            while (c != null && c.moveToNext()) ids.add(c.getLong(0));
        }
        return ids;
    }
}
