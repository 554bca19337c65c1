/*
 * Drives one shared MediaPlayer for a playback service. Player commands arrive over EventBus and
 * become prepare, start, pause, seek and release calls, while state goes back out as UI events,
 * media-session state and a playback notification. prepareTrack loads PlaybackQueue's current song
 * asynchronously and requests audio focus; onPrepared then starts it, applies pending seeks and
 * fades, and begins seek-bar polling. Completion, error and focus callbacks feed back into the
 * same path through flags such as resumeOnPrepare, seekOnPrepare and skipNextCompletion, which one
 * call sets and a later callback consumes. Timed work runs as Runnables on a main-looper Handler.
 */
package app.playback;

import static android.os.Build.VERSION.SDK_INT;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.VolumeShaper;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import app.artwork.AppStatePrefs;
import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.audio.library.ArtworkHolder;
import app.audio.library.AudioQueryHandler;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.event.AppEvent;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.favorite.EqualizerFragment;
import app.favorite.FavoriteAdapter;
import app.library.LongTaskThread;
import app.library.ShortTaskThread;
import app.player.util.PlaybackUtils;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;
import com.peldero.frannyplayer.model.AudioListCP;
import com.peldero.frannyplayer.receivers.ExternalBroadcastReceiver;
import com.peldero.frannyplayer.receivers.StopServiceReceiver;
import com.peldero.frannyplayer.services.PlayNotification;
import com.peldero.frannyplayer.services.PlayService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the player's prepared, completion and error listeners and the audio-focus listener,
 * so createPlayer and prepareTrack register this one instance for all four callbacks.
 */
