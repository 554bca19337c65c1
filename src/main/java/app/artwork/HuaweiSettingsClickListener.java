/*
 * Dialog button handler that starts a single explicit activity in another package through the
 * helper. Any exception from the launch is caught and logged here. The dialog is then dismissed
 * whether or not the activity actually opened.
 */
package app.artwork;

import android.content.Context;
import android.content.DialogInterface;

public final class HuaweiSettingsClickListener implements DialogInterface.OnClickListener {
    public final AutoStartHelper helper;
    public final Context context;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AutoStartHelper autoStartHelper = helper;
        Context ctx = context;
        try {
            autoStartHelper.startComponent(ctx, "com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }
    public HuaweiSettingsClickListener(AutoStartHelper helper_, Context context_) {
        this.helper = helper_;
        this.context = context_;
    }
}
