package app.player.listeners;

import android.view.View;

import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;

/**
 * Click listener that calls {@link BSContainerFragment#onBottomSheetShown()}.
 *
 */
public final class BottomSheetCloseListener implements View.OnClickListener {

    public final BSContainerFragment fragment;

    /**
     * Constructor with a reference of the {@link BSContainerFragment}.
     *
     * @param containerFragment {@link BSContainerFragment}
     */
    public BottomSheetCloseListener(final BSContainerFragment containerFragment) {
        fragment = containerFragment;
    }

    @Override
    public final void onClick(final View v) {
        // This is the same call FragmentRunnable makes, so a click and a posted run have the same
        // effect.
        fragment.onBottomSheetShown();
    }
}
