/*
 * Screen and text-size helpers. Sizes come from display metrics, window metrics or framework dimen
 * resources. System-bar appearance is set through WindowInsetsControllerCompat, with the last
 * requested value cached in a static Boolean. Text sizes are converted from dp with the system
 * density and multiplied by a factor chosen from the system font scale. That scale is computed
 * once and cached in cachedFontScale.
 */
package app.artwork;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.TextView;

import androidx.core.view.WindowInsetsControllerCompat;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

public class ScreenUtils {

    /**
     * Null until the first call on API 23 or higher. The value is stored as given but applied
     * inverted: true requests setAppearanceLightStatusBars(false).
     */
    public static Boolean lightStatusBar;
    public static Boolean lightNavigationBar;
    /**
     * Zero means not yet computed; see getFontScale.
     */
    public static float cachedFontScale;

    public static Point getScreenSize() {
        DisplayMetrics metrics = MyApp.instance.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Reads the framework dimen by name and returns 0 when it does not exist. The resource value
     * is returned whether or not a bar is shown.
     */
    public static int getNavigationBarHeight() {
        Resources resources = MyApp.instance.getResources();
        int nId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return nId > 0 ? resources.getDimensionPixelSize(nId) : 0;
    }

    public static int getStatusBarHeight() {
        Resources resources = MyApp.instance.getResources();
        int sId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (sId > 0) {
            return resources.getDimensionPixelSize(sId);
        }
        return 0;
    }

    /**
     * A toPosition of -1 means default: MainActivity's pendingIndex, or the status bar height for
     * other activities. Other values are used as given. A null parent does nothing; otherwise the
     * parent must contain R.id.appBar.
     */
    public static void setAppBarTopPadding(View parent, Activity activity, int toPosition) {
        if (parent != null) {
            AppBarLayout layout = parent.findViewById(R.id.appBar);
            if (toPosition == -1) {
                if (activity instanceof MainActivity) {
                    toPosition = ((MainActivity) activity).pendingIndex;
                } else {
                    toPosition = getStatusBarHeight();
                }
            }
            layout.setPadding(0, toPosition, 0, 0);
        }
    }

    public static boolean isPortrait() {
        return MyApp.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    // SDK 23 or higher required
    public static void setLightStatusBar(Activity activity, boolean lightStatus) {

        // Below API 23 or with a null activity, nothing is applied and the cache is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= 23 && activity != null) {
            Window window = activity.getWindow();
            View view = window.getDecorView();
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
            // skip when the requested state is already applied to this window
            if (lightStatusBar != null) {
                // Both checks must hold to skip. If something else changed the window's
                // appearance, the cached value matches but the controller check fails, so the
                // appearance is applied again.
                if (lightStatusBar == lightStatus && controller.isAppearanceLightStatusBars() == !lightStatus)
                    return;
            }
            lightStatusBar = lightStatus;
            controller.setAppearanceLightStatusBars(!lightStatus);
        }
    }

    public static void setLightNavigationBar(Activity activity, boolean lightNavigationBar) {
        if (Build.VERSION.SDK_INT >= 23 && activity != null) {
            Window window = activity.getWindow();
            View view = window.getDecorView();
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
            // skip when the requested state is already applied to this window
            if (ScreenUtils.lightNavigationBar != null) {
                if (ScreenUtils.lightNavigationBar == lightNavigationBar && controller.isAppearanceLightNavigationBars() == !lightNavigationBar)
                    return;
            }
            ScreenUtils.lightNavigationBar = lightNavigationBar;
            controller.setAppearanceLightNavigationBars(!lightNavigationBar);
        }
    }

    /**
     * Example: smallPx 12 at density 2 gives 24 px, times 1.15 gives 27.6, stored as 27. A font
     * scale of exactly 1.1 is skipped here, although getTextScale returns 1.1 for it.
     */
    public static void setTabLayoutFontSize(TabLayout tabLayout, int smallPx) {
        // only for enlarged font scales
        if (ScreenUtils.getFontScale() <= 1.1f)
            return;
        float size = ScreenUtils.dpToPx(smallPx);
        size *= 1.15f;
        try {
            // Writes TabLayout's field "tabTextSize" by reflection; any failure is only logged and the
            // default size remains.
            Field textView = TabLayout.class.getDeclaredField("tabTextSize");
            textView.setAccessible(true);
            textView.set(tabLayout, (int) size);
        } catch (Exception e) {
            Log.d("TAG1", "Failed to update tablayout font using reflection");
        }
    }

    /**
     * Uses the system density and truncates. Example: 15 dp at density 1.5 gives 22.5, returned as
     * 22.
     */
    public static int dpToPx(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * metrics.density);
    }

