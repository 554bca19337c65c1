/*
 * Click listener that closes the theme screen by calling finish on its ThemeActivity, whatever
 * view was clicked.
 */
package app.ui.listeners;

import android.view.View;

import com.peldero.frannyplayer.activities.ThemeActivity;

public final class ThemeFinishClickListener implements View.OnClickListener {
    public final ThemeActivity activity;

    public ThemeFinishClickListener(ThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
