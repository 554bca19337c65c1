package app.player.listeners;

import android.view.View;

import app.event.PlaybackEvent;

/**
 * Implementation of the {@link View.OnClickListener} for toggling the playback.
 *
 */
public final class PlaybackToggleListener implements View.OnClickListener {

    /**
     * Keeps no state, so one shared instance serves every view.
     */
    public static final PlaybackToggleListener INSTANCE = new PlaybackToggleListener();

    @Override
    public final void onClick(final View v) {
        PlaybackEvent.post("EventsToPlayer.TOGGLE");
    }
}
