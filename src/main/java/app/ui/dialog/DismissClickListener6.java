package app.ui.dialog;

import android.view.View;

/**
 * An implementation of {@link View.OnClickListener} which dismisses the
 * playlist name dialog when clicked.
 */
public final class DismissClickListener6 implements View.OnClickListener {

    public final PlaylistNameDialog dialog;

    public DismissClickListener6(PlaylistNameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Nothing entered is saved; the dialog is just closed.
        dialog.dismiss();
    }
}
