package app.ui.dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.Objects;

public final class EditorActionHandler2 implements TextView.OnEditorActionListener{
    public final PlaylistNameDialog panel;

    public EditorActionHandler2(PlaylistNameDialog playlistNameDialog) {
        this.panel = playlistNameDialog;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Throws if the handler was built without a dialog.
        Objects.requireNonNull(panel);
        // IME_NULL is what a hardware Enter sends. Both confirm the name and consume the event.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            // A hardware Enter reports the action on key down and again on key up; only the down
            // counts.
            if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            panel.confirmName();
            return true;
        }
        return false;
    }
}
