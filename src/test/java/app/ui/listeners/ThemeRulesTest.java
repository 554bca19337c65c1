/*
 * Writes the two app_theme_info preferences and commits them before each loadThemeSettings call,
 * because that call reads them into the static selectedIndex and isLightTheme.
 * applyThemeBackground is then checked on a plain View. The cases are: _0 at -1 with _1 at 6 gives
 * position 11, light and a gradient background. Moving _1 to 7 makes it dark. Setting _0 to 3
 * gives position 3, dark and a bitmap background.
 */
package app.ui.listeners;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules: the stored backdrop/gradient pair maps to one palette position, its light flag and the drawable applied. */
@RunWith(RobolectricTestRunner.class)
public class ThemeRulesTest {

    @Test
    public void storedThemeMapsToPalettePositionLightFlagAndBackground() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        View view = new View(RuntimeEnvironment.getApplication());

        // With _0 at -1 and _1 at 6, the palette position is 11 and the theme counts as light.
        prefs.edit().putInt("app_theme_info_0", -1).putInt("app_theme_info_1", 6).commit();
        ThemePaletteAdapter.loadThemeSettings();
        assertEquals(11, ThemePaletteAdapter.selectedIndex);
        assertTrue(ThemePaletteAdapter.isLightTheme);
        ThemePaletteAdapter.applyThemeBackground(view);
        // The background is a GradientDrawable whose colours equal row 6 of gradientColors.
        assertArrayEquals(ThemePaletteAdapter.gradientColors[6], ((GradientDrawable) view.getBackground()).getColors());

        // Only _1 changes, from 6 to 7, and the light flag becomes false.
        prefs.edit().putInt("app_theme_info_1", 7).commit();
        ThemePaletteAdapter.loadThemeSettings();
        assertFalse(ThemePaletteAdapter.isLightTheme);

        // With _0 at 3, the position follows _0 and the background becomes a bitmap instead of a
        // gradient.
        prefs.edit().putInt("app_theme_info_0", 3).commit();
        ThemePaletteAdapter.loadThemeSettings();
        assertEquals(3, ThemePaletteAdapter.selectedIndex);
        assertFalse(ThemePaletteAdapter.isLightTheme);
        ThemePaletteAdapter.applyThemeBackground(view);
        assertTrue(view.getBackground() instanceof BitmapDrawable);
    }
}
