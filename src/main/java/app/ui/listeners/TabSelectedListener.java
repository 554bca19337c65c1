/*
 * Connects a TabLayout to the main activity so that tab presses drive the same selectTab path that
 * the view pager uses.
 */
package app.ui.listeners;

import com.peldero.frannyplayer.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * Both onTabSelected and onTabReselected pass the tab's position to MainActivity.selectTab.
 * onTabUnselected does nothing.
 */
public class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final MainActivity activity;

    public TabSelectedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        MainActivity.selectTab(activity, tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Tapping the current tab again calls selectTab with an unchanged position, so selectTab
        // sees repeat taps as well as changes.
        MainActivity.selectTab(activity, tab.getPosition());
    }
}
