package app.ui.dialog;

import android.view.View;

/**
 * Calls dismiss() only; unlike DialogCancelListener, no confirm callback runs.
 */
public final class DialogDismissListener implements View.OnClickListener {
    public final DeleteConfirmDialog dialog;

    public DialogDismissListener(DeleteConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
