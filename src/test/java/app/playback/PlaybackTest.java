/*
 * Runs one playback session through the UI of a started MainActivity. A row tap starts the first
 * song. The mini player's play button and the full player's next, previous, seek, shuffle and
 * repeat controls are each checked against the shadow MediaPlayer and the static PlaybackQueue.
 * With repeat one, a seek to the end must add one count_played and restart the same song. Stopping
 * the activity must then leave the queue state serialized under the last_playlist preference.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.AppUtils;
import app.audio.library.Playlist;
import app.library.list.SongAdapter;
import app.library.list.SongListFragment;
import app.player.listeners.BottomSheetContent;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;
import com.peldero.frannyplayer.model.AudioListCP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A tapped song plays; mini and full player controls act on the MediaPlayer and the queue; a finished song counts as played; the queue state is saved on stop. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Test
    public void playerControlsDriveTheMediaPlayerAndTheStateIsSaved() throws Exception {
        MainActivity activity = HostStart.start();
        HostStart.listTab(activity, 0);
        Fragment tab = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":0");
        // The first child fragment of page 0 is cast straight to SongListFragment, unlike the
        // searching helper in SongsTabTest.
        RecyclerView list = ((SongListFragment) tab.getChildFragmentManager().getFragments().get(0)).recyclerView;
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitPlaying(activity, "Harbour Song");

        // mini player: pause and play
        BSContainerFragment sheet = activity.bottomSheetFragment;
        // The same button pauses and then resumes. Each state change is awaited before the next
        // tap.
        sheet.requireView().findViewById(R.id.button_play).performClick();
        HostStart.waitFor(() -> state() == ShadowMediaPlayer.State.PAUSED, 3000);
        sheet.requireView().findViewById(R.id.button_play).performClick();
        HostStart.waitFor(() -> state() == ShadowMediaPlayer.State.STARTED, 3000);

        // tap the mini player: the full player opens
        sheet.miniPlayControlLayout.performClick();
        // Waits for the sheet to expand and for the full player fragment to have a view, because
        // the layout checks below read its position and size.
        HostStart.waitFor(() -> activity.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED
                && sheet.contentFragment != null && sheet.contentFragment.getView() != null, 5000);
        BottomSheetContent full = sheet.contentFragment;
        View player = full.requireView();
        View favorite = player.findViewById(R.id.button_favorite), queueButton = player.findViewById(R.id.playing_list);
        int[] fav = new int[2], queue = new int[2], root = new int[2];
        favorite.getLocationInWindow(fav);
        queueButton.getLocationInWindow(queue);
        player.getLocationInWindow(root);
        // Index 1 of a getLocationInWindow result is the top edge, so top plus height is the
        // bottom edge. Both buttons must end at or above the player's bottom edge.
        assertTrue("bottom row cut off", fav[1] + favorite.getHeight() <= root[1] + player.getHeight()
                && queue[1] + queueButton.getHeight() <= root[1] + player.getHeight());
        // Index 0 is the left edge: the favourite's right edge must not pass the queue button's
        // left edge, so the two buttons do not overlap.
        assertTrue("favourite under the queue button", fav[0] + favorite.getWidth() <= queue[0]);
        player.findViewById(R.id.button_next).performClick();
        waitPlaying(activity, "Long Road Home");
        // The title text is awaited separately from playback, and the 600 ms idle keeps the next
        // tap clear of the double-tap guard.
        HostStart.waitFor(() -> "Long Road Home".equals(((TextView) player.findViewById(R.id.text_title)).getText().toString()), 3000);
        HostStart.idle(600);
        player.findViewById(R.id.button_prev).performClick();
        waitPlaying(activity, "Harbour Song");

        // Calls the seek listener directly with fromUser true, as a drag on the bar would; 120000
        // ms is two minutes.
        full.seekListener.onProgressChanged(full.seekBar, 120000, true);
        HostStart.idle(300);
        int position = PlaybackController.mediaPlayer.getCurrentPosition();
        // The 125000 ms upper bound leaves room for the playback that runs during the 300 ms idle.
        assertTrue("position " + position, position >= 120000 && position < 125000);

        player.findViewById(R.id.button_shuffle).performClick();
        HostStart.idle(300);
        assertTrue(PlaybackQueue.shuffled);
        // Equal size plus containsAll shows that the shuffled order holds the same songs as the
        // queue.
        assertEquals(PlaybackQueue.queue.size(), PlaybackQueue.shuffledQueue.size());
        assertTrue(PlaybackQueue.shuffledQueue.containsAll(PlaybackQueue.queue));
        // long-press reshuffles and keeps shuffle on
        assertTrue(player.findViewById(R.id.button_shuffle).performLongClick());
        assertTrue(PlaybackQueue.shuffled);

        // repeat one: the finished song counts as played and starts again
        player.findViewById(R.id.button_repeat).performClick();
        assertEquals(1, PlaybackQueue.repeatMode);
        long key = PlaybackQueue.getCurrentSong().key;
        full.seekListener.onProgressChanged(full.seekBar, 241000, true);
        // The seek to 241000 ms must end the song. Its completion must raise count_played for that
        // key to exactly 1, and the wait allows up to 8000 ms.
        HostStart.waitFor(() -> countPlayed(activity, key) == 1, 8000);
        HostStart.waitFor(() -> state() == ShadowMediaPlayer.State.STARTED, 3000);
        assertEquals(key, PlaybackQueue.getCurrentSong().key);
        // A position under 120000 ms shows the song started again from the beginning instead of
        // going on from the seek.
        assertTrue(PlaybackController.mediaPlayer.getCurrentPosition() < 120000);

        // stop: the queue state is stored for the next start
        HostStart.controller.pause().stop();
        HostStart.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(activity).contains("last_playlist"), 5000);
        Playlist saved = (Playlist) AppUtils.deserialize(
                PreferenceManager.getDefaultSharedPreferences(activity).getString("last_playlist", null));
        // The Playlist carries the queue state in its fields: lastModified holds the current song
        // key, itemCount holds the repeat mode set above, and smart holds the shuffle flag.
        assertEquals(SongAdapter.allListTitle, saved.name);
        assertEquals(key, saved.lastModified);
        assertEquals(1, saved.itemCount);
        assertTrue(saved.smart);
    }

    private static ShadowMediaPlayer.State state() {
        // Returns null when no player exists yet, so a wait on it compares false instead of
        // throwing.
        return PlaybackController.mediaPlayer == null ? null : shadowOf(PlaybackController.mediaPlayer).getState();
    }

    private static void waitPlaying(MainActivity activity, String title) throws InterruptedException {
        HostStart.waitFor(() -> state() == ShadowMediaPlayer.State.STARTED
                && title.equals(PlaybackQueue.getCurrentSong().title), 5000);
        Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + PlaybackQueue.getCurrentSong().key);
        assertEquals(DataSource.toDataSource(activity, uri), shadowOf(PlaybackController.mediaPlayer).getDataSource());
    }

    private static int countPlayed(MainActivity activity, long key) {
        try (Cursor c = activity.getContentResolver().query(AudioListCP.AUDIO_LIST_URI, new String[]{"count_played"},
                "audio_id = ?", new String[]{"" + key}, null)) {
            // Returns -1 when there is no row for the key, so a missing row is told apart from a
            // count of 0.
            return c != null && c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
