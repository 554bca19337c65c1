/*
 * Relays each frame of a ValueAnimator to EqualizerFragment.onFadeAnimationUpdate. It passes along
 * the animator and the fragment, views and maximum alpha fixed at construction, so the handler can
 * read the animator's current value.
 */
package app.favorite;

import android.animation.ValueAnimator;
import android.view.View;

public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final EqualizerFragment fragment;
    public final View[] views;
    public final float maxAlpha;

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        EqualizerFragment.onFadeAnimationUpdate(this.fragment, this.views, this.maxAlpha, valueAnimator);
    }

    public AlphaUpdateListener(EqualizerFragment fragment, View[] views, float maxAlpha) {
        this.fragment = fragment;
        this.views = views;
        this.maxAlpha = maxAlpha;
    }
}
