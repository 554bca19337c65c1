/*
 * Empties the EditLyricDialog's editText when the view is clicked; if that field is null the click
 * does nothing.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.EditText;

public final class ClearTextClickListener implements View.OnClickListener {
    public final EditLyricDialog dialog;

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        EditLyricDialog editLyricDialog = this.dialog;
        EditText editText = editLyricDialog.editText;
        if(editText != null) {
            editText.setText("");
        }
    }

    public ClearTextClickListener(EditLyricDialog dialog) {
        this.dialog = dialog;
    }
}
