package app.ui.dialog;

/**
 * Runnable that calls dismiss() on the adapter's dialog.
 */
public final class DismissDialogRunnable implements Runnable {
    public final AddToPlaylistDialog.PlaylistAdapter holder;

    public DismissDialogRunnable(AddToPlaylistDialog.PlaylistAdapter itemAdapter) {
        holder = itemAdapter;
    }

    @Override
    public void run() {
        // The dialog is read from fragmentRef at run time, not when the runnable is built.
        holder.fragmentRef.get().dismiss();
    }
}
