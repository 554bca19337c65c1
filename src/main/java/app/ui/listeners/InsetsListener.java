package app.ui.listeners;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.artwork.ScreenUtils;

import com.peldero.frannyplayer.activities.ThemeActivity;

/**
 * Applies the top window inset as padding of the app bar.
 *
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {

    public final ThemeActivity activity;

    /**
     * Creates a new Insets Listener to adjust layout for insets with the specified Activity.
     *
     * @param themeActivity {@link ThemeActivity}
     */
    public InsetsListener(final ThemeActivity themeActivity) {
        activity = themeActivity;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(final View v, final WindowInsetsCompat insets) {
        ThemeActivity a = activity;
        // The padding never falls below ScreenUtils.getStatusBarHeight(), whatever insets.getSystemWindowInsetTop()
        // returns.
        int topInset = Math.max(insets.getSystemWindowInsetTop(), ScreenUtils.getStatusBarHeight());
        // Only the top padding is set; left, right and bottom become 0.
        a.appBarLayout.setPadding(0, topInset, 0, 0);
        ViewCompat.onApplyWindowInsets(v, insets);
        // clear the insets listener of the root layout
        ViewCompat.setOnApplyWindowInsetsListener(a.rootLayout, null);
        return insets;
    }
}
