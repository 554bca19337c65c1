/*
 * Handles a click that hands audio effects over to the device's system equalizer panel, and acts
 * only when the dialog's activity is a MainActivity. It first checks that some app can resolve the
 * audio effect control panel intent; if none can, it shows a toast and stops. Otherwise it may
 * store an equalizer type, turns off the app's own effects, opens the equalizer through
 * MainActivity and dismisses the dialog.
 */
package app.ui.dialog;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import app.artwork.AppUtils;
import app.artwork.SettingsPrefs;
import app.event.UiEvent;
import app.favorite.EqualizerFragment;

import com.peldero.frannyplayer.activities.MainActivity;

public final class EqualizerClickListener implements View.OnClickListener {
    public final SelectionDialog dialog;

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        SelectionDialog selectionDialog = this.dialog;
        if(selectionDialog.getActivity() instanceof MainActivity) {
            Intent intent = new Intent();
            intent.setAction("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
            if(!AppUtils.canResolveIntent(intent, selectionDialog.getActivity().getPackageManager())) {
                UiEvent.showToast("Device EQ not found.");
                return;
            }
            // The type value 2 is stored only when sleepCheckBox exists and is checked, and it is
            // stored before openEqualizer() runs.
            CheckBox checkBox = selectionDialog.sleepCheckBox;
            if(checkBox != null && checkBox.isChecked()) {
                SettingsPrefs.setEqualizerType(2);
            }
            EqualizerFragment.setEffectsEnabled(false);
            ((MainActivity)selectionDialog.getActivity()).openEqualizer();
            selectionDialog.dismiss();
        }
    }

    public EqualizerClickListener(SelectionDialog dialog) {
        this.dialog = dialog;
    }
}
