package app.player.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;

/**
 * Encapsulates the logic for {@link BSContainerFragment} animation.
 *
 */
public class FragmentAnimatorListener extends AnimatorListenerAdapter {

    public final BSContainerFragment fragment;
    public final int index;

    /**
     * Creates a new instance of the {@link AnimatorListenerAdapter} for the specified
     * {@link BSContainerFragment}.
     *
     * @param containerFragment {@link BSContainerFragment}
     * @param position          value passed to the background color update
     */
    public FragmentAnimatorListener(final BSContainerFragment containerFragment, final int position) {
        fragment = containerFragment;
        index = position;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // Also runs when the animation is cancelled, so the content alpha is always restored to 1.
        super.onAnimationEnd(animation);
        BSContainerFragment f = fragment;
        f.updateMiniPlayerTheme();
        f.setContentAlpha(1);
        // The index is applied after the theme update and the alpha reset.
        f.applyBackgroundColor(index);
    }
}
