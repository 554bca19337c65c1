/*
 * Sets each non-null view in its array back to full opacity once the animator it listens to has
 * ended.
 */
package app.artwork;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class AlphaResetListener extends AnimatorListenerAdapter {
    public final View[] views;
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        View[] targets = views;
        for (View view : targets) {
            // Null slots are skipped, but a null array throws as soon as the loop starts.
            if (view != null) {
                view.setAlpha(1f);
            }
        }
    }

    public AlphaResetListener(View[] views_) {
        this.views = views_;
    }
}
