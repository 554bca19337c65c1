package app.player.listeners;

import android.view.View;

import app.playback.PlaybackQueue;

/**
 * Implementation of the {@link View.OnClickListener} for handling repeat mode
 * changes.
 *
 */
public final class DefaultClickListener implements View.OnClickListener {

    public static final DefaultClickListener instance = new DefaultClickListener();

    @Override
    public final void onClick(final View v) {
        // Every click advances the repeat mode.
        PlaybackQueue.cycleRepeatMode();
    }
}
