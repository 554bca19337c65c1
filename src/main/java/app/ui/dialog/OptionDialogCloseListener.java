package app.ui.dialog;

/**
 * Attached to the cancel button. Each click calls dismiss() on the owning dialog.
 */
public final class OptionDialogCloseListener implements android.view.View.OnClickListener {

    public final OptionDialogFragment host;

    public OptionDialogCloseListener(OptionDialogFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(android.view.View v) {
        host.dismiss();
    }
}
