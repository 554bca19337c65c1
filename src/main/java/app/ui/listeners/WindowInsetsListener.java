package app.ui.listeners;

import android.graphics.Color;
import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.appcompat.widget.Toolbar;

import app.artwork.ScreenUtils;
import app.ui.handler.ArtistHost;
import app.ui.handler.ItemActionListener;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.peldero.frannyplayer.activities.MainActivity;

public final class WindowInsetsListener implements OnApplyWindowInsetsListener {
    public final MainActivity activity;
    public final Toolbar toolbar;

    public WindowInsetsListener(MainActivity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // On Android 11 and later, the insets are read from the root window rather than the passed
        // object. With no coordinatorLayout, pendingIndex keeps its old value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (activity.coordinatorLayout != null) {

                // Get status and navigation bar insets via WindowInsets
                WindowInsets rawWindowInsets = activity.coordinatorLayout.getRootWindowInsets();
                Insets windowInsets = rawWindowInsets.getInsets(WindowInsets.Type.systemBars());

                // Status bar height: the larger of the inset and the known value
                int statusBarHeightCompat = ScreenUtils.getStatusBarHeight();
                // Taking the larger value covers a reported inset of 0. For example, an inset of 0
                // with a known height of 63 gives 63.
                int statusBarHeight = Math.max(windowInsets.top, statusBarHeightCompat);
                activity.pendingIndex = statusBarHeight;

                if (ScreenUtils.isPortrait()) {
                    // 16777216 is 0x01000000, which is black with alpha 1 of 255, so the bar is
                    // almost fully transparent.
                    activity.getWindow().setNavigationBarColor(16777216);
                    // Navigation bar height: the larger of the inset and the known value
                    int navigationBarHeightCompat = ScreenUtils.getNavigationBarHeight();
                    int navigationBarHeight = Math.max(windowInsets.bottom, navigationBarHeightCompat);
                    int peekHeightMin = ScreenUtils.dpToPx(59.0F);
                    // For example, 59 dp at density 3 is 177 px. Adding a 126 px navigation bar
                    // gives a peek height of 303.
                    activity.peekHeight = peekHeightMin + navigationBarHeight;
                    if (activity.bottomSheetBehavior != null) {
                        activity.bottomSheetBehavior.setPeekHeight(activity.peekHeight);
                    }
                    if (activity.viewPager != null) {
                        activity.viewPager.setPadding(0, 0, 0,
                                navigationBarHeight);
                    }
                    if (activity.bottomSheetFragment != null) {
                        int miniPlayHeight = ScreenUtils.dpToPx(59.0F);
                        activity.bottomSheetFragment.miniPlayHeight = miniPlayHeight +
                                navigationBarHeight;
                        activity.bottomSheetFragment.applyNavigationBarSpacer(
                                navigationBarHeight);
                    }
                } else {
                    activity.getWindow().setNavigationBarColor(Color.BLACK);
                    ScreenUtils.setLightStatusBar(activity, true);
                }
            }
        } else {
            // Get status bar height from WindowInsetsCompat
            int statusBarHeight = Math.max(insets.getSystemWindowInsetTop(),
                    ScreenUtils.getStatusBarHeight());
            activity.pendingIndex = statusBarHeight;
        }

        // Size the top spacer to the app bar height plus the status bar
        int topViewHeight = ScreenUtils.dpToPx(58.0F) + activity.pendingIndex;
        ScreenUtils.setViewSize(activity.spacerBottom, -1,
                topViewHeight);

        // Offset the toolbar and the navigation view by the status bar height
        ScreenUtils.setViewMargins(toolbar, 0, activity.pendingIndex, 0, 0);
        // The navigation view moves up by the status bar height, while the header view moves
        // down by the same amount.
        ScreenUtils.setViewMargins(activity.navigationView,
                0, -activity.pendingIndex, 0, 0);
        ScreenUtils.setViewMargins(activity.navigationView.getHeaderView(0),
                0, activity.pendingIndex, 0, 0);

        // Pass the insets to the fragments for additional processing
        ViewCompat.onApplyWindowInsets(v, insets);
        ViewCompat.setOnApplyWindowInsetsListener(activity.coordinatorLayout, null);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        int statusBarHeight = activity.pendingIndex;
        // Each ItemActionListener child of an ArtistHost receives the status bar height through
        // onItemClick with a null first argument.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof ArtistHost) {
                FragmentManager childFm = fragment.getChildFragmentManager();
                for (Fragment child : childFm.getFragments()) {
                    if (child instanceof ItemActionListener) {
                        ((ItemActionListener) child).onItemClick(null,
                                statusBarHeight);
                    }
                }
            }
        }

        // Return the WindowInsetsCompat
        return insets;
    }
}
