package app.player.listeners;

import android.view.View;

import app.playback.PlaybackQueue;

/**
 * Enables shuffle, then returns false so the long press stays unconsumed.
 */
public final class NoOpLongClickListener implements View.OnLongClickListener {

	public static final NoOpLongClickListener INSTANCE = new NoOpLongClickListener();

	@Override
	public final boolean onLongClick(final View v) {
		PlaybackQueue.enableShuffle();
		return false;
	}
}
