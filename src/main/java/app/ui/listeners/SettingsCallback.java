/*
 * On click, unless it is a rapid click, builds a support email with device info and the app
 * version. For every app that answers a mailto link, it makes a copy of a send intent pinned to
 * that package. The first copy becomes the chooser target and the rest are extra choices. With no
 * such app the chooser wraps the plain send intent, and a failed launch posts a toast.
 */
package app.ui.listeners;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.view.View;

import app.event.UiEvent;
import app.artwork.AppUtils;
import app.common.PrefsWriter;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.SettingActivity;

import java.util.List;
import java.util.Stack;

/**
 * Click listener that opens an e-mail chooser for contacting support.
 */
public final class SettingsCallback implements View.OnClickListener {

    public final SettingActivity activity;

    /**
     * Creates the listener for the given activity.
     *
     * @param fragment {@link SettingActivity}
     */
    public SettingsCallback(final SettingActivity fragment) {
        activity = fragment;
    }

    @Override
    public final void onClick(final View v) {
        SettingActivity a = activity;
        if (!AppUtils.isRapidClick()) {
            // The body lists manufacturer, model, SDK level and app version, followed by the
            // localized contact text and two blank lines.
            String emailBody = PrefsWriter.builderOf("[Device Info]\nManufacturer : ")
                    .append(Build.MANUFACTURER).append("\nModel : ").append(Build.MODEL)
                    .append("\nSDK Version : ").append(Build.VERSION.SDK_INT)
                    .append("\n").append(a.getAppVersion()).append("\n\n")
                    .append(a.getString(R.string.settings_about_contact_body))
                    .append("\n\n")
                    .toString();

            final Intent email = new Intent(Intent.ACTION_SEND);
            // The wildcard type alone would match any share target; the mailto query below narrows
            // the choices.
            email.setType("*/*");
            email.putExtra(Intent.EXTRA_EMAIL  , new String[]{"contact@mailhost.example"});
            email.putExtra(Intent.EXTRA_SUBJECT, a.getString(R.string.settings_about_contact_subject));
            email.putExtra(Intent.EXTRA_TEXT   , emailBody);

            // Offers the send intent only to apps that also handle mailto links
            final Uri uri = Uri.fromParts("mailto", "contact@mailhost.example", null);
            final Intent emailOnly = new Intent(Intent.ACTION_SENDTO, uri);

            // Used as a list: add appends and remove(0) takes the first added, so the order
            // follows the package manager's results.
            final Stack<Intent> emailIntents = new Stack<>();
            final List<ResolveInfo> resInfo = a.getPackageManager()
                    .queryIntentActivities(emailOnly, 0);
            for (ResolveInfo info : resInfo) {
                // The copy constructor gives each package its own intent; calling setPackage on
                // the shared one would leave only the last package.
                Intent intent = new Intent(email);
                intent.setPackage(info.activityInfo.packageName);
                emailIntents.add(intent);
            }

            final Intent chooser;
            if (!emailIntents.isEmpty()) {
                // With matching apps A, B and C, A is the chooser target and B and C are passed as
                // initial intents.
                chooser = Intent.createChooser(emailIntents.remove(0), "Send via email");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        emailIntents.toArray(new Parcelable[0]));
            } else {
                // No app handles mailto, so any send handler can receive the email.
                chooser = Intent.createChooser(email, "Send via email");
            }

            // Any exception from the launch, such as no activity found, becomes a toast instead of
            // a crash.
            try {
                a.startActivity(chooser);
            } catch (Exception e) {
                UiEvent.showToast("Email not supported");
            }
        }
    }
}
