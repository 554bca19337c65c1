/*
 * Helpers for sending the user to another app's settings screen. They show a prompt that cannot be
 * cancelled and whose one button runs the caller's listener, check whether a package is installed,
 * and start an activity by its explicit package and class name.
 */
package app.artwork;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import androidx.appcompat.app.AlertDialog;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;

public class AutoStartHelper {
    public final void showAutoStartDialog(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String title = MyApp.getResourceString(R.string.alert_dialog_auto_start_title);
        builder.setTitle(title);
        String message = MyApp.getResourceString(R.string.alert_dialog_auto_start_msg);
        builder.setMessage(message);
        String buttonText = MyApp.getResourceString(R.string.alert_dialog_auto_start_button);
        builder.setPositiveButton(buttonText, listener);
        Dialog dialog = builder.create();
        dialog.show();
        // Called after show, so back presses and outside touches cannot close the prompt and the
        // button is the only way out.
        dialog.setCancelable(false);
    }
    public final Boolean isPackageInstalled(Context context, String packageName) {
        // Scans every installed application without extra flags and stops at the first exact
        // package name match.
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (info.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
    public final void startComponent(Context context, String packageName, String className) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, className));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after logging so that callers can try another component or give up.
            throw e;
        }
    }

}
