/*
 * Static one-line wrappers around the default shared preferences, an EventBus, LayoutInflater and
 * EditText; the helpers hold no state, and the private constructor keeps the class from being
 * instantiated elsewhere.
 */
package app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;

import app.event.PlaybackEvent;

/**
 * Small static helpers shared across the app: preference writes, event posts, row inflation and
 * string building.
 */
public final class PrefsWriter {

    private PrefsWriter() {
    }

    public static void putInt(Context context, String key, int value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the new value can be read back immediately.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void postEvent(String name, EventBus bus) {
        bus.post(new PlaybackEvent(name));
    }

    /**
     * The inflater takes parent's context, but the view is attached to root only when attachToRoot
     * is true; parent never becomes the root.
     */
    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    public static String getText(EditText editText) {
        return editText.getText().toString();
    }
}
