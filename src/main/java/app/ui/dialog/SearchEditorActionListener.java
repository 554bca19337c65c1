/*
 * Creates a playlist from the dialog's name field when the keyboard sends Done or Enter. Key-up
 * events are consumed without acting, so one Enter press creates the playlist only once. Other
 * actions return false and get the default handling.
 */
package app.ui.dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final AddToPlaylistDialog owner;

    public SearchEditorActionListener(AddToPlaylistDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            if(event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            // If the adapter or the name field is not ready, the action is still consumed but
            // nothing is created.
            if(owner.adapter != null && owner.nameInput != null) {
                String newPlaylistName = owner.nameInput.getText().toString().trim();
                AddToPlaylistDialog.PlaylistAdapter.createPlaylist(owner.adapter, newPlaylistName);
            }
            return true;
        }
        return false;
    }
}
