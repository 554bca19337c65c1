package app.ui.dialog;

/**
 * Click listener bound to one EditLyricDialog. Every click makes the same dismiss() call on
 * it.
 */
public final class CloseClickListener2 implements android.view.View.OnClickListener {

    public final EditLyricDialog host;

    public CloseClickListener2(EditLyricDialog host) {
        this.host = host;
    }

    @Override
    public final void onClick(android.view.View v) {
        host.dismiss();
    }
}
