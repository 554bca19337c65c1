/*
 * Opens an InfoDialog on click. Each click builds a fresh dialog with a one-entry argument bundle
 * and hands it to PlaybackUtils.replaceFragment under a fixed tag.
 */
package app.ui.listeners;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.player.util.PlaybackUtils;
import app.ui.dialog.InfoDialog;

import com.peldero.frannyplayer.activities.SettingActivity;

public final class InfoDialogClickListener implements View.OnClickListener {
    public final SettingActivity activity;

    public InfoDialogClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        InfoDialog fragment = new InfoDialog();
        Bundle bundle = new Bundle();
        int which = 1;
        // The integer under "what" is the only argument passed, and this listener always sends 1.
        bundle.putInt("what", which);
        fragment.setArguments(bundle);
        // The tag is fixed, so every click goes through the same fragment tag in the manager.
        String tag = "DialogInfo";
        PlaybackUtils.replaceFragment(fragmentManager, tag, fragment);
    }
}
