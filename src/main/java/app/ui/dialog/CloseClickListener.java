package app.ui.dialog;

import android.view.View;

/**
 * Click listener that calls dismiss() on its MenuDialog.
 */
public final class CloseClickListener implements View.OnClickListener {
    public final MenuDialog dialog;

    public CloseClickListener(MenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
