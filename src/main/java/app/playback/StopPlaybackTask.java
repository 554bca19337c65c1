package app.playback;

import app.artwork.AppStatePrefs;
import app.event.PlaybackEvent;
import app.event.UiEvent;

import com.peldero.frannyplayer.services.PlayService;

/**
 * Runs when the sleep timer ends: stops playback and, if the preference is
 * set, finishes the app's activities.
 */
public final class StopPlaybackTask implements Runnable {

    /** Stateless task — one instance shared by the entire process. */
    public static final StopPlaybackTask INSTANCE = new StopPlaybackTask();

    @Override
    public void run() {
        boolean running = PlayService.running;
        // The stop request is posted first, then the timer-end notice, then the optional finish
        // request.
        PlaybackEvent.post("EventsToPlayer.STOP");

        UiEvent.post("EventsToUI.SLEEP_TIMER_END");

        // Finishing the activities is opt-in; otherwise the app stays open after the timer ends.
        if (AppStatePrefs.isSleepTimerFinishApp()) {
            UiEvent.post("EventsToUI.FINISH_AFFINITY");
        }
    }
}
