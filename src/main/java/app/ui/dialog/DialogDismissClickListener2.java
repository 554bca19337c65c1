package app.ui.dialog;

import android.view.View;

/**
 * Click listener that calls dismiss() on its EditTagDialog.
 */
public final class DialogDismissClickListener2 implements View.OnClickListener {
    public final EditTagDialog dialog;

    public DialogDismissClickListener2(EditTagDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
