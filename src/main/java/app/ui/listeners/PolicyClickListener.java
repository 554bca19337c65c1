/*
 * Opens the policy page by sending an ACTION_VIEW intent for the URL held in a string resource. If
 * the launch fails, a toast is shown instead.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.event.UiEvent;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.SettingActivity;

public final class PolicyClickListener implements View.OnClickListener {
    public final SettingActivity activity;

    public PolicyClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Activity activity = this.activity;
        String policyUrl = activity.getString(R.string.settings_about_policy_url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(policyUrl));
        // startActivity throws ActivityNotFoundException when no app can handle the intent. Any
        // exception here becomes a short message rather than a crash.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            UiEvent.showToast("unable to launch open browser.");
        }
    }
}
