/*
 * Opens the option dialog for a DuplicateFragment under the tag "dialog_setting", with a
 * PlaybackStateListener bound to that screen. The dialog type is 30 for savedState 0, 31 for 1 and
 * 32 for any other value.
 */
package app.favorite;

import android.view.View;

import app.player.util.PlaybackUtils;
import app.ui.dialog.OptionDialogFragment;

public final class SettingsClickListener implements View.OnClickListener {
    public final DuplicateFragment screen;

    public SettingsClickListener(DuplicateFragment screenRef) {
        this.screen = screenRef;
    }

    @Override
    public final void onClick(View view) {
        // savedState is static, so every DuplicateFragment shares one mode.
        int mode = DuplicateFragment.savedState;
        // the dialog type follows the screen's current mode
        OptionDialogFragment dialog = OptionDialogFragment.newInstance(mode == 0 ? 30 : mode == 1 ? 31 : 32, new PlaybackStateListener(screen));
        PlaybackUtils.replaceFragment(screen.getParentFragmentManager(), "dialog_setting", dialog);
    }
}
