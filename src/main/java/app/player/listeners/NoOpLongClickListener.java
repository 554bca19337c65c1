package app.player.listeners;

import android.view.View;

import app.playback.PlaybackQueue;

/**
 * Enables shuffle, then returns true so the long press is consumed and no click follows.
 */
public final class NoOpLongClickListener implements View.OnLongClickListener {

	public static final NoOpLongClickListener INSTANCE = new NoOpLongClickListener();

	@Override
	public final boolean onLongClick(final View v) {
		PlaybackQueue.enableShuffle();
		return true;
	}
}
