package app.ui.listeners;

import com.peldero.frannyplayer.activities.MainActivity;

public final class BottomSheetCollapseRunnable implements Runnable {
    public final MainActivity activity;

    public BottomSheetCollapseRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.bottomSheetBehavior != null) {
            // Does nothing until bottomSheetBehavior is set. Once it is, the sheet is collapsed
            // (state 4).
            activity.bottomSheetBehavior.setState(4);
        }
    }
}
