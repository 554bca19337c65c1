/*
 * Drives the whole flow through MainActivity. It starts a song from the first list row, opens the
 * dialog from the drawer and sets 15 minutes. After Start it checks the stored alarm_time, the
 * scheduled AlarmManager alarm and the drawer's countdown title, then fires the alarm's
 * PendingIntent by hand. Playback must already run when the alarm fires, since the rule tested is
 * that the current track keeps playing until it ends. Seeking to 300 ms before the end makes that
 * ending come quickly. The end state is a null media player, a finishing activity and alarm_time
 * reset to -1.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.preference.PreferenceManager;

import app.playback.PlaybackController;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.receivers.SleepTimerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The drawer's sleep timer sets an alarm, counts down in the drawer, and at its time stops playback after the track and closes the app. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    @Test
    public void sleepTimerStopsPlaybackAfterTheTrackAndClosesTheApp() throws Exception {
        MainActivity activity = HostStart.start();
        Context app = RuntimeEnvironment.getApplication();
        HostStart.listTab(activity, 0);
        HostStart.shownList(activity, 0).getChildAt(0).performClick();
        HostStart.waitFor(PlaybackController::isPlaying, 5000);

        HostStart.selectDrawerItem(activity, R.id.sleep_timer);
        HostStart.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("DialogSleepTimer") != null, 3000);
        SleepTimerDialog dialog = (SleepTimerDialog) activity.getSupportFragmentManager().findFragmentByTag("DialogSleepTimer");
        View view = dialog.getView();
        // None of the three checkbox labels may be drawn in white.
        for (int box : new int[]{R.id.cb_volume, R.id.cb_finish_last_track, R.id.cb_close_app})
            assertNotEquals(Color.WHITE, ((TextView) view.findViewById(box)).getCurrentTextColor());
        // Progress 17 must be shown as 15:00, the 15 minutes the alarm checks below rely on.
        dialog.timeSeekBar.setProgress(17);
        assertEquals("15:00", ((TextView) view.findViewById(R.id.text_time)).getText().toString());
        Button start = view.findViewById(R.id.button_start);
        start.performClick();
        // Once started, the same button turns into the cancel button.
        assertEquals(app.getString(R.string.sleep_timer_button_cancel), start.getText().toString());

        long alarmTime = PreferenceManager.getDefaultSharedPreferences(app).getLong("alarm_time", -1);
        // alarm_time must lie 15 * 60000 = 900000 ms after now, within a 10 s tolerance for the
        // time the test has taken.
        assertTrue(Math.abs(alarmTime - System.currentTimeMillis() - 15 * 60000) < 10000);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(dialog.alarmManager).getNextScheduledAlarm();
        // The alarm fires 5000 ms before the stored time, and its PendingIntent targets
        // SleepTimerReceiver.
        assertEquals(alarmTime - 5000, alarm.triggerAtTime);
        assertEquals(SleepTimerReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // the countdown shows in the drawer while it slides
        view.findViewById(R.id.button_close).performClick();
        // computeScroll is called on every poll to advance the drawer's slide. The title must read
        // "Sleep timer 14:..." because some seconds have passed since 15:00.
        activity.drawerLayout.openDrawer(GravityCompat.START);
        HostStart.waitFor(() -> {
            activity.drawerLayout.computeScroll();
            return activity.navigationView.getMenu().findItem(R.id.sleep_timer).getTitle().toString().startsWith("Sleep timer 14:");
        }, 5000);

        // at its time the track plays on; when it ends, playback stops and the app closes
        alarm.operation.send();
        HostStart.settle(1000);
        // A second after the alarm, the track is still playing.
        assertTrue(PlaybackController.isPlaying());
        // Jumps to 300 ms before the end so that the track finishes within the 8000 ms wait.
        PlaybackController.mediaPlayer.seekTo(PlaybackController.mediaPlayer.getDuration() - 300);
        HostStart.waitFor(() -> PlaybackController.mediaPlayer == null && activity.isFinishing(), 8000);
        // The default of 0 tells a written -1 apart from a missing key.
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getLong("alarm_time", 0));
    }
}
