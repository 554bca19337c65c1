/*
 * Opens the option dialog for one settings entry. The option id fixed at construction picks what
 * the dialog shows. Each click creates a new SettingChangeListener bound to the activity and
 * passes it to the dialog.
 */
package app.ui.listeners;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.player.util.PlaybackUtils;
import app.ui.dialog.OptionDialogFragment;

import com.peldero.frannyplayer.activities.SettingActivity;

public final class SettingClickListener implements View.OnClickListener {
    public final SettingActivity activity;
    public final int optionId;

    public SettingClickListener(SettingActivity activity, int optionId) {
        this.activity = activity;
        this.optionId = optionId;
    }

    @Override
    public final void onClick(View v) {
        SettingActivity activity = this.activity;
        int optionId = this.optionId;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        String tag = "settings";
        SettingChangeListener listener = new SettingChangeListener(activity);
        OptionDialogFragment fragment = OptionDialogFragment.newInstance(optionId, listener);
        // The dialog is shown under the shared "settings" tag through
        // PlaybackUtils.replaceFragment.
        PlaybackUtils.replaceFragment(fragmentManager, tag, fragment);
    }
}
