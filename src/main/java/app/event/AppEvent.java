/*
 * Holds an event name plus the payload fields filled by whichever constructor built it, for
 * posting on the default EventBus. Every constructor sets name and only its own payload fields, so
 * the rest keep their defaults of null or false. Subscribers must switch on name to know which
 * field holds data.
 */
package app.event;

import app.audio.library.ColorRequest;
import app.audio.library.Song;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * UI-specific {@link Song} event dispatched via the event bus.
 *
 */
public class AppEvent {

        public final String name;
        /**
         * Unlike name, the payload fields are mutable and public, so any holder of the event can
         * replace them after it is posted.
         */
        public Song payload;
        public boolean flag;
        public ColorRequest menu;
        public String text;
        public ArrayList<Song> items;

        public AppEvent(final String event) {
            name = event;
        }

        public AppEvent(final String event,
                        final Song songItem) {
            name = event;
            payload = songItem;
        }

        public AppEvent(final String event,
                        final Song songItem,
                        final boolean loaded) {
            name = event;
            payload = songItem;
            flag = loaded;
        }

        public AppEvent(final String event, final ColorRequest menuHolder) {
            name = event;
            menu = menuHolder;
        }

        public AppEvent(final String event, final String value) {
            name = event;
            text = value;
        }

        public AppEvent(final String event, final ArrayList<Song> list) {
            name = event;
            items = list;
        }

        /**
         * Posts only a name-only event; events with a payload must be built and posted by the
         * caller.
         */
        public static void post(final String name) {
            EventBus.getDefault().post(new AppEvent(name));
        }
}
