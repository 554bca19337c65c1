/*
 * Reads and writes app state in the default shared preferences of MyApp.instance. Some values are
 * cached in public static fields that start at -1 and are loaded on first read. The user guide
 * bits and the lyric font size position are then updated in those fields, and only the guide bits
 * are written back here.
 */
package app.artwork;

import androidx.preference.PreferenceManager;
import com.peldero.frannyplayer.MyApp;

public class AppStatePrefs {
    public static boolean isSleepTimerFinishApp() {
        return PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getBoolean("sleep_timer_finish_app", true);
    }

    public static int userGuideState = -1;

    public static int getUserGuideState() {
        // -1 marks a value not yet loaded; when nothing is stored, the loaded state is 0.
        if (userGuideState == -1) {
            userGuideState = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getInt("bottom_sheet_content_user_guide_state", 0);
        }
        return userGuideState;
    }

    public static int lyricFontSize = -1;
    public static boolean lyricFontSizeChanged;

    // also increment font size
    public static int nextLyricFontSize(boolean increment) {
        if (lyricFontSize == -1) {
            lyricFontSize = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getInt("lyric_font_siz_position", 0);
        }
        if (increment) {
            lyricFontSize++;
            lyricFontSizeChanged = true;
        }
        // Keeps the position in 0 to 2 by wrapping: a stored 2 incremented to 3 returns 0, and an
        // out-of-range stored value also resets to 0.
        if (lyricFontSize < 0 || lyricFontSize > 2) lyricFontSize = 0;
        return lyricFontSize;
    }

    public static int pendingValue = -1;

    public static int getMinAudioDuration() {
        return PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getInt("min_audio_duration", 30000);
    }

    public static Boolean finishAppCache;

    public static void setAlarmTime(long alarmTime) {
        PreferenceManager.getDefaultSharedPreferences(MyApp.instance).edit().putLong("alarm_time", alarmTime).apply();
    }

    public static void addUserGuideState(int newState) {
        // if user guide page doesn't contain this state
        if ((userGuideState & newState) != newState) {
            userGuideState |= newState;
            PreferenceManager.getDefaultSharedPreferences(MyApp.instance).edit().putInt("bottom_sheet_content_user_guide_state", userGuideState).apply();
        }
    }

    public static void setTempCachePath(String tempCachePath) {
        PreferenceManager.getDefaultSharedPreferences(MyApp.instance).edit().putString("temp_cache_path", tempCachePath).apply();
    }
}
