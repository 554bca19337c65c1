package app.animators;

import android.animation.ValueAnimator;

import com.peldero.frannyplayer.views.CircleProgressView;

/**
 * Draws the first leg of the check mark: the animated value (0 to 1) becomes tickX.
 */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final CircleProgressView view;

    public ProgressUpdateListener(CircleProgressView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.tickX = (Float) animation.getAnimatedValue();
        view.invalidate();
    }
}
