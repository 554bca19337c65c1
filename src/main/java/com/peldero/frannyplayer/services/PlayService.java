/*
 * Hosts the player as a bound, sticky Android service. onCreate builds a PlaybackController,
 * registers the headset-plug and becoming-noisy receivers and starts a LongTaskThread, and
 * onDestroy tears all of these down and nulls the references they hold back to the service. The
 * static running flag tracks whether a client is bound. When the last client unbinds and nothing
 * is playing, a broadcast alarm is set for five minutes later, and a rebind cancels it. Other
 * parts reach the player through string events on the event bus, and delayed UI feedback such as
 * the sleep-timer toasts goes through a main-looper Handler created on first use.
 */
package com.peldero.frannyplayer.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.playback.ToastTask;
import app.playback.PlaybackController;
import app.library.LongTaskThread;
import app.artwork.AlbumArtCache;
import app.artwork.AppStatePrefs;
import app.artwork.ItemViewHelper;
import app.playback.StopPlaybackTask;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.receivers.ExternalBroadcastReceiver;
import com.peldero.frannyplayer.receivers.StopServiceReceiver;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class PlayService extends Service {

    public static boolean running; // whether a client is bound to the service.
    /**
     * Handed to clients in onBind; PlayBinder.getService returns this instance.
     */
    public final IBinder binder = new PlayBinder();
    /**
     * Created lazily on the main looper by showToast and runSleepTimer, so posted tasks run on the
     * UI thread whichever thread posts them.
     */
    public Handler handler;
    public boolean alarmScheduled = false; // whether the stop alarm is scheduled. We need this state for cancelling it.
    public AlarmManager alarmManager;
    public PendingIntent stopPendingIntent;
    public Intent serviceIntent;
    public LongTaskThread task;
    public Toast toast;
    public TextView textView;
    public PlaybackController player;
    // Pauses on AUDIO_BECOMING_NOISY (headphones unplugged); registered while the service lives.
    public BroadcastReceiver noisyReceiver = new ExternalBroadcastReceiver();

    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // The plug broadcast carries state 1 when plugged and microphone 1 when the
                // headset has a mic; a missing extra reads as 0, which counts as unplugged or no
                // mic.
                boolean isHeadsetPlugged = (intent.getIntExtra("state", 0) == 1);
                boolean hasMic = (intent.getIntExtra("microphone", 0) == 1);

                // Only a plugged headset with a microphone leads to an unpause, and only when
                // play_headset_plugged (default true) is set; unplugging is left to noisyReceiver.
                if (hasMic && isHeadsetPlugged) {
                    // Headset plugged
                    if (isPlaying() && PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getBoolean("play_headset_plugged", true))
                        PlaybackEvent.post("EventsToPlayer.UNPAUSE");
                }
            }
        }
    };

    public void cancelAlarm() {
        // The flag limits the cancel to after scheduleStopAlarm has set an alarm; it is cleared
        // even when alarmManager is null, so a second call does nothing.
        if (alarmScheduled && null != stopPendingIntent) {
            if (null != alarmManager)
                alarmManager.cancel(stopPendingIntent);
            alarmScheduled = false;
        }
    }

    /**
     * Does nothing unless audio plays or a client is bound. With finishApp true, playback stops at
     * once and the UI is told the timer ended, and when the finish-app setting is on a toast is
     * shown and the activities are finished. With false, a countdown is queued: start text at 0
     * ms, then 3, 2 and 1 at 1000, 2000 and 3000 ms, end text at 4000 ms, and StopPlaybackTask at
     * 5000 ms.
     */
    public void runSleepTimer(boolean finishApp) {

        // Cleared first, so no stale alarm time stays stored whichever branch follows.
        AppStatePrefs.setAlarmTime(-1L); // Reset the alarm time.

        if (PlaybackController.isPlaying() || PlayService.running) {

            if (finishApp) {
                PlaybackEvent.post("EventsToPlayer.STOP");
                UiEvent.post("EventsToUI.SLEEP_TIMER_END");
                if (AppStatePrefs.isSleepTimerFinishApp()) {
                    showToast(getString(R.string.sleep_timer) + "\n" + getString(R.string
                            .sleep_timer_end), 0);
                    UiEvent.post("EventsToUI.FINISH_AFFINITY");
                }

            } else {
                showToast(getString(R.string.sleep_timer_start), 0);
                showToast("3", 1000);
                showToast("2", 2000);
                showToast("1", 3000);
                showToast(getString(R.string.sleep_timer_end), 4000);
                if (null == handler)
                    handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(StopPlaybackTask.INSTANCE, 5000L);
            }
        }

    }

    public boolean isPlaying() {
        if (null != player)
            return player.isPaused();
        return false;
    }

    /**
     * period is the delay in milliseconds before the toast task runs, not how long it shows; 0
     * posts it for the next pass of the main loop.
     */
    public final void showToast(String message, int period) {

        if (null == handler)
            handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new ToastTask(this, message), period);
    }


    /**
     * Schedule playback end alarm.
     */

    public void scheduleStopAlarm() {

        // No alarm while playing. Otherwise a broadcast to StopServiceReceiver is set for 300000
        // ms (five minutes) from now, and the PendingIntent is built once and reused so
        // cancelAlarm can match it.
        if (PlaybackController.isPlaying()) return;

        if (null == alarmManager) alarmManager = (AlarmManager) getSystemService(Context
                .ALARM_SERVICE);

        if (null == stopPendingIntent)
            stopPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this,
                    StopServiceReceiver.class), PendingIntent.FLAG_IMMUTABLE);

        // getSystemService can return null; then no alarm is set and alarmScheduled stays false.
        if (null == alarmManager) return;
        // Cancelling first drops any earlier alarm for the same intent. RTC_WAKEUP fires against
        // wall-clock time even while the device sleeps.
        alarmManager.cancel(stopPendingIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300000L,
                stopPendingIntent);
        alarmScheduled = true;

    }

    public void startServiceCompat() {

        if (null == serviceIntent) serviceIntent = new Intent(this, PlayService.class);
        // From Android O on, starts from the background must go through startForegroundService;
        // older versions use a plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }

    }

    /* =======================================================================================
     Service Methods.
     =======================================================================================
     */

    @Override
    public void onCreate() {
        super.onCreate();
        // headsetReceiver reads player through isPlaying, so the controller exists before the
        // receivers are registered.
        player = new PlaybackController(this);
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        // Background worker thread whose static ready flag and counters onDestroy resets before
        // quitting it.
        task = new LongTaskThread("LongRunningTask");
        task.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // true also removes the foreground notification.
        stopForeground(true);

        // Stores playMode under voice_search_action unless it is -1, which is left unsaved.
        if (ItemViewHelper.playMode != -1)
            PreferenceManager.getDefaultSharedPreferences(MyApp.instance).edit().putInt("voice_search_action",
                    ItemViewHelper.playMode).apply();

        // Audio focus, seek bar updates, the media player and the notification are released while
        // the player's fields are still set, since those calls use them; the fields are nulled
        // afterwards.
        if (null != player) {
            AudioManager audioManager = player.audioManager;
            if (null != audioManager)
                audioManager.abandonAudioFocus(player);
            player.stopSeekBarUpdates();
            player.releasePlayer();
            player.removeNotification(true);

            Handler playerHandler = player.handler;
            // Pending seek-bar, fade-in, fade-out, delayed-start and pause-fade runnables are
            // removed so none runs against the released player once the handler reference is
            // dropped.
            if (null != playerHandler) {
                playerHandler.removeCallbacks(player.seekBarUpdater);
                player.handler.removeCallbacks(player.fadeInTask);
                player.handler.removeCallbacks(player.fadeOutTask);
                player.handler.removeCallbacks(player.delayedStartTask);
                player.handler.removeCallbacks(player.pauseFadeTask);
            }

            // Also clears the static notification manager, so no reference to this service
            // outlives it.
            PlayNotification notification = player.notification;
            if (null != notification) {
                notification.serviceRef = null;
                PlayNotification.notificationManager = null;
                notification.notificationBuilder = null;
                notification.collapsedViews = null;
                notification.expandedViews = null;
            }

            // Unregistered so the bus no longer holds the player or delivers events to it.
            EventBus.getDefault().unregister(player);
            player.serviceRef = null;
            player.notification = null;
            player.audioManager = null;
            player.mediaPlayer = null;
            player.handler = null;
            player.mediaSession = null;
            player.preparedTrack = null;
        }
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(noisyReceiver);

        // Release and reset all.

        running = false;
        alarmManager = null;
        stopPendingIntent = null;
        serviceIntent = null;
        player = null;

        // The ready flag and both task counters are static and shared with any later thread, so
        // they are zeroed here. quitSafely lets messages already due run, then ends the looper.
        if (null != task) {
            EventBus.getDefault().unregister(task);
            task.handler = null;
            task.pendingRequest = null;
            LongTaskThread.looperReady = false;
            LongTaskThread.longTaskCount.getAndSet(0);
            LongTaskThread.shortTaskCount.getAndSet(0);
            task.quitSafely();
            task = null;
        }

        // Reset the alarm time.
        AppStatePrefs.setAlarmTime(-1L);
        AlbumArtCache cache = AlbumArtCache.getInstance();

        // When the art cache lives on external storage, the temp folder cleanup below is skipped.
        if (cache.useExternalStorage)
            return;

        String cacheTemp = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getString("temp_cache_path", "none");

        // 'none' means no temp cache folder has been recorded.
        if ("none".equals(cacheTemp))
            return;

        File cacheTempFile = new File(cacheTemp);

        // The stored path is reset to 'none' only after a delete without exception, so a failed
        // delete is tried again on the next destroy.
        if (cacheTempFile.isDirectory()) {
            try {
                cache.deleteRecursive(cacheTempFile);
                AppStatePrefs.setTempCachePath("none");
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it kills it; the intent and ids
        // are not used.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        // running follows binding, not playback: set here and in onRebind, cleared in onUnbind and
        // onDestroy.
        running = true;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        running = false;
        scheduleStopAlarm();
        // Returning true makes the system call onRebind, not onBind, when a client binds again,
        // and onRebind is where the stop alarm is cancelled.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        running = true;

        // Stop alarm on foreground.
        cancelAlarm();
        // Posted sticky so the subscriber still gets the progress request if it registers after
        // this call.
        if (PlaybackController.isPlaying() || isPlaying())
            // Send seek bar update message if user returned to app.
            EventBus.getDefault().postSticky(new PlaybackEvent("EventsToPlayer.SEND_PROGRESS_TO_SEEK_BAR"));
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Below Android M the service stops when the task is swiped away; from M on it keeps
        // running while audio plays.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !PlaybackController
                .isPlaying())
            stopSelf();
    }

    /* =======================================================================================
     Inner Classes.
     =======================================================================================
     */

    public class PlayBinder extends Binder {
        /**
         * Returns the outer instance so bound clients in the same process call its methods
         * directly.
         */
        public PlayService getService() {
            return PlayService.this;
        }
    }
}
