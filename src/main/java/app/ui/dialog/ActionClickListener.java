package app.ui.dialog;

import android.view.View;

/**
 * Forwards any click on the view to the dialog's savePlaylist.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final NewPlaylistDialog dialog;

    public ActionClickListener(NewPlaylistDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        dialog.savePlaylist();
    }
}
