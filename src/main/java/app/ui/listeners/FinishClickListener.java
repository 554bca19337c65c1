/*
 * Click listener that closes the media scan activity by calling finish on it.
 */
package app.ui.listeners;

import android.view.View;

import com.peldero.frannyplayer.activities.MediaScanActivity;

public final class FinishClickListener implements View.OnClickListener {
    public final MediaScanActivity activity;

    public FinishClickListener(MediaScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
