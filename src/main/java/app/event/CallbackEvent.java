/*
 * Pairs an event name with one callback: a ThumbnailRequest, a ColoredThumbnailRequest or a
 * Runnable. Each constructor fills just one of the three, leaving the others null. The class has
 * no post helper, so callers build instances themselves.
 */
package app.event;

import app.audio.library.ColoredThumbnailRequest;
import app.audio.library.ThumbnailRequest;

/**
 * Event carrying a thumbnail request or a task.
 *
 */
public class CallbackEvent {

        public final String name;
        public ThumbnailRequest listener;
        public ColoredThumbnailRequest handler;
        /**
         * Stays null unless the Runnable constructor was used, so read name before running it.
         */
        public Runnable action;

        public CallbackEvent(final String event) {
            name = event;
        }

        public CallbackEvent(final String event, final ThumbnailRequest handle) {
            name = event;
            listener = handle;
        }

        public CallbackEvent(final String event,
                             final ColoredThumbnailRequest handle) {
            name = event;
            handler = handle;
        }

        public CallbackEvent(final String event, final Runnable task) {
            name = event;
            action = task;
        }
}
