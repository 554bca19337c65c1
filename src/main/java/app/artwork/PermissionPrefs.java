/*
 * Caches the never-ask-again permission flag, loading it from the default shared preferences on
 * first read with false as the default.
 */
package app.artwork;

import androidx.preference.PreferenceManager;
import app.event.UiEvent;

import com.peldero.frannyplayer.MyApp;

public class PermissionPrefs {
    public static Boolean neverAskAgain;

    public static boolean isNeverAskAgain() {
        if (neverAskAgain == null) {
            neverAskAgain = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getBoolean("USER_NEVER_ASK_AGAIN", false);
        }
        return neverAskAgain;
    }

    public static void setNeverAskAgain(boolean newValue) {
        // Unchanged values return early, so the write and the PERMISSION_STATE_CHANGED event
        // happen only on a real change.
        if (isNeverAskAgain() == newValue) return;
        neverAskAgain = newValue;
        PreferenceManager.getDefaultSharedPreferences(MyApp.instance).edit().putBoolean("USER_NEVER_ASK_AGAIN", newValue).apply();
        UiEvent.post("EventsToUI.PERMISSION_STATE_CHANGED");
    }
}
