package app.ui.dialog;

import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Objects;

public final class EditorActionHandler2 implements TextView.OnEditorActionListener{
    public final PlaylistNameDialog panel;

    public EditorActionHandler2(PlaylistNameDialog playlistNameDialog) {
        this.panel = playlistNameDialog;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        PlaylistNameDialog playlistNameDialog = this.panel;
        // Throws if the handler was built without a dialog.
        Objects.requireNonNull(playlistNameDialog);
        boolean z = false;
        // 6 is IME_ACTION_DONE and 0 is IME_NULL, which a hardware Enter sends. Both confirm the
        // name and consume the event.
        if (i == 6 || i == 0) {
            // A hardware Enter reports the action on key down and again on key up; only the down
            // counts.
            if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            playlistNameDialog.confirmName();
            return true;
        }
        return z;
    }
}
