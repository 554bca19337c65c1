package app.ui.dialog;

/**
 * Runnable that calls D0 on its AddToPlaylistDialog2 with both flags false.
 */
public final class DismissRunnable implements Runnable {
    public final AddToPlaylistDialog2 dialog;

    public DismissRunnable(AddToPlaylistDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.D0(false, false);
    }
}
