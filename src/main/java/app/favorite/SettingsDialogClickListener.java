/*
 * Only while the equalizer is enabled, opens an option dialog of type 20 tagged SettingDialog on
 * the equalizer fragment's parent manager, with ModeSelectListener handling the choice; otherwise
 * the click does nothing.
 */
package app.favorite;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.player.util.PlaybackUtils;
import app.ui.dialog.OptionDialogFragment;

public final class SettingsDialogClickListener implements View.OnClickListener {
    public final EqualizerFragment fragment;

    public SettingsDialogClickListener(EqualizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        final Fragment host = this.fragment;
        if (EqualizerFragment.equalizerEnabled) {
            OptionDialogFragment dialog = OptionDialogFragment.newInstance(20, ModeSelectListener.INSTANCE);
            PlaybackUtils.replaceFragment(host.getParentFragmentManager(), "SettingDialog", dialog);
        }
    }
}
