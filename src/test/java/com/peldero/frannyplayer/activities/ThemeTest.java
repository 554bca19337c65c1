/*
 * Checks the theme screen and the drawer's dark-mode switch from a running main activity. The
 * drawer's theme item queues ThemeActivity, which the test builds, uses to pick a palette entry
 * and then finishes. The main screen's root image and the stored app_theme_info keys are checked
 * only after that activity is torn down and the looper has settled. Then the drawer's TripleSwitch
 * is tapped three times, and each tap must move the stored app_theme, ThemeUtils' value and the
 * two background colours together.
 */
package com.peldero.frannyplayer.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.preference.PreferenceManager;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.views.TripleSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.artwork.ThemeUtils;

/** Drawer theme picks a gradient backdrop that the main screen applies and stores; the drawer dark-mode switch cycles app_theme. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    @Test
    public void gradientIsAppliedAndStoredAndDarkModeCycles() throws Exception {
        MainActivity main = HostStart.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        HostStart.selectDrawerItem(main, R.id.theme);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so the finished activity can later be paused, stopped and
        // destroyed explicitly.
        ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class, intent).setup();
        ThemeActivity theme = controller.get();

        theme.paletteRecyclerView.scrollToPosition(7); // gradient 2
        // scrollToPosition only requests a layout, so waitFor polls for up to 3000 ms until
        // position 7 has a view holder.
        HostStart.waitFor(() -> theme.paletteRecyclerView.findViewHolderForAdapterPosition(7) != null, 3000);
        assertTrue(theme.paletteRecyclerView.findViewHolderForAdapterPosition(7).itemView.performClick());
        // The preview on the theme screen changes at once, before Done is pressed.
        assertTrue(theme.rootImageView.getDrawable() instanceof GradientDrawable);
        theme.findViewById(R.id.button_done).performClick();
        assertTrue(theme.isFinishing());
        // Finishing does not run the lifecycle by itself here, so the teardown is driven by hand
        // before the main screen is checked after a 300 ms settle.
        controller.pause().stop().destroy();
        HostStart.settle(300);
        // The gradient's two stop colours as packed ints, followed by the two info values stored
        // for this pick.
        assertArrayEquals(new int[]{-7976030, -4244944}, ((GradientDrawable) main.rootImage.getDrawable()).getColors());
        assertEquals(-1, prefs.getInt("app_theme_info_0", 0));
        assertEquals(2, prefs.getInt("app_theme_info_1", -1));

        TripleSwitch darkMode = main.navigationView.getMenu().findItem(R.id.dark_mode).getActionView().findViewById(R.id.triple_switch);
        // The expected values run 1, 2 and then wrap to 0, so three taps bring the switch back
        // round to 0.
        int[] cycle = {1, 2, 0};
        for (int expected : cycle) {
            tap(darkMode);
            HostStart.settle(200);
            assertEquals(expected, prefs.getInt("app_theme", -1));
            assertEquals(expected, ThemeUtils.getAppTheme());
            // Mode 0 leaves the app bar transparent and the other two modes paint it black; the
            // top layer's colour is looked up by mode in the three-entry array.
            assertEquals(expected == 0 ? Color.TRANSPARENT : Color.BLACK, ((ColorDrawable) main.appBar.getBackground()).getColor());
            assertEquals(new int[]{421075225, 956301312, 1342177280}[expected], ((ColorDrawable) main.navTopLayer.getBackground()).getColor());
        }
    }

    /**
     * Sends a down and an up 50 ms apart at the same point through dispatchTouchEvent, so the
     * switch's own touch handling runs instead of performClick.
     */
    private static void tap(TripleSwitch view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