    /**
     * A null activity falls back to the display metrics. From API 30 the current window bounds are
     * used, minus system-bar insets when asked, whether or not the bars are visible. Below 30 the
     * real display size is returned, and excludeSystemUi has no effect.
     */
    public static Point getWindowSize(Activity activity, boolean excludeSystemUi) {
        if (activity == null) {
            return ScreenUtils.getScreenSize();
        }
        Point point;
        if (Build.VERSION.SDK_INT >= 30) {
            WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            int width = metrics.getBounds().width();
            int height = metrics.getBounds().height();
            if (excludeSystemUi) {
                WindowInsets insets = metrics.getWindowInsets();
                Insets systemInsets = insets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                width = width - systemInsets.left - systemInsets.right;
                height = height - systemInsets.top - systemInsets.bottom;
            }
            point = new Point(width, height);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            point = new Point(metrics.widthPixels, metrics.heightPixels);
        }
        return point;
    }

    /**
     * Example: font scale 1.3 gives 1.15 for large and 1.2 for small text; 1.15 gives 1.1 for
     * both; 1.6 gives 1.2 or 1.25; below 1.1 gives 1.0.
     */
    public static float getTextScale(boolean isLarge) {
        float fontScale = ScreenUtils.getFontScale();
        float step1 = isLarge ? 1.15f : 1.2f;
        float step2 = isLarge ? 1.2f : 1.25f;
        if (fontScale >= 1.5f) {
            return step2;
        } else if (fontScale >= 1.3f) {
            return step1;
        } else if (fontScale >= 1.1f) {
            return 1.1f;
        } else {
            return 1.0f;
        }
    }

    public static float getLargeTextSize(int dp) {
        float size = ScreenUtils.dpToPx(dp);
        return size *= ScreenUtils.getTextScale(true);
    }

    /**
     * 20 sp and 20 dp are converted to pixels and divided, which yields the font scale. Example:
     * density 2 at scale 1.3 gives 52 / 40 = 1.3. The value is cached once nonzero, so later
     * changes to the system font scale are not seen.
     */
    public static float getFontScale() {
        if (cachedFontScale == 0) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            float scaledDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    20, metrics);
            float density = 20 * metrics.density;
            cachedFontScale = scaledDensity / density;
        }
        return cachedFontScale;
    }

    public static float getSmallTextSize(int dp) {
        float size = ScreenUtils.dpToPx(dp);
        return size *= ScreenUtils.getTextScale(false);
    }

    /**
     * Values of zero or less keep the existing size. As a result, MATCH_PARENT (-1) and
     * WRAP_CONTENT (-2) cannot be set here. The view must already have layout params.
     */
    public static void setViewSize(View view, int width, int height) {
        if (view == null) return;
        ViewGroup.LayoutParams parms = view.getLayoutParams();
        if (width > 0)
            parms.width = width;
        if (height > 0)
            parms.height = height;
        view.setLayoutParams(parms);
    }

    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view == null) return;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Views whose params carry no margins are left unchanged without notice.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(left, top, right, bottom);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sets a pixel size of dp(smallPx) times the small-text factor. Views that are not TextViews
     * are ignored.
     */
    public static void setTextViewSize(View view, int smallPx) {
        if (view instanceof TextView) {
            float px = ScreenUtils.dpToPx(smallPx);
            px *= ScreenUtils.getTextScale(false);
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }

    public static void setTextViewsSize(View[] views, int smallPx) {
        // Computed once and applied to every TextView in the array; other entries are skipped.
        float px = ScreenUtils.dpToPx(smallPx);
        px *= ScreenUtils.getTextScale(false);
        for (View view : views) {
            if (view instanceof TextView) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
            }
        }
    }

}
