/*
 * A runnable whose only work is asking the held BottomSheetContent to re-measure its bottom
 * offset, each time it runs.
 */
package app.player.listeners;

public final class RefreshRunnable2 implements Runnable {

	public final BottomSheetContent fragment;

	public RefreshRunnable2(final BottomSheetContent fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		final BottomSheetContent contentFragment = fragment;
		contentFragment.measureBottomOffset();
	}
}
