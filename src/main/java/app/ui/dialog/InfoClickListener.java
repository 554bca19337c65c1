package app.ui.dialog;

import android.os.Bundle;
import android.view.View;

/**
 * Opens an InfoDialog with what set to 0 under the tag DialogInfo. The option dialog is closed
 * afterwards.
 */
public final class InfoClickListener implements View.OnClickListener {

    public final OptionDialogFragment dialog;

    public InfoClickListener(OptionDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        final OptionDialogFragment frag = dialog;
        b.l.c.c0 manager = frag.w();

        InfoDialog d = new InfoDialog();
        Bundle b = new Bundle();
        b.putInt("what", 0);
        d.v0(b);

        b.r.a_2.s(manager, "DialogInfo", d);
        frag.D0(false, false);
    }
}
