package app.ui.listeners;

import com.peldero.frannyplayer.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * Both b and c pass the tab's d to MainActivity.selectTab. a does nothing.
 */
public class TabSelectedListener implements TabLayout.d_2 {
    public final MainActivity activity;

    public TabSelectedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(TabLayout.g tab) {
    }

    @Override
    public void b(TabLayout.g tab) {
        MainActivity.selectTab(activity, tab.d);
    }

    @Override
    public void c(TabLayout.g tab) {
        MainActivity.selectTab(activity, tab.d);
    }
}
