package app.ui.listeners;

import android.view.View;

import b.h.k.a0;
import b.h.k.l;
import b.h.k.p;

import app.artwork.ScreenUtils;

import com.peldero.frannyplayer.activities.ThemeActivity;

/**
 * Applies the top window inset as padding of the app bar.
 *
 */
public final class InsetsListener implements l {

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
    public final a0 a(final View v, final a0 insets) {
        ThemeActivity a = activity;
        // The padding never falls below ScreenUtils.getStatusBarHeight(), whatever insets.e()
        // returns.
        int topInset = Math.max(insets.e(), ScreenUtils.getStatusBarHeight());
        // Only the top padding is set; left, right and bottom become 0.
        a.appBarLayout.setPadding(0, topInset, 0, 0);
        p.n(v, insets);
        // clear the insets listener of the root layout
        p.s(a.rootLayout, null);
        return insets;
    }
}
