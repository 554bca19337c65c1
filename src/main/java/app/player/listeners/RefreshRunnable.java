package app.player.listeners;

/**
 * Runnable that updates the minimum height of the lyrics of the {@link BottomSheetContent}.
 *
 */
public final class RefreshRunnable implements Runnable {

    /**
     * The host is kept until this runnable is discarded.
     */
    public final BottomSheetContent host;

    /**
     * Creates the runnable for the given host.
     *
     * @param f {@link BottomSheetContent}
     */
    public RefreshRunnable(final BottomSheetContent f) {
        host = f;
    }

    @Override
    public final void run() {
        host.updateLyricMinHeight();
    }
}
