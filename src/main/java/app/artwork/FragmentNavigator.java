/*
 * Static navigation state for the five bottom tabs. Fragments are placed into the frame of
 * MainActivity.selectedTab. openDestination, openSearch and showFragment record which screen was
 * opened as a code in currentDestination (100 to 107, 0 for none), plus its arguments in
 * pendingArguments. showCurrentFragment later rebuilds that screen from the recorded state. Every
 * placement requires the target container to already hold a fragment. Several entry points first
 * pass through a 250 ms tap throttle.
 */
package app.artwork;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import app.favorite.DuplicateFragment;
import app.favorite.EqualizerFragment;
import app.favorite.FavoriteFragment;
import app.favorite.FavoriteFragment2;
import app.favorite.FolderFragment;
import app.favorite.PlaylistFragment;
import app.favorite.SearchFragment;
import app.library.list.AlbumFragment;
import app.library.list.AlbumsFragment;
import app.library.list.ArtistFragment2;
import app.library.list.SongListFragment;
import app.playback.PlaybackController;
import app.ui.handler.ArtistHost;
import app.ui.handler.IntSelectionListener;
import app.ui.handler.ItemActionListener;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.fragments.subs.ArtistFragment;

import java.util.List;

public class FragmentNavigator {

    /**
     * Indexed by MainActivity.selectedTab in getCurrentTabFrameId, so selectedTab must stay within
     * 0 to 4.
     */
    public static final int[] tabRootIds = new int[]{R.id.tab1_root_frame, R.id.tab2_root_frame, R.id.tab3_root_frame, R.id.tab4_root_frame, R.id.tab5_root_frame};
    /**
     * Set to the elapsed-realtime clock whenever replaceFragment places an ItemActionListener
     * fragment.
     */
    public static long lastOpenTime = 0;
    /**
     * Only lastSelectedTab starts at -1; currentTabIndex and currentDestination start at 0, which
     * showCurrentFragment treats as nothing to rebuild.
     */
    public static int currentTabIndex, currentDestination, lastSelectedTab = -1;
    /**
     * Arguments of the last fragment successfully shown by showFragment; reused for destinations
     * 100 to 103 in showCurrentFragment.
     */
    public static Bundle pendingArguments;
    /**
     * Time of the last call that isNavigationThrottled let through.
     */
    public static long lastClickTime;

    /**
     * Only codes 104 to 107 open a screen here. Any other code opens nothing but is still recorded
     * as currentDestination. A throttled call returns before recording anything.
     */
    public static void openDestination(int destination, FragmentManager fragmentManager) {
        if (FragmentNavigator.isNavigationThrottled()) return;
        switch (destination) {

            case 105: {
                FragmentNavigator.openSearch(fragmentManager, null);
                break;
            }
            case 106: {
                Fragment fragment = new EqualizerFragment();
                int tabId = getCurrentTabFrameId();
                FragmentNavigator.replaceFragment(fragmentManager, tabId, fragment, false);
                break;
            }
            case 104: {
                Fragment fragment = new DuplicateFragment();
                int tabId = getCurrentTabFrameId();
                FragmentNavigator.replaceFragment(fragmentManager, tabId, fragment, false);
                break;
            }

            case 107: {
                Fragment fragment = new FavoriteFragment();
                int tabId = getCurrentTabFrameId();
                FragmentNavigator.replaceFragment(fragmentManager, tabId, fragment, false);
                break;
            }
        }
        // Recorded even when replaceFragment refused because the container was empty.
        FragmentNavigator.currentDestination = destination;
        FragmentNavigator.lastSelectedTab = MainActivity.selectedTab;
    }