public class PlaybackController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Coarse state that getPlaybackStateCode mirrors into the media session. PLAYING is set where
     * the player is started, PAUSED by the pause paths, and STOPPED by releasePlayer and the
     * equalizer rebuild.
     */
    public PlaybackState state = PlaybackState.STOPPED;

    /**
     * Created lazily when lock-screen artwork for the current song arrives and cleared by
     * releaseMediaSession, so most methods check it for null first.
     */
    public MediaSessionCompat mediaSession = null;
    public ComponentName mediaButtonComponent;

    public PlaybackStateCompat.Builder playbackStateBuilder;
    public MediaMetadataCompat.Builder metadataBuilder;

    /**
     * Weak link to the owning service, so every use checks get() for null before calling into it.
     */
    public WeakReference<PlayService> serviceRef;
    public PlayNotification notification;
    public Handler handler;

    /**
     * resumeOnPrepare, restoreOnPrepare and seekOnPrepare each ask onPrepared to jump to
     * seekPosition in milliseconds; onPrepared clears all three and resets seekPosition to 0.
     */
    public boolean resumeOnPrepare = false;
    public int seekPosition = 0;

    public boolean restoreOnPrepare = false;
    public boolean seekOnPrepare = false;

    /**
     * Static, so isPlaying and getPosition work without an instance; createPlayer sets it and
     * releasePlayer nulls it.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Song whose data source was loaded and whose focus request was granted; resumePlayback
     * compares it with the queue's current song to decide whether a plain start is enough.
     */
    public Song preparedTrack;

    public static boolean playerCreated;
    /**
     * Set when playback starts from an intent; the next updatePlaybackStatus consumes it and runs
     * PostCurrentSongTask instead of loading lock-screen art.
     */
    public boolean pendingIntentPlay = false;

    /**
     * Swallows exactly one following onCompletion call; onError and the equalizer rebuild set it
     * when the state is STOPPED.
     */
    public boolean skipNextCompletion = false;
    /**
     * Posted three seconds after each prepare; onPrepared removes any pending copy first so only
     * one is queued.
     */
    public final Runnable delayedStartTask = new PausePlayerTask(this);

    public AudioManager audioManager;
    public AudioFocusRequest audioFocusRequest;
    public boolean resumeOnFocusGain = false;

    /**
     * ducked and pausedByFocusLoss record what a focus loss did, so a later focus gain undoes only
     * that.
     */
    public boolean ducked = false;
    public boolean pausedByFocusLoss = false;
    /**
     * While muted is true, focus changes are ignored and pausePlayback skips its fade.
     */
    public boolean muted = false;
    public boolean playingWhenMuted;

    /**
     * One event object reused for every seek-bar tick; each tick overwrites its level and posts it
     * again as sticky.
     */
    public UiEvent seekEvent;
    public final Runnable seekBarUpdater = new Runnable() {
        @Override
        public void run() {
            // The loop ends without rescheduling once the service flag is off or the player is
            // gone.
            if (!PlayService.running) {
                return;
            }

            if (mediaPlayer == null) {
                return;
            }
            int seekPos = 0;
            // A stopped player reports 0 rather than a stale position.
            if (mediaPlayer.isPlaying() || isPaused()) {
                seekPos = mediaPlayer.getCurrentPosition();
            }

            if (seekEvent == null) {
                seekEvent = new UiEvent("EventsToUI.REFRESH_SEEK_BAR", seekPos);
            }
            seekEvent.level = seekPos;
            EventBus.getDefault().postSticky(seekEvent);

            if (handler != null) {
                // Reschedules itself every 500 ms; stopSeekBarUpdates removes the pending run to
                // end the loop.
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Holds the last argument given to setMuted, so it is true right after a mute; onPrepared and
     * resumePlayback then call setMuted(false).
     */
    public boolean unmuted = true;

    /**
     * volumeShaper is the fade used on Android O and later; fadeVolume and the two fade Runnables
     * form the stepped fade used before O. fadeIn and fadeOut hold the preferences read in the
     * constructor.
     */
    public static VolumeShaper volumeShaper;
    public static float fadeVolume = 1;
    public static boolean fadeIn;
    public static boolean fadeOut;
    public final Runnable fadeInTask = new Runnable() {
        @Override
        public void run() {
            // Raises volume by 2/30 every 100 ms. From 0 it passes 1 after about 16 steps, roughly
            // 1.6 seconds, and is then clamped to exactly 1.
            if (fadeVolume > 1) {
                fadeVolume = 1;
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(1, 1);
                }
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(fadeVolume, fadeVolume);
                }
                fadeVolume += 2f / 30;

                if (handler != null) {
                    handler.postDelayed(this, 100);
                }
            }
        }
    };

    public final Runnable fadeOutTask = new Runnable() {
        @Override
        public void run() {
            // Lowers volume by 3/30 every 100 ms, so a fade from 1 reaches 0 after about ten
            // steps, roughly one second.
            if (fadeVolume <= 0) {
                fadeVolume = 0;
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(0, 0);
                }
                // fadeVolume is 0 here, so pausePlayback's pre-O fade check fails and it takes the
                // else branch. That branch restores full volume and then really pauses; otherwise
                // the fade would start again instead of pausing.
                pausePlayback();
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(fadeVolume, fadeVolume);
                }
                fadeVolume -= 3f / 30;

                if (handler != null) {
                    handler.postDelayed(this, 100);
                }
            }
        }
    };

    /**
     * stopAfterCurrent, once set by the sleep timer, makes the next completion stop playback; a
     * pause also clears it and sets the alarm time to -1.
     */
    public static boolean sleepTimerEnabled;
    public static boolean stopAfterCurrent;
    public static boolean ignoreFocusLoss;

    /**
     * Finishes a faded pause on O and later: pausePlayback starts a one-second shaper fade-out and
     * posts this 1250 ms later, after the fade has ended. prepareFadeIn removes it, so resuming
     * during the fade cancels the pause. It repeats the immediate pause steps and also closes the
     * shaper.
     */
    public final Runnable pauseFadeTask = new Runnable() {
        @Override
        public void run() {
            // Checks the state again because playback may have changed while the task was waiting.
            if (state == PlaybackState.PLAYING && mediaPlayer != null) {
                stopSeekBarUpdates();

                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }

                state = PlaybackState.PAUSED;

                if (PlayService.running) {
                    UiEvent.postWithText("EventsToUI.BUTTON_STATE_CHANGE", "EventsToUI.PAUSED");
                }

                updateNotification();

                if (serviceRef != null && serviceRef.get() != null) {
                    serviceRef.get().scheduleStopAlarm();
                }

                if (SDK_INT >= Build.VERSION_CODES.O) {
                    if (volumeShaper != null) {
                        volumeShaper.close();
                    }
                }

                if (stopAfterCurrent) {
                    AppStatePrefs.setAlarmTime(-1);
                    stopAfterCurrent = false;
                }
            }
        }
    };

    /**
     * The handler is bound to the main looper, so every Runnable here runs on the same thread as
     * the MAIN-mode EventBus subscriber.
     */
    public PlaybackController(PlayService playService) {
        serviceRef = new WeakReference<>(playService);
        handler = new Handler(Looper.getMainLooper());

        audioManager = (AudioManager) playService.getSystemService(Context.AUDIO_SERVICE);

        // Registering a sticky subscriber delivers already posted sticky player events to
        // onReceive at once.
        EventBus.getDefault().register(this);

        // Fade and focus preferences are read only here, into static fields.
        fadeIn = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getBoolean("volume_fade_in", false);
        fadeOut = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getBoolean("volume_fade_out", false);
        ignoreFocusLoss = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getBoolean("play_audio_focus_loss", false);
    }

    /**
     * Takes the service out of the foreground and cancels notification 101, the same id
     * updateNotification looks for. With releaseResources true it also drops the notification's
     * builder, views and context, and the shared NotificationManager.
     */
    public final void removeNotification(boolean releaseResources) {
        if (notification == null) {
            return;
        }

        if (notification.serviceRef != null && notification.serviceRef.get() != null) {
            notification.serviceRef.get().stopForeground(true);
        }

        // The shared manager may have been cleared by an earlier release, so it is fetched again
        // before cancelling.
        if (PlayNotification.notificationManager == null) {
            PlayNotification.notificationManager = (NotificationManager) notification.context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (PlayNotification.notificationManager != null) {
            PlayNotification.notificationManager.cancel(101);
        }

        if (releaseResources) {
            notification.notificationBuilder = null;
            PlayNotification.notificationManager = null;
            notification.collapsedViews = null;
            notification.expandedViews = null;
            notification.context = null;
            notification.serviceRef = null;
        }

        notification = null;
    }

    /**
     * Picks the loadLockScreenImage argument from the background threads' state. A running service
     * with an idle LongTaskThread gives 1. A running service whose LongTaskThread is busy gives 0
     * if pendingShortTasks is not -1. A stopped service with no long tasks gives 1, and anything
     * else gives 2.
     */
    public final void updatePlaybackStatus() {
        // A pending intent start is consumed here, once, and takes the place of the lock-screen
        // load.
        if (pendingIntentPlay) {
            pendingIntentPlay = false;
            new Thread(PostCurrentSongTask.INSTANCE).start();
            return;
        }

        if (PlayService.running) {
            if (!LongTaskThread.isBusy()) {
                PlaybackUtils.loadLockScreenImage(1);
                return;
            } else if (ShortTaskThread.pendingShortTasks.get() != -1) {
                PlaybackUtils.loadLockScreenImage(0);
                return;
            }
        } else {
            if (LongTaskThread.getLongTaskCount() == 0) {
                PlaybackUtils.loadLockScreenImage(1);
                return;
            }
        }

        PlaybackUtils.loadLockScreenImage(2);
    }

    /**
     * Detaches the callback and media-button receiver before release, then clears the builders so
     * the next lock-screen event rebuilds the session from scratch.
     */
    public final void releaseMediaSession() {
        if (mediaSession != null) {
            mediaSession.setCallback(null, null);
            mediaSession.setMediaButtonReceiver(null);
            mediaSession.setActive(false);
            mediaSession.release();
            mediaSession = null;
        }

        mediaButtonComponent = null;
        playbackStateBuilder = null;
        metadataBuilder = null;
    }

    /**
     * Announces skipping in the session when one exists, advances the queue and loads the new
     * current song; playback itself starts later in onPrepared.
     */
    public final void skipToNext() {
        // repeat mode 2 stops at the end of the queue
        if (PlaybackQueue.repeatMode == 2
                && PlaybackQueue.getActiveQueue().size() - 1 == PlaybackQueue.getCurrentPosition()) {
            return;
        }

        if (mediaSession != null && playbackStateBuilder != null) {
            playbackStateBuilder.setState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT, getPosition(), 1f);
            mediaSession.setPlaybackState(playbackStateBuilder.build());
        }

        PlaybackQueue.nextSong(true);
        prepareTrack();
    }

    /**
     * Pauses only from PLAYING with a player present. When not muted and fade-out is on, it starts
     * a fade and returns, leaving the actual pause to pauseFadeTask on O and later or to
     * fadeOutTask before O. Otherwise it pauses at once.
     */
    public final void pausePlayback() {
        if (state == PlaybackState.PLAYING && mediaPlayer != null) {
            if (!muted) {
                boolean usePauseFadeTask = false;
                if (SDK_INT >= Build.VERSION_CODES.O) {
                    if (fadeOut) {
                        applyVolumeFade(false);
                        usePauseFadeTask = true;
                        if (handler != null) {
                            handler.removeCallbacks(pauseFadeTask);
                            handler.postDelayed(pauseFadeTask, 1250);
                        }
                    }
                } else {
                    // Before O the fade runs only while volume is above 0; when fadeOutTask calls
                    // back here at 0, this branch is skipped and the pause completes.
                    if (fadeOut && fadeVolume > 0 && handler != null) {
                        usePauseFadeTask = true;
                        handler.removeCallbacks(fadeInTask);
                        handler.removeCallbacks(fadeOutTask);
                        handler.post(fadeOutTask);
                    } else {
                        // Without a fade, volume goes back to full so a resumed track does not
                        // stay at a partial fade level.
                        fadeVolume = 1;
                        if (mediaPlayer != null) {
                            mediaPlayer.setVolume(1, 1);
                        }
                    }
                }

                if (usePauseFadeTask) {
                    return;
                }
            }

            stopSeekBarUpdates();
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            state = PlaybackState.PAUSED;

            if (PlayService.running) {
                UiEvent.postWithText("EventsToUI.BUTTON_STATE_CHANGE", "EventsToUI.PAUSED");
            }

            updateNotification();

            // The service schedules its stop alarm while paused; onPrepared and resumePlayback
            // cancel it.
            if (serviceRef != null && serviceRef.get() != null) {
                serviceRef.get().scheduleStopAlarm();
            }

            if (stopAfterCurrent) {
                AppStatePrefs.setAlarmTime(-1);
                stopAfterCurrent = false;
            }
        }
    }

    /**
     * Loads the queue's current song and starts an asynchronous prepare, so onPrepared starts
     * playback later; with no current song nothing happens. After a successful load it requests
     * audio focus, and only a granted request records the song in preparedTrack.
     */
    public final void prepareTrack() {
        Song song = PlaybackQueue.getCurrentSong();
        if (song == null) {
            return;
        }

        if (mediaPlayer == null) {
            createPlayer();
        }

        // reset returns a reused player to the idle state, which setDataSource requires.
        mediaPlayer.reset();
        // The data source is the MediaStore audio row addressed by song.key, not a file path.
        Uri trackUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.key);

        try {
            mediaPlayer.setDataSource(serviceRef.get(), trackUri);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A load failure is reported with a toast. Before Android Q it also checks the path
            // held in song.album; if no file exists there, it deletes the matching MediaStore row
            // by its _data column and shows the not-found message instead.
            e.printStackTrace();

            if (serviceRef != null && serviceRef.get() != null) {
                boolean fileDeleted = false;
                PlayService service = serviceRef.get();
                String path = song.album;
                String screenType = AppUtils.screenType;

                if (SDK_INT < Build.VERSION_CODES.Q) {
                    boolean fileMissing = SDK_INT >= Build.VERSION_CODES.O ? Files.notExists(Paths.get(path)) : !new File(path).exists();
                    if (fileMissing) {
                        new AudioQueryHandler(MyApp.instance.getContentResolver())
                                .startDelete(0, 0, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data = ?",
                                        new String[]{path});
                        fileDeleted = true;
                    }
                }

                String errorMessage = service.getString(fileDeleted ? R.string.toast_file_not_found : R.string.toast_file_load_fail);
                Toast.makeText(service.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
            return;
        } catch (Exception e) {
            if (serviceRef != null && serviceRef.get() != null) {
                serviceRef.get().stopSelf();
            }
            return;
        }

        boolean focusGranted = false;
        if (audioManager != null) {
            int focusResponse;

            if (SDK_INT >= Build.VERSION_CODES.O) {
                // The focus request is built once and reused; it accepts delayed gain and reports
                // changes to onAudioFocusChange.
                if (audioFocusRequest == null) {
                    AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build();

                    audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(playbackAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(this)
                            .build();
                }

                focusResponse = audioManager.requestAudioFocus(audioFocusRequest);
            } else {
                // Before O the listener form of requestAudioFocus is used with the music stream.
                focusResponse = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }

            if (focusResponse == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusGranted = true;
            }
        }

        // Without granted focus, including when audioManager is null, the user is told and the
        // service stops.
        if (!focusGranted) {
            if (serviceRef != null && serviceRef.get() != null) {
                Toast.makeText(serviceRef.get().getApplicationContext(),
                        "Failed to gain Audio Focus.", Toast.LENGTH_LONG).show();
                serviceRef.get().stopSelf();
            }
        } else {
            preparedTrack = song;
        }
    }

    /**
     * Steps back one place in whichever queue order is active and reloads; in repeat mode 2 it
     * does nothing on the first song.
     */
    public final void playPrevious() {
        if (PlaybackQueue.repeatMode == 2
                && PlaybackQueue.getCurrentPosition() == 0) {
            return;
        }

        if (mediaSession != null && playbackStateBuilder != null) {
            playbackStateBuilder.setState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS, getPosition(), 1f);
            mediaSession.setPlaybackState(playbackStateBuilder.build());
        }

        // step back one song in the shuffled or the original order
        synchronized (PlaybackQueue.class) {
            ArrayList<Song> queue = PlaybackQueue.queue;
            // Both lists must be non-empty; the lookup and the change of current song happen under
            // the PlaybackQueue class lock.
            if (queue.size() != 0 && PlaybackQueue.shuffledQueue.size() != 0) {
                PlaybackQueue.setCurrentSong(PlaybackQueue.getSongAtOffset(
                        PlaybackQueue.shuffled ? PlaybackQueue.shuffledQueue : queue, -1));
            }
        }
        prepareTrack();
    }

    /**
     * Decides what follows a finished track. It consumes a pending skip flag and counts the play.
     * It then stops for the sleep timer, stops at the queue end in repeat mode 2, advances in
     * repeat mode 0, or replays the same song in any other mode.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (skipNextCompletion) {
            skipNextCompletion = false;
            return;
        }

        state = PlaybackState.PLAYING;
        // true increments count_played for the current song in memory and in the content provider.
        updatePlayCount(true);
        stopSeekBarUpdates();

        if (stopAfterCurrent) {
            stopAfterCurrent = false;

            // The stop-after-current request is consumed here: the player is released and the
            // service runs its sleep timer with true.
            releasePlayer();

            if (serviceRef != null && serviceRef.get() != null) {
                serviceRef.get().runSleepTimer(true);
            }
        } else if (PlaybackQueue.repeatMode == 2) {
            // Example: a 10-song queue at position 9 releases the player instead of advancing.
            if (PlaybackQueue.getActiveQueue().size() - 1 == PlaybackQueue.getCurrentPosition()) {
                releasePlayer();
                return;
            }
            PlaybackQueue.nextSong(true);
            prepareTrack();
        } else if (PlaybackQueue.repeatMode == 0) {
            PlaybackQueue.nextSong(true);
            prepareTrack();
        } else {
            // Other repeat modes leave the queue position unchanged, so the same song is prepared
            // again.
            prepareTrack();
        }
    }

    /**
     * Runs when prepareAsync finishes. It cancels the stop alarm, applies a pending seek, sets up
     * the fade, unmutes if needed, starts the player and begins seek-bar polling.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        UiEvent.post("EventsToUI.UPDATE_UI");

        if (serviceRef != null && serviceRef.get() != null) {
            serviceRef.get().cancelAlarm();
        }

        if (PlayService.running) {
            UiEvent.postWithText("EventsToUI.BUTTON_STATE_CHANGE", "EventsToUI.PLAYING");
        }

        if (resumeOnPrepare || restoreOnPrepare || seekOnPrepare) {
            // The saved position is used only if it lies inside the new track. For example,
            // seekPosition 90000 on a 60000 ms track is dropped and the track starts at 0; the
            // flags are cleared either way.
            int duration = mp.getDuration();
            if (duration > seekPosition) {
                mp.seekTo(seekPosition);
                // false because the player was just sought; this only updates the session
                // position.
                seekTo(seekPosition, false);
            }

            seekPosition = 0;
            seekOnPrepare = false;
            resumeOnPrepare = false;
            restoreOnPrepare = false;
        }

        // Fade and mute are set before start so playback begins at the intended volume.
        prepareFadeIn();

        if (unmuted) {
            setMuted(false);
        }

        mp.start();

        state = PlaybackState.PLAYING;

        // Triggers a lock-screen art load, or the intent-start task when pendingIntentPlay is set.
        updatePlaybackStatus();

        startSeekBarUpdates();

        if (!BSContainerFragment.contentFragmentAdded) {
            UiEvent.post("EventsToUI.ADD_BOTTOM_SHEET_CONTENT");
        }

        if (handler != null) {
            handler.removeCallbacks(delayedStartTask);
            handler.postDelayed(delayedStartTask, 3000);
        }
    }

    /**
     * Main-thread sticky subscriber in which each event name maps to one player command.
     * PLAY_FROM_INTENT removes its sticky event so it is not delivered again on a later
     * registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceive(PlaybackEvent playerEvent) {
        switch (playerEvent.name) {
            case "EventsToPlayer.INITIALIZE_MEDIA_PLAYER": {
                createPlayer();
                break;
            }

            case "EventsToPlayer.PLAY_FROM_INTENT": {
                EventBus.getDefault().removeStickyEvent(playerEvent);
                pendingIntentPlay = true;
                prepareTrack();
                break;
            }

            case "EventsToPlayer.SET_IMAGE_LOCK_SCREEN": {
                // Art is applied only if it belongs to the song still current; otherwise control
                // reaches the end of this case, where the bitmaps are recycled.
                ArtworkHolder request = playerEvent.data;

                Song current = PlaybackQueue.getCurrentSong();
                if (current != null && serviceRef != null && serviceRef.get() != null && current.equals(request.song)) {
                    // Builds the session on first use. Media buttons go to
                    // ExternalBroadcastReceiver through an immutable broadcast PendingIntent, and
                    // the state builder advertises play, pause, skip, stop and seek.
                    if (mediaSession == null || mediaButtonComponent == null || playbackStateBuilder == null) {
                        mediaButtonComponent = new ComponentName(serviceRef.get(), ExternalBroadcastReceiver.class);
                        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                        mediaButtonIntent.setComponent(mediaButtonComponent);
                        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(serviceRef.get(), 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);

                        mediaSession = new MediaSessionCompat(serviceRef.get(), "EchoPlayer", mediaButtonComponent, mediaPendingIntent);
                        mediaSession.setCallback(new PlayerMediaCallback(this), null);
                        mediaSession.setMediaButtonReceiver(mediaPendingIntent);
                        mediaSession.setActive(true);

                        playbackStateBuilder = new PlaybackStateCompat.Builder();
                        playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SEEK_TO);
                    }

                    // The lock-screen sized art; bitmap is only the pre-26 notification gradient.
                    updateMetadata(current, request.landscapeBitmap);

                    if (playbackStateBuilder != null) {
                        playbackStateBuilder.setState(getPlaybackStateCode(), getPosition(), 1f);
                        if (mediaSession != null) {
                            mediaSession.setPlaybackState(playbackStateBuilder.build());
                        }
                    }

                    // The queue is read again; if there is no current song any more, no
                    // notification is built.
                    if (PlaybackQueue.getCurrentSong() == null) {
                        break;
                    }

                    if (notification == null && serviceRef != null && serviceRef.get() != null) {
                        notification = new PlayNotification(serviceRef.get());
                    }

                    if (notification != null) {
                        // mediaSession is non-null here because it was created above when missing.
                        MediaSessionCompat.Token token = mediaSession.getSessionToken();
                        String channelId = notification.context.getString(R.string.app_name);
                        PlayNotification.notificationManager = (NotificationManager) notification.context.getSystemService(Context.NOTIFICATION_SERVICE);

                        // On O and later a low-importance channel named after the app must exist
                        // before posting; creating a channel that already exists is allowed.
                        if (SDK_INT >= Build.VERSION_CODES.O) {
                            String channelName = notification.context.getString(R.string.app_name);
                            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                            if (PlayNotification.notificationManager != null) {
                                PlayNotification.notificationManager.createNotificationChannel(channel);
                            }
                        }

                        Song song = PlaybackQueue.getCurrentSong();
                        // Tapping the notification reopens MainActivity with CLEAR_TOP; dismissing
                        // it sends a broadcast to StopServiceReceiver.
                        Intent activityIntent = new Intent(notification.context, MainActivity.class);
                        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PendingIntent contentIntent = PendingIntent.getActivity(notification.context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        Intent stopIntent = new Intent(notification.context.getApplicationContext(), StopServiceReceiver.class);
                        PendingIntent deleteIntent = PendingIntent.getBroadcast(notification.context.getApplicationContext(), 0,
                                stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        if (SDK_INT >= Build.VERSION_CODES.O) {
                            // Subtext shows the 1-based queue position; for example, index 4 in 12
                            // songs gives 5/12.
                            String queueInfo = (PlaybackQueue.indexOfCurrentSong() + 1) + "/" + PlaybackQueue.queueSize();
                            String artistInfo = song.artistName + " - " + song.artist;

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(notification.context, channelId);
                            notification.notificationBuilder = builder;
                            builder.setSmallIcon(R.drawable.ic_notification_small_icon_note_vector);
                            builder.setContentTitle(song.title);
                            builder.setContentText(artistInfo);
                            builder.setShowWhen(false);
                            builder.setSubText(queueInfo);

                            androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
                            // The first three actions stay visible in the compact view.
                            mediaStyle.setShowActionsInCompactView(0, 1, 2);
                            mediaStyle.setMediaSession(token);
                            builder.setStyle(mediaStyle);

                            // The artwork's colour index tints the colourised media notification.
                            builder.setColor(request.colorIndex);
                            builder.setColorized(true);

                            // older versions need the large icon scaled down to the notification limits
                            Bitmap largeIcon = request.portraitBitmap;
                            if (largeIcon != null && SDK_INT < Build.VERSION_CODES.O_MR1) {
                                Resources resources = notification.context.getResources();
                                int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
                                int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
                                if (largeIcon.getWidth() > maxWidth || largeIcon.getHeight() > maxHeight) {
                                    // Math.max(1, ...) avoids dividing by zero. Example with 256
                                    // by 256 limits: a 512 by 384 icon gives scale min(0.5, 0.667)
                                    // = 0.5 and becomes 256 by 192.
                                    double scale = Math.min((double) maxWidth / Math.max(1, largeIcon.getWidth()),
                                            (double) maxHeight / Math.max(1, largeIcon.getHeight()));
                                    largeIcon = Bitmap.createScaledBitmap(largeIcon, (int) Math.ceil(largeIcon.getWidth() * scale),
                                            (int) Math.ceil(largeIcon.getHeight() * scale), true);
                                }
                            }
                            builder.setLargeIcon(largeIcon);
                            builder.setContentIntent(contentIntent);
                            builder.setDeleteIntent(deleteIntent);

                            // On O and later the song goes to updateNotificationActions, and this
                            // case ends without the RemoteViews path below.
                            notification.updateNotificationActions(song);
                            break;
                        }

                        // Before O the notification uses custom small and large layouts. Both are
                        // filled from the same song and art, and play, next, previous and favorite
                        // are wired to their receivers.
                        notification.collapsedViews = new RemoteViews(notification.context.getPackageName(), R.layout.notification_small);
                        notification.expandedViews = new RemoteViews(notification.context.getPackageName(), R.layout.notification_large);
                        notification.expandedViews.setOnClickPendingIntent(R.id.image_view, contentIntent);

                        notification.updateRemoteViews(notification.collapsedViews, song, request, false);
                        notification.updateRemoteViews(notification.expandedViews, song, request, true);

                        notification.setButtonClickIntent(R.id.button_play, PlayNotification.NotificationPlayButtonReceiver.class);
                        notification.setButtonClickIntent(R.id.button_next, PlayNotification.NotificationNextButtonReceiver.class);
                        notification.setButtonClickIntent(R.id.button_prev, PlayNotification.NotificationPrevButtonReceiver.class);
                        notification.setButtonClickIntent(R.id.button_favorite, PlayNotification.NotificationFavoriteButtonReceiver.class);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(notification.context, channelId);
                        notification.notificationBuilder = builder;
                        builder.setSmallIcon(R.drawable.ic_notification_small_icon_note_vector);
                        builder.setContentTitle(notification.context.getString(R.string.app_name));
                        builder.setContentText(song.title);
                        builder.setCategory("service");
                        // Maximum priority and public visibility apply to the pre-O notification
                        // only.
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                        builder.setDeleteIntent(deleteIntent);

                        builder.setContent(notification.collapsedViews);
                        builder.setCustomBigContentView(notification.expandedViews);
                        notification.postNotification(builder.build());
                    }
                    break;
                }

                // Reached only when the art is not applied; recycling frees the bitmaps' memory.
                if (request.bitmap != null) {
                    request.bitmap.recycle();
                }
                if (request.portraitBitmap != null) {
                    request.portraitBitmap.recycle();
                }
                if (request.landscapeBitmap != null) {
                    request.landscapeBitmap.recycle();
                }
                break;
            }

            case "EventsToPlayer.CREATE_NOTIFICATION": {
                updatePlaybackStatus();
                break;
            }

            case "EventsToPlayer.PLAY": {
                prepareTrack();
                break;
            }

            case "EventsToPlayer.PLAY_AT_POSITION": {
                // The requested position is stored and applied in onPrepared after the track
                // loads.
                int newPos = playerEvent.code;
                seekOnPrepare = true;
                seekPosition = newPos;
                prepareTrack();
                break;
            }

            case "EventsToPlayer.UPDATE_NOTIFICATION": {
                updateNotification();
                break;
            }

            case "EventsToPlayer.PLAY_VIEW_PAGER": {
                // Paging while playing loads the newly current song; otherwise only the UI and
                // lock-screen art are refreshed and the player is left as is.
                if (isPlaying()) {
                    prepareTrack();
                } else {
                    UiEvent.post("EventsToUI.UPDATE_UI");
                    updatePlaybackStatus();
                }
                break;
            }

            case "EventsToPlayer.SLEEP_TIMER_TRIGGERED": {
                // With the sleep timer enabled and music playing, stopping waits for the current
                // track to end through stopAfterCurrent; otherwise the service runs the timer with
                // false.
                if (sleepTimerEnabled && isPlaying()) {
                    stopAfterCurrent = true;
                } else if (serviceRef != null && serviceRef.get() != null) {
                    serviceRef.get().runSleepTimer(false);
                }
                break;
            }

            case "EventsToPlayer.MUTE": {
                muted = true;
                // Mutes the stream. Because muted is already true, the pause below skips any fade,
                // and playingWhenMuted records that playback was running.
                setMuted(true);
                if (isPlaying()) {
                    playingWhenMuted = true;
                    pausePlayback();
                }
                break;
            }

            case "EventsToPlayer.PAUSE": {
                pausePlayback();
                break;
            }

            case "EventsToPlayer.UNPAUSE": {
                resumePlayback();
                break;
            }

            case "EventsToPlayer.SEND_PROGRESS_TO_SEEK_BAR": {
                startSeekBarUpdates();
                break;
            }

            case "EventsToPlayer.MEDIA_PLAYER_SEEK_TO": {
                // Seeks only when paused or playing; seekTo with true moves both the player and
                // the session position.
                if (isPaused() || isPlaying()) {
                    seekTo(playerEvent.code, true);
                }
                break;
            }

            case "EventsToPlayer.STOP_SEND_PROGRESS_TO_SEEK_BAR": {
                stopSeekBarUpdates();
                break;
            }

            case "EventsToPlayer.STOP": {
                releasePlayer();
                break;
            }

            case "EventsToPlayer.SKIP": {
                skipToNext();
                break;
            }

            case "EventsToPlayer.REWIND": {
                playPrevious();
                break;
            }

            case "EventsToPlayer.SET_EQUALIZER": {
                // Rebuilds playback around the effect change. It saves the current position, stops
                // the player, switches the effects and reloads the track only if it was playing,
                // and restoreOnPrepare makes onPrepared seek back. If nothing was playing, the
                // flag and position stay set and apply to the next prepared track.
                boolean enabled = playerEvent.flag;

                boolean playing = isPlaying();

                restoreOnPrepare = true;

                // The player was already stopped, so the next completion callback is ignored.
                if (state == PlaybackState.STOPPED) {
                    skipNextCompletion = true;
                }

                if (mediaPlayer != null) {
                    seekPosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.stop();
                    state = PlaybackState.STOPPED;
                }
                EqualizerFragment.setEffectsEnabled(enabled);

                if (playing) {
                    prepareTrack();
                }
                break;
            }

            case "EventsToPlayer.UNMUTE": {
                // Clears muted at once, but playback resumes only through DeferredPlayTask after
                // 300 ms, and not at all while MainActivity is stopped.
                muted = false;

                if (MainActivity.stopped) {
                    break;
                }

                // The handler may be missing, so one bound to the main looper is created.
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                handler.postDelayed(new DeferredPlayTask(this), 300);
                break;
            }

            case "EventsToPlayer.TOGGLE_SHUFFLE": {
                PlaybackQueue.toggleShuffle();
                break;
            }

            case "EventsToPlayer.TOGGLE_NOTIFICATION_FAVORITE": {
                Song track = PlaybackQueue.getCurrentSong();

                // A checked song is unfavorited and an unchecked one is added; a null song is
                // ignored.
                if (track != null && track.checked) {
                    FavoriteAdapter.unfavoriteAndNotify(track);
                } else if (track != null && !track.checked) {
                    FavoriteAdapter.addFavoriteOnce(track);
                }
                break;
            }

            case "EventsToPlayer.TOGGLE": {
                // Any state other than PLAYING resumes; pausing from this toggle clears muted so
                // the fade-out can apply.
                if (state != PlaybackState.PLAYING) {
                    resumePlayback();
                } else {
                    muted = false;
                    pausePlayback();
                }
                break;
            }

            // Does nothing while playing. With the service flag still on it only posts STOP so the
            // player is released; otherwise the service stops itself.
            case "EventsToPlayer.STOP_SERVICE": {
                if (serviceRef != null && serviceRef.get() != null) {
                    PlayService service = serviceRef.get();
                    if (isPlaying()) {
                        break;
                    }
                    if (PlayService.running) {
                        PlaybackEvent.post("EventsToPlayer.STOP");
                        break;
                    }
                    service.stopSelf();
                }
                break;
            }
        }
    }

    /**
     * true increments the current song's play count; false stamps its last-played time with the
     * current clock. The Song in AudioRepository.songs changes first, then the row matching
     * audio_id is updated asynchronously in the content provider. A song missing from the
     * repository list is skipped.
     */
    public final void updatePlayCount(boolean updatePlayCount) {
        ArrayList<Song> songs = AudioRepository.songs;

        int songIndex = songs.indexOf(PlaybackQueue.getCurrentSong());
        if (songIndex == -1) {
            return;
        }

        Song song = songs.get(songIndex);

        ContentValues values = new ContentValues();
        if (updatePlayCount) {
            ++song.countPlayed;
            values.put("count_played", song.countPlayed);
        } else {
            song.timePlayed = System.currentTimeMillis();
            values.put("time_played", song.timePlayed);
        }

        // The UI event is posted before the asynchronous update has finished.
        AppEvent.post("EventsToUI.NOTIFY_COUNT_PLAYED_UPDATED");

        AsyncQueryHandler queryHandler = new AudioQueryHandler(MyApp.instance.getContentResolver());
        String queryClause = "audio_id=" + song.key;
        queryHandler.startUpdate(0, 0, AudioListCP.AUDIO_LIST_URI, values, queryClause, null);
    }

    /**
     * Moves the player only when seekPlayer is true; the session always gets the new position at
     * playback speed 1.
     */
    public final void seekTo(int seekPosition, boolean seekPlayer) {
        if (seekPlayer && mediaPlayer != null) {
            mediaPlayer.seekTo(seekPosition);
        }

        if (playbackStateBuilder != null) {
            playbackStateBuilder.setState(getPlaybackStateCode(), seekPosition, 1f);
            if (mediaSession != null) {
                mediaSession.setPlaybackState(playbackStateBuilder.build());
            }
        }
    }

    /**
     * Fills a reused metadata builder. When bitmap is null, art put there earlier stays in the
     * builder and is sent again.
     */
    public final void updateMetadata(Song song, Bitmap bitmap) {
        if (metadataBuilder == null) {
            metadataBuilder = new MediaMetadataCompat.Builder();
        }

        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.artistName);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, song.artist);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.title);
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.trackNumber);

        if (bitmap != null) {
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
        }

        if (mediaSession != null) {
            mediaSession.setMetadata(metadataBuilder.build());
        }
    }

    /**
     * Pushes the current state and position to the session, then refreshes the notification. On O
     * and later this goes through updateNotificationActions; before O it redraws the play button,
     * favorite button and queue text in the custom views.
     */
    public final void updateNotification() {
        if (mediaSession != null && playbackStateBuilder != null) {
            playbackStateBuilder.setState(getPlaybackStateCode(), getPosition(), 1f);

            playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SEEK_TO);

            mediaSession.setPlaybackState(playbackStateBuilder.build());
        }

        if (notification != null) {
            if (SDK_INT >= Build.VERSION_CODES.O) {
                notification.updateNotificationActions(PlaybackQueue.getCurrentSong());
            } else {
                String listTitle = PlaybackQueue.allListTitle;
                boolean playing = isPlaying();

                // While not playing on M or later, it first checks that notification 101 is still
                // shown, so a paused player does not bring back a dismissed notification. Below M
                // getActiveNotifications does not exist, so the update goes ahead.
                if (!playing) {
                    boolean notificationCreated = true;

                    if (SDK_INT >= Build.VERSION_CODES.M && PlayNotification.notificationManager != null) {
                        notificationCreated = false;

                        StatusBarNotification[] barNotifications = PlayNotification.notificationManager.getActiveNotifications();

                        for (StatusBarNotification barNotification : barNotifications) {
                            if (barNotification.getId() == 101) {
                                notificationCreated = true;
                                break;
                            }
                        }
                    }

                    if (!notificationCreated) {
                        return;
                    }
                }

                // The views and builder exist only once the pre-O lock-screen path has built them,
                // so the update stops without them.
                if (notification.collapsedViews == null || notification.expandedViews == null
                        || notification.notificationBuilder == null) {
                    return;
                }

                int playButton;
                int playButtonDescription;

                // The icon shows the next action, pause while playing and play otherwise, each in
                // the theme's light or dark variant.
                if (isPlaying()) {
                    playButton = notification.isLightTheme ? R.drawable.ic_play_mini_button_pause_light
                            : R.drawable.ic_play_mini_button_pause_dark;
                    playButtonDescription = R.string.content_description_button_pause;
                } else {
                    playButton = notification.isLightTheme ? R.drawable.ic_play_mini_button_play_light
                            : R.drawable.ic_play_mini_button_play_dark;
                    playButtonDescription = R.string.content_description_button_play;
                }

                String contentDescription = MyApp.getResourceString(playButtonDescription);
                notification.collapsedViews.setContentDescription(R.id.button_play, contentDescription);
                notification.expandedViews.setContentDescription(R.id.button_play, contentDescription);

                notification.collapsedViews.setImageViewBitmap(R.id.button_play, ArtworkLoader.loadButtonBitmap(playButton));
                notification.expandedViews.setImageViewBitmap(R.id.button_play, ArtworkLoader.loadButtonBitmap(playButton));

                notification.updateFavoriteButton(PlaybackQueue.getCurrentSong(), notification.expandedViews);

                // Example: the app name followed by 3/20 for the third of twenty songs.
                String totalQueueInfo = notification.context.getString(R.string.app_name) + " " + (PlaybackQueue.indexOfCurrentSong() + 1) + "/" + PlaybackQueue.queueSize();
                notification.expandedViews.setTextViewText(R.id.text_info, totalQueueInfo);

                NotificationCompat.Builder builder = notification.notificationBuilder;
                builder.setContent(notification.collapsedViews);
                builder.setCustomBigContentView(notification.expandedViews);

                notification.postNotification(builder.build());
            }
        }
    }

    /**
     * 0 when no player exists.
     */
    public static int getPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    /**
     * A missing player counts as not playing.
     */
    public synchronized static boolean isPlaying() {
        if (mediaPlayer == null) {
            return false;
        }

        boolean playing = false;
        try {
            playing = mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            mediaPlayer.reset();
            mediaPlayer.prepareAsync();
        }

        return playing;
    }

    /**
     * Records the argument in unmuted. Unmuting also clears the muted field, while muting leaves
     * that field to the caller. The whole music stream is muted, through adjustStreamVolume on M
     * and later and setStreamMute before.
     */
    public final void setMuted(boolean muted) {
        unmuted = muted;
        if (!muted) {
            this.muted = false;
        }

        if (audioManager == null) {
            return;
        }

        if (SDK_INT >= Build.VERSION_CODES.M) {
            int adjustment = muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE;
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, adjustment, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted);
        }
    }

    /**
     * Maps the controller state to session state codes, with STOPPED as the fallback.
     */
    public final int getPlaybackStateCode() {
        int playbackState;
        switch (state) {
            case PAUSED:
                playbackState = PlaybackStateCompat.STATE_PAUSED;
                break;
            case STOPPED:
                playbackState = PlaybackStateCompat.STATE_STOPPED;
                break;
            case PLAYING:
                playbackState = PlaybackStateCompat.STATE_PLAYING;
                break;
            default:
                playbackState = PlaybackStateCompat.STATE_STOPPED;
                break;
        }

        return playbackState;
    }

    /**
     * Creates the player only when none exists, so repeated calls are harmless. It attaches audio
     * effects, a partial wake lock, this class's listeners and media audio attributes.
     */
    public final void createPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            EqualizerFragment.initEffects(mediaPlayer);

            if (serviceRef != null && serviceRef.get() != null) {
                mediaPlayer.setWakeMode(serviceRef.get(), PowerManager.PARTIAL_WAKE_LOCK);
            }

            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            AudioAttributes.Builder audioAttributes = new AudioAttributes.Builder();
            audioAttributes.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA);
            mediaPlayer.setAudioAttributes(audioAttributes.build());
            playerCreated = true;
        }
    }

    public boolean isPaused() {
        return state == PlaybackState.PAUSED;
    }

    public final void startSeekBarUpdates() {
        if (handler != null) {
            handler.post(seekBarUpdater);
        }
    }

    public final void stopSeekBarUpdates() {
        if (handler != null) {
            handler.removeCallbacks(seekBarUpdater);
        }
    }

    /**
     * Muted playback ignores focus changes entirely, including the notification refresh at the
     * end.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (muted) {
            return;
        }

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mediaPlayer == null) {
                    createPlayer();
                }

                // Resumes only if a transient loss found the track playing and paused it.
                if (resumeOnFocusGain) {
                    resumeOnFocusGain = false;

                    if (pausedByFocusLoss) {
                        pausedByFocusLoss = false;
                        resumePlayback();
                    }
                }

                // Undoes ducking by restoring full volume.
                if (ducked) {
                    ducked = false;
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(1f, 1f);
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // With the keep-playing preference on, a permanent loss is ignored and the
                // notification is not refreshed.
                if (ignoreFocusLoss) {
                    return;
                }

                // A permanent loss gives focus back and saves the current position with
                // resumeOnPrepare set. A later resumePlayback therefore reloads the track, and
                // onPrepared seeks back to where it stopped.
                resumeOnPrepare = true;

                if (mediaPlayer != null) {
                    seekPosition = mediaPlayer.getCurrentPosition();
                }

                if (audioManager != null) {
                    audioManager.abandonAudioFocus(this);
                }

                pausePlayback();

                if (serviceRef != null && serviceRef.get() != null) {
                    serviceRef.get().scheduleStopAlarm();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Records whether this loss interrupted playback; resumeOnFocusGain then lets
                // AUDIOFOCUS_GAIN resume it.
                pausedByFocusLoss = isPlaying();
                if (isPlaying()) {
                    pausePlayback();
                    resumeOnFocusGain = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mediaPlayer != null) {
                    // Ducks to a tenth of full volume until focus returns.
                    mediaPlayer.setVolume(0.1f, 0.1f);
                }
                ducked = true;
                break;
        }

        updateNotification();
    }

    /**
     * Resets the player and returns false, so MediaPlayer then also calls onCompletion;
     * skipNextCompletion suppresses that call when the state is already STOPPED.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int j) {
        if (state == PlaybackState.STOPPED) {
            skipNextCompletion = true;
        }

        mediaPlayer.reset();
        return false;
    }

    public enum PlaybackState {
        STOPPED, PLAYING, PAUSED
    }

    /**
     * On O and later, replaces any running shaper with a linear fade applied at once: 0 to 1 over
     * 2000 ms or 1 to 0 over 1000 ms. The curve's time axis runs from 0 to 1 across that duration,
     * and below O nothing happens.
     */
    public final void applyVolumeFade(boolean fadeIn) {
        if (SDK_INT >= Build.VERSION_CODES.O) {
            if (volumeShaper != null) {
                volumeShaper.close();
            }

            if (mediaPlayer == null) {
                return;
            }

            float[] values = new float[2];
            if (fadeIn) {
                values[0] = 0;
                values[1] = 1;
            } else {
                values[0] = 1;
                values[1] = 0;
            }

            int duration = fadeIn ? 2000 : 1000;

            VolumeShaper.Configuration fadeInConfig = new VolumeShaper.Configuration.Builder()
                    .setDuration(duration)
                    .setCurve(new float[]{0f, 1f}, values)
                    .setInterpolatorType(VolumeShaper.Configuration.INTERPOLATOR_TYPE_LINEAR)
                    .build();

            volumeShaper = mediaPlayer.createVolumeShaper(fadeInConfig);

            volumeShaper.apply(VolumeShaper.Operation.PLAY);
        }
    }

    /**
     * Sets the volume for a start. On O and later it cancels a pending faded pause, then either
     * starts a shaper fade-in or closes the old shaper so full volume returns. Before O it starts
     * fadeInTask from silence when fade-in is on, and otherwise restores full volume.
     */
    public final void prepareFadeIn() {
        if (SDK_INT >= Build.VERSION_CODES.O) {
            if (handler != null) {
                handler.removeCallbacks(pauseFadeTask);
            }
            if (fadeIn) {
                applyVolumeFade(true);
            } else if (volumeShaper != null) {
                volumeShaper.close();
            }
        } else if (fadeIn) {
            if (mediaPlayer != null && handler != null) {
                fadeVolume = 0;
                mediaPlayer.setVolume(0, 0);
                handler.removeCallbacks(fadeInTask);
                handler.removeCallbacks(fadeOutTask);
                handler.post(fadeInTask);
            }
        } else {
            fadeVolume = 1;
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(1, 1);
            }
        }
    }

    /**
     * Stops and frees the player and its effects, marks STOPPED, resets the UI button and seek
     * bar, and releases the media session. The notification is kept while resumeOnPrepare is set.
     */
    public final void releasePlayer() {
        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        if (SDK_INT >= Build.VERSION_CODES.O) {
            if (volumeShaper != null) {
                volumeShaper.close();
            }
        }

        // The player is reset before release, and the static reference is nulled so createPlayer
        // builds a fresh player next time.
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;

        if (!resumeOnPrepare) {
            removeNotification(false);
        }

        state = PlaybackState.STOPPED;
        EqualizerFragment.releaseEffects();
        playerCreated = false;
        EventBus.getDefault().post(new UiEvent("EventsToUI.BUTTON_STATE_CHANGE", "EventsToUI.STOPPED"));
        EventBus.getDefault().post(new UiEvent("EventsToUI.REFRESH_SEEK_BAR", 0));

        releaseMediaSession();
    }

    /**
     * Restarts the existing player only if it is not stopped, holds the queue's current song and
     * no resume-from-position is pending. In any other case it drops the session and prepares the
     * track again, and onPrepared starts it.
     */
    public final void resumePlayback() {
        if (state == PlaybackState.PLAYING) {
            return;
        }

        if (!resumeOnPrepare && state != PlaybackState.STOPPED && PlaybackQueue.getCurrentSong() != null && PlaybackQueue.getCurrentSong().equals(preparedTrack)) {
            if (mediaPlayer == null) {
                return;
            }

            prepareFadeIn();

            if (unmuted) {
                setMuted(false);
            }

            mediaPlayer.start();

            startSeekBarUpdates();

            state = PlaybackState.PLAYING;

            if (PlayService.running) {
                UiEvent.postWithText("EventsToUI.BUTTON_STATE_CHANGE", "EventsToUI.PLAYING");
            }

            if (serviceRef != null && serviceRef.get() != null) {
                serviceRef.get().cancelAlarm();
                updateNotification();
            }
        } else {
            // The session is built again when the next lock-screen art event for the current song
            // arrives.
            releaseMediaSession();
            prepareTrack();
        }
    }
}
