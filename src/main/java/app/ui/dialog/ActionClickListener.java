package app.ui.dialog;

import android.view.View;

/**
 * Forwards any click on the view to the fragment's onActionClick.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final ListFragment dialog;

    public ActionClickListener(ListFragment dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        dialog.onActionClick();
    }
}
