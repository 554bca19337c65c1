package app.animators;

import android.animation.ValueAnimator;

import com.peldero.frannyplayer.views.CircleProgressView;

/**
 * Pulses the ring: the animated value (1 to 0.7 to 1) becomes the drawing scale.
 */
public final class PulseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final CircleProgressView view;

    public PulseUpdateListener(CircleProgressView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.scale = (Float) animation.getAnimatedValue();
        view.invalidate();
    }
}
