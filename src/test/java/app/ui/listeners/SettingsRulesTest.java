/*
 * Builds SettingActivity and feeds a SettingChangeListener direct onOptionSelected calls (option,
 * label, choice), then reads the preferences, SettingsPrefs and the activity's flags. Option 1
 * with choice 2 sets no data-change flag. Option 5 with choice 3 writes no preference yet still
 * updates SettingsPrefs.menuStyle and the label. Option 0 with choice 0 stores thumbnail_quality
 * and asks for the image cache to be cleared. The clearing itself happens when the activity is
 * torn down.
 */
package app.ui.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.artwork.SettingsPrefs;

/** Rules: option choices are stored only in range; only a changed quality clears or refreshes images. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    @Test
    public void optionChoicesAreStoredInRangeAndAChangedThumbnailQualityClearsTheCache() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        SettingChangeListener listener = new SettingChangeListener(settings);

        listener.onOptionSelected(1, "High", 2); // the default image quality
        assertFalse(settings.shouldNotifyDataChange);
        // Choice 3 is not written to settings_menu_style, yet the static value and the shown label
        // still take it.
        listener.onOptionSelected(5, "Other", 3);
        assertFalse(prefs.contains("settings_menu_style"));
        assertEquals(3, SettingsPrefs.menuStyle);
        assertEquals("Other", ((TextView) settings.findViewById(R.id.menu_style_value)).getText().toString());

        // Moving thumbnail quality to 0 is stored and sets shouldClearImageCache.
        listener.onOptionSelected(0, "Low", 0);
        assertEquals(0, prefs.getInt("thumbnail_quality", -1));
        assertTrue(settings.shouldClearImageCache);
        // A bitmap is put in after the flag is set, so the empty cache after teardown shows that
        // clearing runs at destroy, not at selection.
        MyApp.primaryBitmapCache.put("thumb", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        controller.pause().stop().destroy();
        assertEquals(0, MyApp.primaryBitmapCache.size());
    }
}
