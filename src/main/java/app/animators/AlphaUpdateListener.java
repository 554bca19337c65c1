/*
 * Keeps the red, green and blue of the view's current text colour and swaps in only the alpha
 * channel on each animation frame, then redraws.
 */
package app.animators;

import android.animation.ValueAnimator;
import android.graphics.Color;

import com.peldero.frannyplayer.views.CircleProgressView;

/**
 * Fades the view's text out: the animated value (255 to 0) becomes the text colour's alpha.
 */
public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final CircleProgressView view;

    public AlphaUpdateListener(CircleProgressView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an animator built with int values; a float animator would make this line
        // throw ClassCastException.
        int alpha = (Integer) animation.getAnimatedValue();
        int color = view.getCurrentTextColor();
        view.setTextColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        view.invalidate();
    }
}
