package app.player.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.fragment.app.Fragment;

import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;

/**
 * Listens to the end of the fade-in animation to clear the pending color change
 * and restore the alpha of the title and artist.
 *
 */
public class FadeInAnimatorListener extends AnimatorListenerAdapter {

    public final BottomSheetContent host;

    /**
     * Creates a new instance of the Animator Listener with the specified
     * {@link BottomSheetContent}.
     *
     * @param f {@link BottomSheetContent}
     */
    public FadeInAnimatorListener(final BottomSheetContent f) {
        super();
        host = f;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // Also runs when the animation is cancelled.
        super.onAnimationEnd(animation);
        BottomSheetContent f = host;
        Fragment fragment = f.getParentFragment();
        // The pending color change is cleared only when the host's parent fragment is a
        // BSContainerFragment.
        if (fragment != null && fragment instanceof BSContainerFragment) {
            BSContainerFragment containerFragment = ((BSContainerFragment) fragment);
            containerFragment.colorChangePending = false;
        }
        // This flag is static, so every host sees it become true at the end of any fade-in.
        BottomSheetContent.noMusicShown = true;
        if (f.titleText != null) {
            f.titleText.setAlpha(1);
        }
        if (f.artistText != null) {
            f.artistText.setAlpha(1);
        }
    }
}
