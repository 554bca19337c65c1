package app.player.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

/**
 * Functional implementation of {@link android.animation.Animator.AnimatorListener}
 * to restore the alpha of the {@link BottomSheetContent#lyricText}.
 *
 */
public class AlphaAnimatorListener extends AnimatorListenerAdapter {

    public final BottomSheetContent host;

    /**
     * Creates a new instance of the Animator Listener with the specified
     * {@link BottomSheetContent}.
     *
     * @param f {@link BottomSheetContent}
     */
    public AlphaAnimatorListener(final BottomSheetContent f) {
        super();
        host = f;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // Also called when the animation is cancelled, so the lyric text is not left faded.
        super.onAnimationEnd(animation);
        TextView text = host.lyricText;
        // Skipped while the lyric text view is null.
        if (text != null) {
            text.setAlpha(1);
        }
    }
}
