/*
 * Hands the main screen's pager one root fragment per position and reports the tab count the
 * caller passed in.
 */
package app.player.core.main;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.tabs.Tab1Fragment;
import app.tabs.Tab2Fragment;
import app.tabs.Tab3Fragment;
import app.tabs.Tab4Fragment;
import app.tabs.Tab5Fragment;

/**
 * Pager adapter of the main screen: one root fragment per tab (all songs, albums, artists,
 * folders, playlists), in tab order.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public final int count;

    public MainPagerAdapter(FragmentManager fm, int count) {
        // This mode tells pages of their visibility through setUserVisibleHint rather than through
        // lifecycle state.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.count = count;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call. Any position outside 1 to 4, including those
        // reached when count exceeds 5, falls to the default and yields a Tab1Fragment.
        switch (position) {
            case 1:
                return new Tab2Fragment();
            case 2:
                return new Tab3Fragment();
            case 3:
                return new Tab4Fragment();
            case 4:
                return new Tab5Fragment();
            case 0:
            default:
                return new Tab1Fragment();
        }
    }

    @Override
    public int getCount() {
        return count;
    }
}
