/*
 * Expands the name input of an AddToPlaylistDialog. On the first click it shows the input row,
 * records inputVisible on the dialog and focuses the name field, then after 500 ms hands the
 * clicked view to HideViewRunnable.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.LinearLayout;

// Click listener for create new playlist button
public final class NewPlaylistClickListener implements View.OnClickListener {
    public final AddToPlaylistDialog dialog;
    public final LinearLayout inputLayout;
    public NewPlaylistClickListener(AddToPlaylistDialog dialog, LinearLayout inputLayout) {
        this.dialog = dialog;
        this.inputLayout = inputLayout;
    }
    @Override
    public final void onClick(final View view) {
        // Later clicks do nothing while the input is shown, and no click works when no layout was
        // given.
        if (!dialog.inputVisible && inputLayout != null) {
            inputLayout.setVisibility(View.VISIBLE);
            dialog.inputVisible = true;
            if (dialog.nameInput != null) dialog.nameInput.requestFocus();
            view.postDelayed(new HideViewRunnable(dialog, view), 500);
        }
    }
}
