/*
 * Drives a PlaybackController built on a Robolectric PlayService directly, without an activity.
 * The static queue holds songs 1 to 3, whose URIs the shadow player knows as 10-second tracks. The
 * tests call completion, skip, previous, pause and resume, and feed PLAY_AT_POSITION events
 * through onReceive. They then read the current key from PlaybackQueue and the state from the
 * shadow MediaPlayer.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.concurrent.TimeUnit;

import app.event.PlaybackEvent;

import com.peldero.frannyplayer.services.PlayService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player's rules: repeat modes at the end of a song and at the ends of the queue, and a restored position applied only inside the track. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    PlaybackController player;

    @Before
    public void player() {
        Application app = RuntimeEnvironment.getApplication();
        // Each key's MediaStore URI gets a 10000 ms duration and no preparation delay, so the
        // shadow player can prepare these three songs.
        for (long key = 1; key <= 3; key++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.withAppendedPath(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + key)), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Reuses QueueRulesTest's reset, because the static queue fields outlive each test.
        new QueueRulesTest().emptyQueue();
        // mediaPlayer is static, and clearing it keeps a player left by an earlier test out of
        // this one.
        PlaybackController.mediaPlayer = null;
        PlaybackQueue.setSource(QueueRulesTest.songs(1, 2, 3), "All", "All", false);
        player = new PlaybackController(Robolectric.buildService(PlayService.class).get());
    }

    @After
    public void release() {
        // Without this, the controller of every earlier test would stay subscribed on the default
        // EventBus.
        EventBus.getDefault().unregister(player);
    }

    private long playing() {
        return PlaybackQueue.getCurrentSong().key;
    }

    @Test
    public void songEndAndSkipsFollowTheRepeatMode() {
        PlaybackQueue.currentSong = PlaybackQueue.queue.get(2);
        player.prepareTrack();
        // In repeat mode 0, completion on the last song (key 3) wraps to key 1.
        player.onCompletion(PlaybackController.mediaPlayer);
        assertEquals(1, playing());

        PlaybackQueue.repeatMode = 1;
        // Repeat one replays key 1 and loads its URI into the player again.
        player.onCompletion(PlaybackController.mediaPlayer);
        assertEquals(1, playing());
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.withAppendedPath(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1")), shadowOf(PlaybackController.mediaPlayer).getDataSource());

        // repeat off: no step past either end; the last song ends playback
        PlaybackQueue.repeatMode = 2;
        player.playPrevious();
        assertEquals(1, playing());
        player.onCompletion(PlaybackController.mediaPlayer);
        assertEquals(2, playing());
        player.skipToNext();
        assertEquals(3, playing());
        player.skipToNext();
        assertEquals(3, playing());
        // Completion on the last song with repeat off keeps key 3 current but releases the player,
        // which leaves mediaPlayer null.
        player.onCompletion(PlaybackController.mediaPlayer);
        assertEquals(3, playing());
        assertNull(PlaybackController.mediaPlayer);

        PlaybackQueue.repeatMode = 0;
        // Back in mode 0, both ends wrap again, even with no player: next from 3 gives 1, and
        // previous from 1 gives 3.
        player.skipToNext();
        assertEquals(1, playing());
        player.playPrevious();
        assertEquals(3, playing());
    }

    @Test
    public void aPauseThatFadesOutLeavesTheNextSongPlayingAndResumeNeedsNoCurrentSong() {
        PlaybackController.fadeOut = true;
        PlaybackController.fadeIn = false;
        player.prepareTrack();
        shadowOf(Looper.getMainLooper()).idle();
        player.pausePlayback();
        // The skip comes while the pause is fading out. After the clock moves 1500 ms, the next
        // song must be STARTED, so the end of the fade must not pause it.
        player.skipToNext();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(2, playing());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(PlaybackController.mediaPlayer).getState());

        player.pausePlayback();
        PlaybackQueue.currentSong = null;
        // There is no assertion: resuming with no current song passes as long as it does not
        // throw.
        player.resumePlayback();
    }

    @Test
    public void aRestoredPositionIsAppliedOnlyInsideTheTrack() {
        player.onReceive(new PlaybackEvent("EventsToPlayer.PLAY_AT_POSITION", 4000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(PlaybackController.mediaPlayer).getState());
        assertEquals(4000, PlaybackController.mediaPlayer.getCurrentPosition());

        // 4000 ms lies inside the 10000 ms track and is applied. 20000 ms lies past the end of the
        // track, so playback starts at 0 instead.
        player.onReceive(new PlaybackEvent("EventsToPlayer.PLAY_AT_POSITION", 20000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(PlaybackController.mediaPlayer).getState());
        assertEquals(0, PlaybackController.mediaPlayer.getCurrentPosition());
    }
}
