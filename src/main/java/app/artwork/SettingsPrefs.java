/*
 * Exposes user settings from the default shared preferences, each cached in a public static field
 * that starts at -1 or null and is filled on first read. Some getters clamp out-of-range stored
 * values to a default. Two helpers scale pixel sizes by the cached image and thumbnail quality
 * levels.
 */
package app.artwork;

import androidx.preference.PreferenceManager;
import app.common.PrefsWriter;

import com.peldero.frannyplayer.MyApp;

public class SettingsPrefs {
    public static int secondLanguage = -1;
    public static int thirdLanguage = -1;

    public static int getThirdLanguage() {
        // -1 doubles as the not-loaded marker, so a stored -1 would be read from preferences again
        // on every call.
        if (thirdLanguage == -1) {
            thirdLanguage = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getInt("third_language", 0);
        }
        return thirdLanguage;
    }

    public static int getSecondLanguage() {
        if (secondLanguage == -1) {
            secondLanguage = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getInt("second_language", 0);
        }
        return secondLanguage;
    }

    public static Boolean voiceSearchApproximate;

    public static boolean isVoiceSearchApproximate() {
        if (voiceSearchApproximate == null) {
            voiceSearchApproximate = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getBoolean("voice_search_match_approximately", true);
        }
        return voiceSearchApproximate;
    }

    public static int mostPlayedCount = -1;

    public static int getMostPlayedCount() {
        if (mostPlayedCount == -1) {
            mostPlayedCount = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getInt("most_played_count", 50);
        }
        return mostPlayedCount;
    }

    public static int lastPlayedCount = -1;

    public static int getLastPlayedCount() {
        if (lastPlayedCount == -1) {
            lastPlayedCount = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getInt("last_played_count", 50);
        }
        return lastPlayedCount;
    }

    public static int recentAddedPeriod = -1;

    public static int getRecentAddedPeriod() {
        if (recentAddedPeriod == -1) recentAddedPeriod = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).
                getInt("recent_added_period", 1);
        return recentAddedPeriod;
    }

    public static int thumbnailQuality = -1;

    public static int getThumbnailQuality() {
        if (thumbnailQuality == -1) {
            thumbnailQuality = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getInt("thumbnail_quality", 2);
            // Quality levels are 0 to 2; any other stored value falls back to 2.
            if (thumbnailQuality < 0 || thumbnailQuality > 2) thumbnailQuality = 2;
        }
        return thumbnailQuality;
    }

    public static int imageQuality = -1;

    public static int getImageQuality() {
        if (imageQuality == -1) {
            imageQuality = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getInt("image_quality", 2);
            if (imageQuality < 0 || imageQuality > 2) imageQuality = 2;
        }
        return imageQuality;
    }

    public static int equalizerType = -1;

    public static int getEqualizerType() {
        if (equalizerType == -1) {
            equalizerType = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getInt("settings_equalizer_type", 0);
            // Equalizer types are 0 to 3; an out-of-range stored value becomes 0.
            if (equalizerType < 0 || equalizerType > 3) equalizerType = 0;
        }
        return equalizerType;
    }

    public static void setEqualizerType(int type) {
        // The cache takes any value, but only 0 to 3 is persisted. A later getEqualizerType
        // returns the cached value without re-checking the range, and setting -1 makes the next
        // read reload from preferences.
        equalizerType = type;
        if (equalizerType < 0 || equalizerType > 3) return;
        PrefsWriter.putInt(MyApp.instance, "settings_equalizer_type", equalizerType);
    }

    public static int menuStyle = -1;

    public static int getMenuStyle() {
        if (menuStyle == -1) {
            menuStyle = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getInt("settings_menu_style", 0);
            // Menu style is 0 to 2; ThemeUtils.getStyleMode maps 1 and 2 to fixed modes and
            // derives the mode for 0.
            if (menuStyle < 0 || menuStyle > 2) menuStyle = 0;
        }
        return menuStyle;
    }

    public static Boolean swipeVolumeEnabled;

    public static boolean isSwipeVolumeEnabled() {
        if (swipeVolumeEnabled == null) {
            swipeVolumeEnabled = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).
                    getBoolean("swipe_volume_control_enabled", true);
        }
        return swipeVolumeEnabled;
    }

    public static int scaleByImageQuality(int size) {
        // Reads the field directly, so it only scales after getImageQuality has loaded it; while
        // the field is -1 the size is returned unchanged. For 201 px, level 0 gives 100 and level
        // 1 gives 150 after truncation.
        if (imageQuality == 0) return (int) (size * 0.5f);
        if (imageQuality == 1) return (int) (size * 0.75f);
        return size;
    }

    public static int scaleByThumbnailQuality(int size) {
        // Same mapping, using thumbnailQuality, which getThumbnailQuality must have loaded first.
        if (thumbnailQuality == 0) return (int) (size * 0.5f);
        if (thumbnailQuality == 1) return (int) (size * 0.75f);
        return size;
    }
}
