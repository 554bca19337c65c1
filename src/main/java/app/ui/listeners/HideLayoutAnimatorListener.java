/*
 * Animator listener that makes the scan activity's start layout fully transparent when the
 * animation ends.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.peldero.frannyplayer.activities.MediaScanActivity;

public class HideLayoutAnimatorListener extends AnimatorListenerAdapter {

    public final MediaScanActivity activity;

    public HideLayoutAnimatorListener(MediaScanActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // startLayout may still be null. In that case only the superclass callback runs and the
        // alpha stays as it was.
        if (activity.startLayout != null) {
            activity.startLayout.setAlpha(0.0F);
        }
    }

}
