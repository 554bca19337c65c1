/*
 * Runnable that, once run, marks the main activity's bottom sheet text views and content as
 * selected. It does nothing while bottomSheetFragment is still null.
 */
package app.ui.listeners;

import com.peldero.frannyplayer.activities.MainActivity;

public final class BottomSheetExpandRunnable implements Runnable {
    public final MainActivity activity;

    public BottomSheetExpandRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.bottomSheetFragment != null) {
            activity.bottomSheetFragment.setTextViewsSelected(true);
            activity.bottomSheetFragment.setContentSelected(true);
        }
    }
}
