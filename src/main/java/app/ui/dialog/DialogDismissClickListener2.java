package app.ui.dialog;

import android.view.View;

/**
 * Click listener that calls D0 on its EditTagDialog with both flags false.
 */
public final class DialogDismissClickListener2 implements View.OnClickListener {
    public final EditTagDialog dialog;

    public DialogDismissClickListener2(EditTagDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.D0(false, false);
    }
}
