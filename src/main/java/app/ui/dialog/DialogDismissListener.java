package app.ui.dialog;

import android.view.View;

/**
 * Calls D0(false, false) only; unlike DialogCancelListener, no dismiss listener runs.
 */
public final class DialogDismissListener implements View.OnClickListener {
    public final DismissibleDialog dialog;

    public DialogDismissListener(DismissibleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.D0(false, false);
    }
}
