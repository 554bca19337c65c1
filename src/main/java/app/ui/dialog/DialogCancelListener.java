package app.ui.dialog;

import android.view.View;

/**
 * Calls the optional dismiss listener first, then D0(false, false).
 */
public final class DialogCancelListener implements View.OnClickListener {
    public final DismissibleDialog dialog;

    public DialogCancelListener(DismissibleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        DismissibleDialog dialog = this.dialog;
        DismissibleDialog.OnDismissListener listener = dialog.dismissListener;
        if (listener != null) {
            listener.onDismiss();
        }

        dialog.D0(false, false);
    }
}
