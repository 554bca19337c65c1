/*
 * Tracks the main view pager. A page selection is forwarded to MainActivity.selectTab, and each
 * scroll-state change is recorded in the activity's pendingState. When scrolling stops, it posts
 * load and idle events and schedules a PagerIdleRunnable one second later. While the pager moves,
 * it deselects the bottom sheet text views.
 */
package app.ui.listeners;

import androidx.viewpager.widget.ViewPager;

import app.event.AppEvent;
import app.event.UiEvent;

import com.peldero.frannyplayer.activities.MainActivity;

public class PagerChangeListener implements ViewPager.OnPageChangeListener {
    public final MainActivity activity;

    public PagerChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // This is stored before branching so that the delayed PagerIdleRunnable can check whether
        // the pager is still idle when it runs.
        activity.pendingState = state;
        // 0 is ViewPager.SCROLL_STATE_IDLE. Dragging and settling take the else branch.
        if (state == 0) {
            AppEvent.post("EventsToAdapter.LOAD_TAB_ITEMS");
            UiEvent.post("EventsToUI.MAIN_VIEW_PAGER_STATE_IDLE");
            activity.getMainHandler().postDelayed(new PagerIdleRunnable(this), 1000L);
        } else if (activity.bottomSheetFragment != null) {
            activity.bottomSheetFragment.setTextViewsSelected(false);
        }
    }

    @Override
    public void onPageSelected(int position) {
        MainActivity.selectTab(activity, position);
    }
}
