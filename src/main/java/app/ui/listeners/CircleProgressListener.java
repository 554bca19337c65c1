package app.ui.listeners;

import com.peldero.frannyplayer.activities.MediaScanActivity;
import com.peldero.frannyplayer.views.CircleProgressView;

/**
 * Holds the scan activity for CircleProgressView completion. This class declares no methods of its
 * own.
 */
public final class CircleProgressListener implements CircleProgressView.OnCompleteListener {
    public final MediaScanActivity activity;

    public CircleProgressListener(MediaScanActivity activity) {
        this.activity = activity;
    }
}
