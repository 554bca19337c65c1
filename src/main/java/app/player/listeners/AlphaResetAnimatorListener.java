package app.player.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Functional implementation of {@link android.animation.Animator.AnimatorListener}
 * to restore the alpha of the title and artist texts.
 *
 */
public class AlphaResetAnimatorListener extends AnimatorListenerAdapter {

    public final BottomSheetContent host;

    /**
     * Creates a new instance of the Animator Listener with the specified
     * {@link BottomSheetContent}.
     *
     * @param f {@link BottomSheetContent}
     */
    public AlphaResetAnimatorListener(final BottomSheetContent f) {
        super();
        host = f;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // Also runs when the animation is cancelled. Each text is reset on its own, and neither
        // noMusicShown nor colorChangePending is touched.
        super.onAnimationEnd(animation);
        BottomSheetContent f = host;
        if (f.titleText != null) {
            f.titleText.setAlpha(1);
        }
        if (f.artistText != null) {
            f.artistText.setAlpha(1);
        }
    }
}
