/*
 * Sends the user to the app's store details page with a view intent. The intent URL is a fixed
 * store prefix followed by this app's package name.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.event.UiEvent;

import com.peldero.frannyplayer.activities.SettingActivity;

public final class RateAppClickListener implements View.OnClickListener {
    public final SettingActivity activity;

    public RateAppClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SettingActivity activity = this.activity;
        String baseUrl = "http://play.google.com/store/apps/details?id=";
        // The id value is the running package name, so each application id links to its own
        // listing.
        Uri url = Uri.parse(baseUrl + activity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        // Any launch failure, such as no app handling the store URL, shows a toast instead of
        // crashing.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            String message = "unable to find market app";
            UiEvent.showToast(message);
        }
    }
}
