/*
 * Carries an event name with one UI payload and posts it on the default EventBus through static
 * helpers. Each constructor sets name plus its own fields and leaves the others at null, zero or
 * false. The snack bar and toast helpers fix the event name and put the text in message and a
 * duration in level. Subscribers must pick fields by name.
 */
package app.event;

import android.widget.Toast;

import app.audio.library.Album;
import app.audio.library.RecyclerHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * UI-specific event dispatched using the event bus.
 *
 */
public class UiEvent {

        public final String name;
        public RecyclerHolder info;
        public Runnable action;
        /**
         * Filled only by the two-argument String constructor; the snack bar and toast helpers use
         * message instead.
         */
        public String text;
        public String message;
        /**
         * Shared by two constructors: the int constructor stores an index here, the three-argument
         * constructor a duration or type.
         */
        public int level;
        public String[] tags;
        public ArrayList<Album> list;
        public boolean enabled;

    public UiEvent(final String event) {
        name = event;
    }

    public UiEvent(final String event, final int index) {
        name = event;
        level = index;
    }

    public UiEvent(final String event,
                   final RecyclerHolder meta) {
        name = event;
        info = meta;
    }

    public UiEvent(final String event, final Runnable task) {
        name = event;
        action = task;
    }

    public UiEvent(final String event, final String value) {
        name = event;
        text = value;
    }

    /**
     * The only constructor that sets two payload fields, message and level.
     */
    public UiEvent(final String event,
                   final String message,
                   final int type) {
        name = event;
        this.message = message;
        level = type;
    }

    public UiEvent(final String event,
                   final ArrayList<Album> value) {
        name = event;
        list = value;
    }

    public UiEvent(final String event, final boolean success) {
        name = event;
        enabled = success;
    }

    public UiEvent(final String event, final String[] value) {
        name = event;
        tags = value;
    }

    public static void post(final String name) {
        UiEvent event = new UiEvent(name);
        EventBus.getDefault().post(event);
    }

    public static void postWithText(final String name,
                                    final String value) {
        UiEvent event = new UiEvent(name, value);
        EventBus.getDefault().post(event);
    }

    /**
     * The flag lands in enabled, through the boolean constructor.
     */
    public static void postWithFlag(final String name,
                                    final boolean flag) {
        UiEvent event = new UiEvent(name, flag);
        EventBus.getDefault().post(event);
    }

    /**
     * duration is stored unchanged in level; subscribers read the text from message, not text.
     */
    public static void showSnackBar(final String msg,
                                    final int duration) {
        UiEvent event = new UiEvent("EventsToUI.SHOW_SNACK_BAR",
                msg, duration);
        EventBus.getDefault().post(event);
    }

    /**
     * Uses Toast.LENGTH_SHORT as level, so a toast event always carries the short duration
     * constant.
     */
    public static void showToast(final String msg) {
        UiEvent event = new UiEvent("EventsToUI.SHOW_TOAST",
                msg, Toast.LENGTH_SHORT);
        EventBus.getDefault().post(event);
    }
}
