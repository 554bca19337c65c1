package app.ui.listeners;

import com.peldero.frannyplayer.activities.MediaScanActivity;
import com.peldero.frannyplayer.views.CircleProgressView;

/**
 * Holds the scan activity for CircleProgressView completion, and enables the scan result when
 * the progress animation ends.
 */
public final class CircleProgressListener implements CircleProgressView.OnCompleteListener {
    public final MediaScanActivity activity;

    public CircleProgressListener(MediaScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        // The progress animation has ended: showScanResult may now show the result.
        activity.scanEnabled = true;
    }
}
