package app.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.peldero.frannyplayer.views.CircleProgressView;

/**
 * Ends the scan animation: the view's complete listener is told, so that the scan screen may show
 * its result.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final CircleProgressView view;

    public AnimatorEndListener(CircleProgressView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (view.completeListener != null) {
            view.completeListener.onComplete();
        }
    }
}