    /**
     * Puts a tab's root fragment back with a fade. If the selected tab's container is empty, the
     * first of the five containers holding a fragment gets the root for its own index i, not for
     * the selected tab. If none holds a fragment, nothing is placed.
     */
    public static void ensureTabFragment(FragmentManager fragmentManager) {
        if (FragmentNavigator.isNavigationThrottled()) return;
        FragmentNavigator.lastSelectedTab = -1;
        if (fragmentManager.findFragmentById(FragmentNavigator.getCurrentTabFrameId()) == null) {
            for (int i = 0; i < 5; i++) {
                if (fragmentManager.findFragmentById(tabRootIds[i]) != null) {
                    Fragment fragment = FragmentNavigator.createTabFragment(i);
                    FragmentNavigator.replaceFragment(fragmentManager, tabRootIds[i], fragment, true);
                    return;
                }
            }
        } else {
            Fragment fragment = FragmentNavigator.createTabFragment(MainActivity.selectedTab);
            FragmentNavigator.replaceFragment(fragmentManager, FragmentNavigator.getCurrentTabFrameId(), fragment, true);
        }
    }

    /**
     * Indexes 1 to 4 map to their tab roots; 0 and any other value give SongListFragment.
     */
    public static Fragment createTabFragment(int tabIndex) {
        Fragment fragment;
        switch (tabIndex) {

            case 1:
                fragment = new AlbumsFragment();
                break;

            case 2:
                fragment = new AlbumFragment();
                break;

            case 3:
                fragment = new ArtistFragment2();
                break;

            case 4:
                fragment = new app.library.list.PlaylistFragment();
                break;

            default:
                fragment = new SongListFragment();
        }
        return fragment;
    }

    /**
     * Returns false without side effects when the manager is null or the container holds no
     * fragment. Otherwise it records currentTabIndex and commits a replace. When fade is set, the
     * replace uses a fade-in enter animation. The plain commit() used here throws if the activity
     * state was already saved.
     */
    public static boolean replaceFragment(FragmentManager fragmentManager, int frameLayoutId, Fragment fragment, boolean fade) {
        // only when the target container exists
        if (fragmentManager == null || fragmentManager.findFragmentById(frameLayoutId) == null)
            return false;
        if (fragment instanceof ItemActionListener) {
            FragmentNavigator.lastOpenTime = SystemClock.elapsedRealtime();
        }
        FragmentNavigator.currentTabIndex = MainActivity.selectedTab;
        int animation = fade ? R.anim.fade_in : 0;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(animation, 0, 0, 0);
        ft.replace(frameLayoutId, fragment, null);
        ft.commit();
        return true;
    }

    /**
     * Not throttled. The destination is recorded before the replace, so it stays 105 even if the
     * replace fails. A null query is stored under the search-word key as is.
     */
    public static void openSearch(FragmentManager fragmentManager, String query) {
        FragmentNavigator.currentDestination = 105;
        FragmentNavigator.lastSelectedTab = MainActivity.selectedTab;
        int tabId = getCurrentTabFrameId();
        Fragment fragment = new SearchFragment();
        Bundle arguments = new Bundle();
        arguments.putString("SearchFragment.search.word", query);
        fragment.setArguments(arguments);
        FragmentNavigator.replaceFragment(fragmentManager, tabId, fragment, false);
    }

    /**
     * On success the arguments and a code are recorded. Fragment types not listed keep the
     * previous currentDestination. PlaylistFragment here is the app.favorite class, not the one
     * used by createTabFragment. On failure all recorded state is cleared.
     */
    public static void showFragment(FragmentManager fragmentManager, Fragment fragment, boolean fade) {
        if (FragmentNavigator.replaceFragment(fragmentManager, getCurrentTabFrameId(), fragment, fade)) {
            FragmentNavigator.pendingArguments = fragment.getArguments();
            if (fragment instanceof ArtistFragment) {
                FragmentNavigator.currentDestination = 100;
            } else if (fragment instanceof FolderFragment) {
                FragmentNavigator.currentDestination = 101;
            } else if (fragment instanceof PlaylistFragment) {
                FragmentNavigator.currentDestination = 102;
            } else if (fragment instanceof FavoriteFragment2) {
                FragmentNavigator.currentDestination = 103;
            }
            FragmentNavigator.lastSelectedTab = MainActivity.selectedTab;
        } else {
            FragmentNavigator.pendingArguments = null;
            FragmentNavigator.currentDestination = 0;
            FragmentNavigator.lastSelectedTab = -1;
        }
    }

