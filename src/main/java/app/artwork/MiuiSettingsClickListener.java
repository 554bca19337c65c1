/*
 * Dialog button handler that asks the helper to start one explicit activity in another package. If
 * starting it fails, the exception is logged and swallowed. The dialog is closed afterwards in
 * either case.
 */
package app.artwork;

import android.content.Context;
import android.content.DialogInterface;

public final class MiuiSettingsClickListener implements DialogInterface.OnClickListener {
    public final AutoStartHelper helper;
    public final Context context;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AutoStartHelper autoStartHelper = helper;
        Context ctx = context;
        try {
            autoStartHelper.startComponent(ctx, "com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }
    public MiuiSettingsClickListener(AutoStartHelper helper_, Context context_) {
        this.helper = helper_;
        this.context = context_;
    }
}
