/*
 * Ends the scan activity's result reveal. When the animation finishes, the scan is marked
 * completed, the result layout becomes fully opaque if it exists, and the orientation lock is
 * released.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.pm.ActivityInfo;

import com.peldero.frannyplayer.activities.MediaScanActivity;

public class ShowLayoutAnimatorListener extends AnimatorListenerAdapter {

    public final MediaScanActivity activity;

    public ShowLayoutAnimatorListener(MediaScanActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.scanCompleted = true;
        if (activity.resultLayout != null) {
            activity.resultLayout.setAlpha(1.0F);
        }
        // Resetting to SCREEN_ORIENTATION_UNSPECIFIED lets the system choose the orientation
        // again.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

}
