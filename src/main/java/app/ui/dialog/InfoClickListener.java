/*
 * Opens an InfoDialog from an option dialog and then closes the option dialog.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.player.util.PlaybackUtils;

public final class InfoClickListener implements View.OnClickListener {

    public final OptionDialogFragment dialog;

    public InfoClickListener(OptionDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        final OptionDialogFragment frag = dialog;
        // The parent fragment manager is read before frag.dismiss() runs, so the new dialog is
        // added to the same manager that hosts the option dialog.
        FragmentManager manager = frag.getParentFragmentManager();

        InfoDialog d = new InfoDialog();
        Bundle b = new Bundle();
        // Argument "what" is 0 for this entry point, and InfoDialog reads it from its arguments.
        b.putInt("what", 0);
        d.setArguments(b);

        PlaybackUtils.replaceFragment(manager, "DialogInfo", d);
        frag.dismiss();
    }
}
