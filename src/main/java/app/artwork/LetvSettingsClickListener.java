/*
 * Opens one fixed activity of another package through the helper when the dialog button is
 * clicked. A launch exception is only printed and not rethrown. The dialog is then dismissed, so
 * the prompt closes even if the screen never appeared.
 */
package app.artwork;

import android.content.Context;
import android.content.DialogInterface;

public final class LetvSettingsClickListener implements DialogInterface.OnClickListener {
    public final AutoStartHelper helper;
    public final Context context;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AutoStartHelper autoStartHelper = helper;
        Context ctx = context;
        try {
            autoStartHelper.startComponent(ctx, "com.letv.android.letvsafe",
                    "com.letv.android.letvsafe.AutobootManageActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }
    public LetvSettingsClickListener(AutoStartHelper helper_, Context context_) {
        this.helper = helper_;
        this.context = context_;
    }
}
