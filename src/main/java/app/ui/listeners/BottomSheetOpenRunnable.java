/*
 * Runnable that, when the main activity has a bottom sheet fragment, sets light or dark navigation
 * bar styling from the static BSContainerFragment.lightBackground flag. Otherwise it does nothing.
 */
package app.ui.listeners;

import app.artwork.ScreenUtils;

import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;

public final class BottomSheetOpenRunnable implements Runnable {
    public final MainActivity activity;

    public BottomSheetOpenRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.bottomSheetFragment != null) {
            ScreenUtils.setLightNavigationBar(activity, BSContainerFragment.lightBackground);
        }
    }
}
