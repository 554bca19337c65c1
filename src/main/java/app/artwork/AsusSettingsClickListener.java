/*
 * Handles a dialog button click by asking the helper to open one fixed activity of another
 * package, then closes the dialog. A failed launch is only logged, so the dialog is dismissed
 * whether or not that screen opened.
 */
package app.artwork;

import android.content.Context;
import android.content.DialogInterface;

public final class AsusSettingsClickListener implements DialogInterface.OnClickListener {
    public final AutoStartHelper helper;
    public final Context context;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AutoStartHelper autoStartHelper = helper;
        Context ctx = context;
        try {
            autoStartHelper.startComponent(ctx, "com.asus.mobilemanager",
                    "com.asus.mobilemanager.powersaver.PowerSaverSettings");
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }
    public AsusSettingsClickListener(AutoStartHelper helper_, Context context_) {
        this.helper = helper_;
        this.context = context_;
    }
}
