/*
 * Plays the first song of the main list and checks notification 101 and the player's media
 * session, then drives playback from outside the activity. Each step sends a PendingIntent or a
 * broadcast. It then polls with HostStart.waitFor until the player, the queue and the reposted
 * notification agree, because these changes do not appear at once. The steps share one queue and
 * one notification, so they must run in order: favourite, next, media keys, the notification's tap
 * into a new MainActivity, and finally unplugging, whose five-minute alarm is fired directly to
 * stop playback and clear the notification.
 */
package com.peldero.frannyplayer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import app.audio.library.Song;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;
import com.peldero.frannyplayer.receivers.StopServiceReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Playback posts notification 101 and a media session; its buttons, media keys and unplugging act; a pause sets the stop alarm. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void playbackPostsTheNotificationAndMediaButtonsAct() throws Exception {
        MainActivity activity = HostStart.start();
        Context app = RuntimeEnvironment.getApplication();
        // listTab selects the tab and returns its rows as "title | artist" strings, which the
        // later asserts compare with the current song.
        HostStart.listTab(activity, 0);
        HostStart.shownList(activity, 0).getChildAt(0).performClick();
        HostStart.waitFor(PlaybackController::isPlaying, 5000);
        Song first = PlaybackQueue.getCurrentSong();
        assertEquals("Harbour Song", first.title);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification appears only after playback has started, so it is polled for instead of
        // read at once.
        HostStart.waitFor(() -> shadowOf(nm).getNotification(101) != null, 5000);
        Notification n = shadowOf(nm).getNotification(101);
        assertEquals("Harbour Song", n.extras.getString(Notification.EXTRA_TITLE));
        // The order of the action titles matters: index 3 is the like action and index 2 is next,
        // and the sends below rely on those positions.
        assertEquals("[Prev, Pause, Next, Like]", titles(n));
        PlaybackController player = ((BSContainerFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.peldero.frannyplayer.R.id.bottom_sheet_fragment)).service.player;
        assertEquals(PlaybackStateCompat.STATE_PLAYING, player.mediaSession.getController().getPlaybackState().getState());
        assertTrue(player.mediaSession.isActive());

        // notification favourite and next
        n.actions[3].actionIntent.send();
        // After the like, the first song is marked checked and the notification is reposted with
        // its last action retitled. The old n still holds the first actions, and its next action
        // is sent below.
        HostStart.waitFor(() -> first.checked && titles(shadowOf(nm).getNotification(101)).endsWith("Dislike]"), 5000);
        n.actions[2].actionIntent.send();
        HostStart.waitFor(() -> PlaybackQueue.getCurrentSong() != first && PlaybackController.isPlaying(), 5000);
        // The second row of tab 0 must now be playing, matched on title and artist.
        assertEquals(HostStart.listTab(activity, 0).get(1), PlaybackQueue.getCurrentSong().title + " | " + PlaybackQueue.getCurrentSong().artistName);

        // media keys from a headset or another app
        mediaKey(app, KeyEvent.KEYCODE_MEDIA_PAUSE);
        // The pause shows first in the shadow MediaPlayer's state; after that the reposted
        // notification swaps Pause for Play.
        HostStart.waitFor(() -> shadowOf(PlaybackController.mediaPlayer).getState() == ShadowMediaPlayer.State.PAUSED, 5000);
        HostStart.waitFor(() -> titles(shadowOf(nm).getNotification(101)).contains("Play,"), 5000);
        // From the paused state, PLAY_PAUSE must resume playback.
        mediaKey(app, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        HostStart.waitFor(PlaybackController::isPlaying, 5000);
        Song second = PlaybackQueue.getCurrentSong();
        mediaKey(app, KeyEvent.KEYCODE_MEDIA_NEXT);
        HostStart.waitFor(() -> PlaybackQueue.getCurrentSong() != second && PlaybackController.isPlaying(), 5000);
        assertEquals(HostStart.listTab(activity, 0).get(2), PlaybackQueue.getCurrentSong().title + " | " + PlaybackQueue.getCurrentSong().artistName);

        // the notification's tap: CLEAR_TOP finishes the running MainActivity and starts one that shows the playing song
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The first activity is destroyed before one is built from the tap intent, so only one
        // MainActivity is live, and playback has to survive the teardown.
        HostStart.controller.pause().stop().destroy();
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        String playing = PlaybackQueue.getCurrentSong().title;
        // The new activity must show the song that is already playing in its bottom sheet while
        // playback continues.
        HostStart.waitFor(() -> playing.equals(shown.bottomSheetFragment.titleText.getText().toString()) && PlaybackController.isPlaying(), 5000);

        // headset unplugged: pause, then the stop alarm five minutes later stops the player
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // No alarm is scheduled while playing.
        assertNull(alarms.getNextScheduledAlarm());
        // This one is a real broadcast, so it reaches whichever receivers the app has registered
        // for it.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        HostStart.waitFor(() -> shadowOf(PlaybackController.mediaPlayer).getState() == ShadowMediaPlayer.State.PAUSED, 5000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The alarm must fall 300000 ms, which is five minutes, from now, give or take 10 s for
        // the time the test has taken.
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 300000) < 10000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(StopServiceReceiver.class.getName(), fired.getComponent().getClassName());
        // The shadow alarm manager does not fire alarms on its own, so the operation is sent
        // directly.
        alarm.operation.send();
        // Stopping must clear the static media player and remove notification 101.
        HostStart.waitFor(() -> PlaybackController.mediaPlayer == null, 5000);
        assertNull(shadowOf(nm).getNotification(101));
    }

    /** Sent to the app's MEDIA_BUTTON receiver by its filter: the host would also hand an explicit one to PlayService's noisy receiver (same class). */
    private static void mediaKey(Context app, int code) {
        // Only key downs are sent, since the receiver ignores key ups.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(app.getPackageName());
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        app.sendBroadcast(intent);
    }

    private static String titles(Notification n) {
        StringBuilder b = new StringBuilder("[");
        // The separator is added only once the builder holds more than the opening bracket, so the
        // output reads like "[Prev, Pause]".
        for (Notification.Action a : n.actions) b.append(b.length() > 1 ? ", " : "").append(a.title);
        return b.append("]").toString();
    }
}