    public static int getCurrentTabFrameId() {
        return FragmentNavigator.tabRootIds[MainActivity.selectedTab];
    }

    /**
     * Looks inside the child fragments of each ArtistHost and returns the first
     * ItemActionListener, or null. An exception from one host is logged and the search moves on to
     * the next host.
     */
    public static Fragment findPlayerFragment(FragmentManager fm) {
        List<Fragment> frags = fm.getFragments();
        for (Fragment frag : frags) {
            if (!(frag instanceof ArtistHost)) continue;
            try {
                List<Fragment> frags2 = frag.getChildFragmentManager().getFragments();
                for (Fragment f1 : frags2) {
                    if (f1 instanceof ItemActionListener)
                        return f1;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Rebuilds the recorded destination into the selected tab. Search is recreated with a null
     * word, so an earlier query is not restored. Equalizer is refused until the player exists, and
     * codes 0 or unknown return false. commitAllowingStateLoss lets this run after the activity
     * state was saved, unlike replaceFragment.
     */
    public static boolean showCurrentFragment(FragmentManager fragmentManager) {
        if (fragmentManager == null || fragmentManager.findFragmentById(getCurrentTabFrameId()) == null)
            return false;
        Fragment fragment = null;
        switch (FragmentNavigator.currentDestination) {
            case 100: {
                fragment = new ArtistFragment();
                fragment.setArguments(FragmentNavigator.pendingArguments);
                break;
            }
            case 105: {
                fragment = new SearchFragment();
                Bundle arguments = new Bundle();
                final String query = null;
                arguments.putString("SearchFragment.search.word", query);
                fragment.setArguments(arguments);
                break;
            }
            case 101: {
                fragment = new FolderFragment();
                fragment.setArguments(FragmentNavigator.pendingArguments);
                break;
            }
            case 104: {
                fragment = new DuplicateFragment();
                break;
            }
            case 106: {
                // only when the player exists
                if (!PlaybackController.playerCreated) return false;
                fragment = new EqualizerFragment();
                break;
            }
            case 103: {
                fragment = new FavoriteFragment2();
                fragment.setArguments(FragmentNavigator.pendingArguments);
                break;
            }
            case 102: {
                fragment = new PlaylistFragment();
                fragment.setArguments(FragmentNavigator.pendingArguments);
                break;
            }
            case 107: {
                fragment = new FavoriteFragment();
                break;
            }
        }
        if (fragment == null)
            return false;
        FragmentNavigator.currentTabIndex = MainActivity.selectedTab;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(getCurrentTabFrameId(), fragment, null);
        transaction.commitAllowingStateLoss();
        return true;
    }

    /**
     * Calling this has a side effect: only accepted calls move lastClickTime. Example: taps at 0,
     * 100, 200 and 300 ms accept 0, reject 100 and 200 (less than 250 since 0), and accept 300.
     */
    public static boolean isNavigationThrottled() {
        if (SystemClock.elapsedRealtime() - FragmentNavigator.lastClickTime < 250) {
            return true;
        }
        FragmentNavigator.lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    /**
     * Forwards listPlayDest to every IntSelectionListener child of every ArtistHost. Unlike
     * findPlayerFragment, exceptions are not caught here.
     */
    public static void setPlayerMode(FragmentManager fragmentManager, int listPlayDest) {
        if (fragmentManager == null)
            return;
        List<Fragment> frags = fragmentManager.getFragments();
        for (Fragment frag : frags) {
            if (!(frag instanceof ArtistHost)) continue;

            List<Fragment> frags2 = frag.getChildFragmentManager().getFragments();
            for (Fragment f1 : frags2) {
                if (f1 instanceof IntSelectionListener)
                    ((IntSelectionListener) f1).onSelect(listPlayDest);
            }
        }
    }

    public static void refreshMainActivity(Activity activity) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).updateLayoutForFragment();
        }
    }
}
