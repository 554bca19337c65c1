/*
 * Shows or hides the soft keyboard through AppUtils for the playlist name dialog's activity, then
 * puts focus in the dialog's name field if that field exists.
 */
package app.ui.dialog;

import android.widget.EditText;

public final class FocusSearchRunnable implements Runnable {

    public final PlaylistNameDialog dialog;

    public FocusSearchRunnable(PlaylistNameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {

        final PlaylistNameDialog pnDialog = dialog;

        app.artwork.AppUtils
                .toggleKeyboard(pnDialog.getActivity());

        final EditText e = pnDialog.editText;
        // The edit text can be null when the dialog has no view, so focus is requested only when
        // it exists.
        if(e != null) {
            e.requestFocus();
        }
    }
}
