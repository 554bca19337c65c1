package app.event;

import app.audio.library.ColoredThumbnailRequest;
import app.audio.library.Playlist;
import app.audio.library.Song;
import app.audio.library.SongGroup;
import app.audio.library.ThumbnailRequest;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Complex event dispatched using the event bus.
 *
 */
public class ComplexEvent {

        /**
         * Receivers must read the field that matches the constructor used, because every other
         * field keeps its default value.
         */
        public final String name;
        /**
         * listener holds the ThumbnailRequest and handler holds the ColoredThumbnailRequest; the
         * names do not follow the types.
         */
        public ThumbnailRequest listener;
        public ColoredThumbnailRequest handler;
        public Runnable action;
        /**
         * receiver holds the SongGroup.
         */
        public SongGroup receiver;
        public ArrayList<Song> items;
        public Playlist options;
        /**
         * Stays false unless the boolean constructor is used.
         */
        public boolean enabled;

        /**
         * Default constructor with event name.
         *
         * @param event name of the event
         */
        public ComplexEvent(final String event) {
            // Leaves every payload field null and enabled false.
            name = event;
        }

        /**
         * Constructor with event name and a custom object.
         *
         * @param event  name of the event
         * @param handle {@link ThumbnailRequest}
         */
        public ComplexEvent(final String event,
                            final ThumbnailRequest handle) {
            name = event;
            listener = handle;
        }

        /**
         * Constructor with event name and a custom object.
         *
         * @param event  name of the event
         * @param handle {@link ColoredThumbnailRequest}
         */
        public ComplexEvent(final String event,
                            final ColoredThumbnailRequest handle) {
            name = event;
            handler = handle;
        }

        /**
         * Constructor with event name and a custom object.
         *
         * @param event  name of the event
         * @param object {@link SongGroup}
         */
        public ComplexEvent(final String event, final SongGroup object) {
            name = event;
            receiver = object;
        }

        /**
         * Constructor with event name and a custom object.
         *
         * @param event name of the event
         * @param task  {@link Runnable}
         */
        public ComplexEvent(final String event, final Runnable task) {
            name = event;
            action = task;
        }

        /**
         * Constructor with event name and a custom object.
         *
         * @param event name of the event
         * @param list  list of {@link Song}
         */
        public ComplexEvent(final String event,
                            final ArrayList<Song> list) {
            name = event;
            items = list;
        }

        /**
         * Constructor with event name and a custom object.
         *
         * @param event  name of the event
         * @param list   list of {@link Song}
         * @param holder {@link Playlist}
         */
        public ComplexEvent(final String event,
                            final ArrayList<Song> list,
                            final Playlist holder) {
            name = event;
            items = list;
            options = holder;
        }

        /**
         * Constructor with event name and a flag.
         *
         * @param event   name of the event
         * @param success flag value
         */
        public ComplexEvent(final String event, final boolean success) {
            name = event;
            enabled = success;
        }

        /**
         * Dispatch an event with the specified parameters.
         *
         * @param name   name of the event
         * @param object custom object
         */
        public static void post(final String name,
                                final SongGroup object) {
            final ComplexEvent event = new ComplexEvent(name, object);
            EventBus.getDefault().post(event);
        }
}
