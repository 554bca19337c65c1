/*
 * Runs after the pager has gone idle and selects the bottom sheet text views again, undoing the
 * deselection PagerChangeListener made while scrolling.
 */
package app.ui.listeners;

import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;

public final class PagerIdleRunnable implements Runnable {
    public final PagerChangeListener pagerListener;

    public PagerIdleRunnable(PagerChangeListener pagerListener) {
        this.pagerListener = pagerListener;
    }

    @Override
    public final void run() {
        MainActivity activity = pagerListener.activity;
        BSContainerFragment fragment = activity.bottomSheetFragment;
        // pendingState is checked again because a new drag within the delay changes it. In that
        // case the text views stay deselected.
        if (fragment != null && activity.pendingState == 0) {
            fragment.setTextViewsSelected(true);
        }
    }
}
