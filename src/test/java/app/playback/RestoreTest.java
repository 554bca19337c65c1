package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.artwork.PlaylistSaver;
import app.audio.library.Playlist;
import app.audio.library.Song;
import app.library.list.SongAdapter;
import app.library.list.SongListFragment;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The queue, current song, shuffle and repeat saved by the last run come back on start; the drawer's last played list brings back the queue a new source replaced. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    @Test
    public void savedQueueIsRestoredOnStartAndFromTheDrawer() throws Exception {
        // what the last run's onStop stored: album "Open Country" (songs 4, 5), at song 5, repeat one, shuffled
        Playlist last = new Playlist("Open Country", PlaybackQueue.albumTitle, -7777L, 5L, 1, true);
        last.songIds.add(4L);
        last.songIds.add(5L);
        new PlaylistSaver(last).run();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_first_run", false).commit();

        MainActivity activity = HostStart.start();
        assertEquals(List.of(4L, 5L), HostStart.keys(PlaybackQueue.queue));
        assertEquals("Long Road Home", PlaybackQueue.getCurrentSong().title);
        assertTrue(PlaybackQueue.shuffled);
        assertEquals(1, PlaybackQueue.repeatMode);
        assertEquals("Open Country", PlaybackQueue.sourceTitle);
        assertEquals(PlaybackQueue.albumTitle, PlaybackQueue.sourceLabel);
        HostStart.waitFor(() -> "Long Road Home".equals(activity.bottomSheetFragment.titleText.getText().toString()), 3000);

        // a song tapped in the library replaces the queue
        HostStart.listTab(activity, 0);
        Fragment tab = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":0");
        ((SongListFragment) tab.getChildFragmentManager().getFragments().get(0)).recyclerView
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        HostStart.waitPlaying("Harbour Song");
        assertEquals(SongAdapter.allListTitle, PlaybackQueue.sourceTitle);
        assertEquals(6, PlaybackQueue.queue.size());

        // drawer "last played list": the album queue and its song come back
        HostStart.selectDrawerItem(activity, R.id.last_played_list);
        HostStart.waitPlaying("Long Road Home");
        assertEquals(List.of(4L, 5L), HostStart.keys(PlaybackQueue.queue));
        assertEquals("Open Country", PlaybackQueue.sourceTitle);
    }
}
