/*
 * Opens one fixed activity of another package through the helper when the dialog button is
 * pressed. If the launch fails, the error is logged and not passed on. The dialog is closed in
 * both cases, so the user is never left on the prompt.
 */
package app.artwork;

import android.content.Context;
import android.content.DialogInterface;

public final class EvenwellSettingsClickListener implements DialogInterface.OnClickListener {
    public final AutoStartHelper helper;
    public final Context context;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AutoStartHelper autoStartHelper = helper;
        Context ctx = context;
        try {
            autoStartHelper.startComponent(ctx, "com.evenwell.powersaving.g3",
                    "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }
    public EvenwellSettingsClickListener(AutoStartHelper helper_, Context context_) {
        this.helper = helper_;
        this.context = context_;
    }
}
