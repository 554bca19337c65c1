package app.ui.dialog;

/**
 * Runnable that calls D0 on the adapter's dialog with both flags false.
 */
public final class DismissDialogRunnable implements Runnable {
    public final DialogHost.PlaylistAdapter holder;

    public DismissDialogRunnable(DialogHost.PlaylistAdapter itemAdapter) {
        holder = itemAdapter;
    }

    @Override
    public void run() {
        // The dialog is read from dialogRef at run time, not when the runnable is built.
        holder.dialogRef.get().D0(false, false);
    }
}
