package app.player.listeners;

import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;

/**
 * Runnable implementation that can be used to delay or postpone fragment operations.
 *
 */
public final class FragmentRunnable implements Runnable {

    public final BSContainerFragment fragment;

    /**
     * Constructor with {@link BSContainerFragment} reference.
     *
     * @param f {@link BSContainerFragment}
     */
    public FragmentRunnable(final BSContainerFragment f) {
        fragment = f;
    }

    @Override
    public final void run() {
        // Same effect as a click on BottomSheetCloseListener, so it can stand in for one when
        // posted later.
        fragment.onBottomSheetShown();
    }
}
