package app.favorite;

import android.view.View;

import app.player.util.PlaybackUtils;
import app.ui.dialog.OptionDialogFragment;

public final class SettingsClickListener implements View.OnClickListener {
    public final SettingsScreen screen;

    public SettingsClickListener(SettingsScreen screenRef) {
        this.screen = screenRef;
    }

    @Override
    public final void onClick(View view) {
        int mode = SettingsScreen.mode;
        // the dialog type follows the screen's current mode
        OptionDialogFragment dialog = OptionDialogFragment.newInstance(mode == 0 ? 30 : mode == 1 ? 31 : 32, new SettingsDialogCallback(screen));
        PlaybackUtils.showDialog(screen.w(), "dialog_setting", dialog);
    }
}
