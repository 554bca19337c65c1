/*
 * Dialog button handler that tries up to three explicit activities in turn and stops at the first
 * launch that does not throw. Each failure is logged before the next name is tried, and the
 * helper's rethrow is what moves control down the chain.
 */
package app.artwork;

import android.content.Context;
import android.content.DialogInterface;

public final class OppoSettingsClickListener implements DialogInterface.OnClickListener {
    public final AutoStartHelper helper;
    public final Context context;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AutoStartHelper autoStartHelper = helper;
        Context ctx = context;
        // Try the known component names one after the other
        try {
            // First choice. If startActivity succeeds here, neither fallback is tried.
            autoStartHelper.startComponent(ctx, "com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Second choice, reached only when the first launch threw.
                autoStartHelper.startComponent(ctx,
                        "com.oppo.safe",
                        "com.oppo.safe.permission.startup.StartupAppListActivity");
            } catch (Exception e1) {
                e1.printStackTrace();
                try {
                    // Last choice. If this launch also throws, the exception is only logged and no
                    // screen opens.
                    autoStartHelper.startComponent(ctx,
                            "com.coloros.safecenter",
                            "com.coloros.safecenter.startupapp.StartupAppListActivity");
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        // Runs after the whole chain, so the dialog closes even when all three launches failed.
        dialog.dismiss();
    }
    public OppoSettingsClickListener(AutoStartHelper helper_, Context context_) {
        this.helper = helper_;
        this.context = context_;
    }
}
