/*
 * A runnable whose only work is asking the held LyricFragment to adjust the lyric's minimum
 * height.
 */
package app.player.listeners;

public final class UpdateTimeRunnable implements Runnable {

	public final LyricFragment fragment;

	public UpdateTimeRunnable(final LyricFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		final LyricFragment lyricFragment = fragment;
		lyricFragment.adjustLyricMinHeight();
	}
}
