/*
 * As a dialog button handler it launches the first of three settings activities whose start does
 * not throw, then dismisses the dialog whether or not a launch succeeded.
 */
package app.player.core.utils;

import android.content.Context;
import android.content.DialogInterface;

import app.artwork.AutoStartHelper;

/**
 * Opens the vivo background start-up settings screen, trying three package and activity pairs in
 * turn until one starts.
 */
public final class VivoSettingsClickListener implements DialogInterface.OnClickListener {
    public final AutoStartHelper helper;
    public final Context context;

    public VivoSettingsClickListener(AutoStartHelper helper_, Context context_) {
        this.helper = helper_;
        this.context = context_;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AutoStartHelper autoStartHelper = helper;
        Context ctx = context;
        // The nesting sets the order of preference: each later package and activity pair is tried
        // only if the one before it threw, and the first pair that starts ends the chain.
        try {
            autoStartHelper.startComponent(ctx, "com.iqoo.secure",
                    "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                autoStartHelper.startComponent(ctx, "com.iqoo.secure",
                        "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
            } catch (Exception e1) {
                e1.printStackTrace();
                try {
                    autoStartHelper.startComponent(ctx, "com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
                } catch (Exception e2) {
                    // If all three fail, the exceptions are only printed and the user gets no
                    // message.
                    e2.printStackTrace();
                }
            }
        }
        // Dismissal sits outside every try, so it runs after any outcome.
        dialog.dismiss();
    }
}
