/*
 * Forwards a click to the playlist name dialog's confirmName, the dialog's confirm step.
 */
package app.ui.dialog;

import android.view.View;

public final class ActionClickListener3 implements View.OnClickListener {

    public final PlaylistNameDialog dialog;

    public ActionClickListener3(PlaylistNameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.confirmName();
    }
}
