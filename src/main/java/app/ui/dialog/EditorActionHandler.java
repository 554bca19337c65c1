package app.ui.dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Confirms the new playlist name from the keyboard. IME_NULL also covers a hardware Enter key.
 */
public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final NewPlaylistDialog target;

    public EditorActionHandler(NewPlaylistDialog target) {
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_NULL) {
            // Returning false leaves other actions to default handling; true below consumes the
            // action.
            return false;
        }
        // A hardware Enter reports the action on key down and again on key up; only the down counts.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        target.savePlaylist();
        return true;
    }
}
