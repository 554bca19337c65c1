/*
 * Runnable wrapper that calls showScanResult on the media scan activity, so that call can be
 * scheduled like any other Runnable.
 */
package app.ui.listeners;

import com.peldero.frannyplayer.activities.MediaScanActivity;

public final class ScanStartRunnable implements Runnable {
    public final MediaScanActivity activity;

    public ScanStartRunnable(MediaScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MediaScanActivity activity = this.activity;
        activity.showScanResult();
    }
}
