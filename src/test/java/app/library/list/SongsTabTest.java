/*
 * Drives the all-songs tab in a started MainActivity. A row tap must start the shadow MediaPlayer
 * on that song's MediaStore URI with the whole library as the queue. The heart must set is_checked
 * in the audio_list provider and on the in-memory song, and a long-press must show the track menu
 * dialog. Each step waits on a polled condition instead of asserting right after the click.
 */
package app.library.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.library.AudioRepository;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.model.AudioListCP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The all-songs tab: a tap plays the song with the library as the queue, the heart stores a favourite, a long-press opens the track menu. */
@RunWith(RobolectricTestRunner.class)
public class SongsTabTest {

    @Test
    public void tapPlaysHeartStoresLongPressOpensTrackMenu() throws Exception {
        MainActivity activity = HostStart.start();
        HostStart.listTab(activity, 0);
        SongListFragment page = songList(activity);
        RecyclerView list = page.recyclerView;

        // tap the second row: "Long Road Home" (title order: Harbour Song, Long Road Home, ...)
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        String title = ((TextView) row.findViewById(R.id.text_title)).getText().toString();
        row.performClick();
        HostStart.waitFor(() -> PlaybackController.mediaPlayer != null
                && shadowOf(PlaybackController.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED, 5000);
        assertEquals(title, PlaybackQueue.getCurrentSong().title);
        // The data source must be the MediaStore audio URI with the current song's key appended,
        // so the player opens the song by its media id.
        assertEquals(DataSource.toDataSource(activity, Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                "" + PlaybackQueue.getCurrentSong().key)), shadowOf(PlaybackController.mediaPlayer).getDataSource());
        // The queue must equal the full library list, and the source title must be the all-songs
        // constant.
        assertEquals(AudioRepository.songs, PlaybackQueue.queue);
        assertEquals(SongAdapter.allListTitle, PlaybackQueue.sourceTitle);

        // heart on the first row: stored as favourite in audio_list, the row shows it
        HostStart.idle(600);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_favorite).performClick();
        long key = AudioRepository.songs.get(0).key;
        // The provider row is checked first, then the in-memory flag on the same song.
        HostStart.waitFor(() -> isChecked(activity, key), 5000);
        assertTrue(AudioRepository.songs.get(0).checked);

        // long-press the first row: the track menu for that song
        HostStart.idle(600);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Both conditions are needed: the dialog fragment can be found by its tag before its view
        // exists, and the lookups below read that view.
        HostStart.waitFor(() -> page.getParentFragmentManager().findFragmentByTag("dialog_menu") != null
                && page.getParentFragmentManager().findFragmentByTag("dialog_menu").getView() != null, 3000);
        DialogFragment menu = (DialogFragment) page.getParentFragmentManager().findFragmentByTag("dialog_menu");
        assertTrue(menu.getDialog().isShowing());
        assertEquals("Harbour Song", ((TextView) menu.getView().findViewById(R.id.title)).getText().toString());
        RecyclerView items = menu.getView().findViewById(R.id.recycler_view);
        // There must be one menu row for each entry of the menu_track string array.
        assertEquals(activity.getResources().getStringArray(R.array.menu_track).length, items.getAdapter().getItemCount());
    }

    /**
     * Reads is_checked for the song's audio_id row. A null cursor or a missing row counts as
     * unchecked, and try-with-resources closes the cursor.
     */
    private static boolean isChecked(MainActivity activity, long key) {
        try (Cursor c = activity.getContentResolver().query(AudioListCP.AUDIO_LIST_URI, new String[]{"is_checked"},
                "audio_id = ?", new String[]{"" + key}, null)) {
            return c != null && c.moveToFirst() && c.getInt(0) == 1;
        }
    }

    private static SongListFragment songList(MainActivity activity) {
        // The first pager page is found under the "android:switcher:<pager id>:0" tag, and its
        // child fragments are then searched for the song list. If none is found, the
        // AssertionError fails the test with a clear message.
        Fragment tab = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":0");
        for (Fragment f : tab.getChildFragmentManager().getFragments())
            if (f instanceof SongListFragment) return (SongListFragment) f;
        throw new AssertionError("no song list in tab 0");
    }
}
