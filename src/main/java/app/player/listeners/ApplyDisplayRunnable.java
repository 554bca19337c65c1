package app.player.listeners;

import androidx.fragment.app.Fragment;

import app.artwork.ScreenUtils;

import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;

/**
 * Runnable that updates the navigation bar appearance while the bottom sheet is expanded.
 *
 */
public final class ApplyDisplayRunnable implements Runnable {

    public final BSContainerFragment fragment;

    /**
     * Constructor with a {@link BSContainerFragment} instance.
     *
     * @param f {@link BSContainerFragment}
     */
    public ApplyDisplayRunnable(final BSContainerFragment f) {
        fragment = f;
    }

    @Override
    public final void run() {
        Fragment f = fragment;
        // Checked when the runnable runs, so a sheet collapsed before then leaves the navigation
        // bar unchanged.
        if (MainActivity.bottomSheetExpanded) {
            ScreenUtils.setLightNavigationBar(f.getActivity(), BSContainerFragment.lightBackground);
        }
    }
}
