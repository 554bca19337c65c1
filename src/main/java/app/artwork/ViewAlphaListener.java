/*
 * Sets the current animated value as the alpha of every non-null view in its array, on each frame
 * of the animator.
 */
package app.artwork;

import android.animation.ValueAnimator;
import android.view.View;

public final class ViewAlphaListener implements ValueAnimator.AnimatorUpdateListener {
    public final View[] views;
    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
        View[] target = views;
        // The animator must produce Float values, for example from ValueAnimator.ofFloat. Any
        // other type throws a ClassCastException here.
        float value = (Float) animation.getAnimatedValue();
        for (View view : target) {
            if (view != null) {
                view.setAlpha(value);
            }
        }
    }
    public ViewAlphaListener(View[] views_) {
        this.views = views_;
    }
}
