package app.animators;

import android.animation.ValueAnimator;

import com.peldero.frannyplayer.views.CircleProgressView;

/**
 * Draws the second leg of the check mark: the animated value (0 to 1) becomes tickY.
 */
public final class ThresholdUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final CircleProgressView view;

    public ThresholdUpdateListener(CircleProgressView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.tickY = (Float) animation.getAnimatedValue();
        view.invalidate();
    }
}
