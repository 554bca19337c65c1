/*
 * Sends the trimmed text of the dialog's name input to PlaylistAdapter.createPlaylist, doing
 * nothing once the adapter or input has been nulled.
 */
package app.ui.dialog;

import android.view.View;

// Click listener for save button
public final class SaveNameClickListener implements View.OnClickListener {
    public final AddToPlaylistDialog dialog;
    public SaveNameClickListener(AddToPlaylistDialog dialog) { this.dialog = dialog; }
    @Override
    public final void onClick(final View view) {
        // Trimming turns a whitespace-only name into an empty one, which createPlaylist answers
        // with the hint toast.
        if (dialog.adapter != null && dialog.nameInput != null)
            AddToPlaylistDialog.PlaylistAdapter.createPlaylist(dialog.adapter, dialog.nameInput.getText().toString().trim());
    }
}
