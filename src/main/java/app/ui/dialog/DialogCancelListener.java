/*
 * Click handler for a DeleteConfirmDialog button; the dialog's listener is read at click time, so
 * a callback set after construction still runs, and dismissal happens even when none is set.
 */
package app.ui.dialog;

import android.view.View;

/**
 * Calls the optional confirm callback first, then dismiss().
 */
public final class DialogCancelListener implements View.OnClickListener {
    public final DeleteConfirmDialog dialog;

    public DialogCancelListener(DeleteConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        DeleteConfirmDialog dialog = this.dialog;
        DeleteConfirmDialog.ConfirmCallback listener = dialog.listener;
        if (listener != null) {
            listener.onConfirm();
        }

        dialog.dismiss();
    }
}
