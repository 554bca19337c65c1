/*
 * Applies a choice made in an option dialog on the settings screen. The type says which setting
 * changed: the label is shown in the matching TextView, and the index is stored in SettingsPrefs
 * and, for most types, written to preferences through PrefsWriter. For thumbnail and image
 * quality, it also sets a flag on the settings activity so that cache clearing or a data refresh
 * can act on the change later.
 */
package app.ui.listeners;

import android.widget.TextView;

import app.artwork.SettingsPrefs;
import app.common.PrefsWriter;
import app.ui.dialog.OptionDialogFragment;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.SettingActivity;

public final class SettingChangeListener implements OptionDialogFragment.OptionListener {
    public final SettingActivity activity;

    public SettingChangeListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOptionSelected(int type, String label, int index) {
        switch (type) {
            case 0: // App thumbnail quality
                ((TextView) activity.findViewById(R.id.thumbnail_quality_value)).setText(label);
                SettingsPrefs.thumbnailQuality = index;
                // The in-memory value takes any index, but only 0 to 2 is persisted. For example,
                // index 3 changes SettingsPrefs.thumbnailQuality but does not write
                // thumbnail_quality.
                if (index >= 0 && index <= 2) {
                    PrefsWriter.putInt(MyApp.instance,
                            "thumbnail_quality", index);
                }
                // Comparing with the activity's own copy means that picking the current quality
                // again leaves shouldClearImageCache untouched.
                if (index != activity.thumbnailQuality) {
                    activity.thumbnailQuality = index;
                    activity.shouldClearImageCache = true;
                }
                break;
            case 1: // App image quality
                ((TextView) activity.findViewById(R.id.image_quality_value)).setText(label);
                SettingsPrefs.imageQuality = index;
                if (index >= 0 && index <= 2) {
                    PrefsWriter.putInt(MyApp.instance,
                            "image_quality", index);
                }
                // A changed image quality sets shouldNotifyDataChange rather than asking for the
                // image cache to be cleared.
                if (index != activity.imageQuality) {
                    activity.imageQuality = index;
                    activity.shouldNotifyDataChange = true;
                }
                break;
            case 2: // Second Language
                ((TextView) activity.findViewById(R.id.second_language_value)).setText(label);
                SettingsPrefs.secondLanguage = index;
                // Unlike the quality and menu style cases, the language indexes are written
                // without a range check.
                PrefsWriter.putInt(MyApp.instance,
                        "second_language", index);
                break;
            case 3: // Third Language
                ((TextView) activity.findViewById(R.id.third_language_value)).setText(label);
                SettingsPrefs.thirdLanguage = index;
                PrefsWriter.putInt(MyApp.instance,
                        "third_language", index);
                break;
            case 4: // Equalizer Type
                ((TextView) activity.findViewById(R.id.eq_type_value)).setText(label);
                // The equalizer type goes through setEqualizerType, and no PrefsWriter call is
                // made here.
                SettingsPrefs.setEqualizerType(index);
                break;
            case 5: // Menu style
                ((TextView) activity.findViewById(R.id.menu_style_value)).setText(label);
                SettingsPrefs.menuStyle = index;
                if (index >= 0 && index <= 2) {
                    PrefsWriter.putInt(MyApp.instance, "settings_menu_style", index);
                }
                break;
            // An unknown type changes nothing, not even a label.
            default:
                break;
        }
    }
}
