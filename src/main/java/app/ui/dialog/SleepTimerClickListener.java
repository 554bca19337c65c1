/*
 * Starts or stops the sleep timer each time the SleepTimerDialog button is clicked, flipping the
 * dialog's timerRunning flag. The alarm time is kept in three places, the dialog field,
 * AppStatePrefs and MainActivity.alarmTime, and these are updated together. Starting posts the
 * dialog's countdownTask, schedules a broadcast to SleepTimerReceiver through AlarmManager and
 * applies the volume picked with VolumeToggleListener. Stopping removes the countdown, shows the
 * full duration again, writes -1 to every copy and cancels the broadcast. The dialog's
 * alarmManager and pendingIntent are created lazily and reused across clicks.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import app.artwork.AppStatePrefs;
import app.artwork.AppUtils;
import app.playback.PlaybackController;

import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.receivers.SleepTimerReceiver;

/**
 * A {@link View.OnClickListener} implementation that toggles the sleep timer's state.
 */
public final class SleepTimerClickListener implements View.OnClickListener {

    public final SleepTimerDialog dialog;
    public final AudioManager audioManager;

    public SleepTimerClickListener(SleepTimerDialog dialog, AudioManager audioManager) {
        this.dialog = dialog;
        this.audioManager = audioManager;
    }

    @Override
    public void onClick(View v) {
        final SleepTimerDialog dialog = this.dialog;
        final AudioManager audioManager = this.audioManager;

        // With zero minutes selected, every click is ignored: the timer neither starts nor stops.
        if(dialog.minutes == 0) {
            return;
        }

        // This receives the flag before it is flipped. Starting (false) disables the controls and
        // stopping (true) enables them, so this call must stay before the flip.
        dialog.setControlsEnabled(dialog.timerRunning);

        dialog.timerRunning = !dialog.timerRunning;

        // Example: 30 minutes adds 30 * 60 * 1000 = 1,800,000 ms to the current time, and the
        // alarm below is set 5000 ms earlier, at 29 minutes 55 seconds from now.
        if(dialog.timerRunning) {
            // the alarm time is the current wall clock time plus the selected minutes
            dialog.alarmTime = System.currentTimeMillis() + dialog.minutes * 60 * 1000;

            Activity activity = dialog.getActivity();
            // Only a MainActivity host gets the countdown, the alarm and the stored time. Under
            // any other host, only the flag, the dialog's alarmTime and the volume change.
            if(activity instanceof MainActivity) {
                dialog
                        .getHandler()
                        .post(dialog.countdownTask);

                // Request code 0 and the same explicit intent are used each time, so the
                // PendingIntent rebuilt on the stop path matches this one and can cancel it.
                dialog.pendingIntent = PendingIntent.getBroadcast(
                        activity, 0, new Intent(activity, SleepTimerReceiver.class), PendingIntent.FLAG_IMMUTABLE);

                if(dialog.alarmManager == null) {
                    dialog.alarmManager = (AlarmManager)
                            activity.getSystemService(Context.ALARM_SERVICE);
                }

                if(dialog.alarmManager != null) {
                    // fire the alarm 5 seconds before the target time; from Android 12 an exact
                    // alarm needs the user's grant (setExact throws without it), else it is inexact
                    if(android.os.Build.VERSION.SDK_INT >= 31 && !dialog.alarmManager.canScheduleExactAlarms())
                        dialog.alarmManager.set(AlarmManager.RTC_WAKEUP, dialog.alarmTime - 5000, dialog.pendingIntent);
                    else
                        dialog.alarmManager
                                .setExact(AlarmManager.RTC_WAKEUP, dialog.alarmTime - 5000, dialog.pendingIntent);
                }

                // Both copies are written so that the preferences and the activity report the same
                // alarm time as the dialog.
                AppStatePrefs.setAlarmTime(dialog.alarmTime);
                ((MainActivity) activity).alarmTime = dialog.alarmTime;
            }

            // set the device's volume only if user checked it
            if(dialog.volumeLevel >= 0 && audioManager != null) {
                // Flag 0 changes the music stream volume without showing system volume UI. A
                // volumeLevel of -1, set by VolumeToggleListener when its box is unchecked, skips
                // this call.
                audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC, dialog.volumeLevel, 0);
            }
        }
        else {
            // Removing the posted task stops the countdown from updating the dialog.
            dialog
                    .getHandler()
                    .removeCallbacks(dialog.countdownTask);

            // Resets the shown time to the full selection; for example, 30 minutes is formatted
            // from 1,800,000 ms.
            String p = AppUtils.formatDuration(dialog.minutes * 60 * 1000);

            if(dialog.timeText != null) {
                dialog.timeText.setText(p);
            }

            AppStatePrefs.setAlarmTime(-1);
            dialog.alarmTime = -1;

            if(dialog.getActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) dialog.getActivity();
                activity.alarmTime = dialog.alarmTime;

                if(dialog.alarmManager == null) {
                    dialog.alarmManager = (AlarmManager)
                            activity.getSystemService(Context.ALARM_SERVICE);
                }

                // The intent can be null when the alarm was scheduled by an earlier dialog
                // instance. Rebuilding it with the same request code and intent still targets that
                // alarm.
                if(dialog.pendingIntent == null) {
                    // recreate the intent so the pending alarm can be cancelled
                    dialog.pendingIntent = PendingIntent.getBroadcast(
                            activity, 0, new Intent(activity, SleepTimerReceiver.class), PendingIntent.FLAG_IMMUTABLE);
                }
            }

            // Without a MainActivity host and without an earlier manager and intent, there is
            // nothing to cancel, so this step is skipped.
            if(dialog.alarmManager != null && dialog.pendingIntent != null) {
                dialog.alarmManager.cancel(dialog.pendingIntent);
            }

            // reset the global variable
            PlaybackController.stopAfterCurrent = false;
        }
    }
}
