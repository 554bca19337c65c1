package app.ui.dialog;

/**
 * Runnable that calls dismiss() on its AddToPlaylistDialog2.
 */
public final class DismissRunnable implements Runnable {
    public final AddToPlaylistDialog2 dialog;

    public DismissRunnable(AddToPlaylistDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
