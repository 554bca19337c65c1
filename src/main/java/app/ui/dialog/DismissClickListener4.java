package app.ui.dialog;

import android.view.View;

/**
 * Cancel button of AddToPlaylistDialog2; it calls dismiss() and does nothing else.
 */
public final class DismissClickListener4 implements View.OnClickListener {
    public final AddToPlaylistDialog2 dialog;

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        this.dialog.dismiss();
    }

    public DismissClickListener4(AddToPlaylistDialog2 dialog) {
        this.dialog = dialog;
    }
}
