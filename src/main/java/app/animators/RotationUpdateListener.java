package app.animators;

import android.animation.ValueAnimator;

import com.peldero.frannyplayer.views.CircleProgressView;

/**
 * Sweeps the progress ring: the animated value (0 to 360) becomes the ring's angle.
 */
public final class RotationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final CircleProgressView view;

    public RotationUpdateListener(CircleProgressView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.angle = (Integer) animation.getAnimatedValue();
        view.invalidate();
    }
}
