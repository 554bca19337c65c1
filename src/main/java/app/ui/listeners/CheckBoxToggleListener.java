/*
 * Click listener that inverts the checked state of the checkbox given at construction, whichever
 * view it is attached to.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.AppCompatCheckBox;

public final class CheckBoxToggleListener implements View.OnClickListener {
    public final AppCompatCheckBox checkBox;

    public CheckBoxToggleListener(AppCompatCheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View v) {
        CheckBox checkBox = this.checkBox;
        boolean currentState = checkBox.isChecked();
        // If a change listener is set on the box, setChecked notifies it when the state changes,
        // the same as a direct tap does.
        checkBox.setChecked(!currentState);
    }
}
