package app.ui.dialog;

import android.view.View;

/**
 * Cancel button of SelectionDialog. Closes it without reading the checkbox or changing settings.
 */
public final class DismissClickListener5 implements View.OnClickListener {
    private final SelectionDialog dialog;

    public DismissClickListener5(SelectionDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
