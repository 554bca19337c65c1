package app.event;

import app.audio.library.ArtworkHolder;
import app.common.PrefsWriter;

import org.greenrobot.eventbus.EventBus;

/**
 * Playback event dispatched by the event bus.
 *
 */
public class PlaybackEvent {

        public final String name;
        /**
         * Stays 0 unless the int constructor is used.
         */
        public int code;
        public ArtworkHolder data;
        public boolean flag;

        public PlaybackEvent(final String event) {
            name = event;
        }

        public PlaybackEvent(final String event, final int type) {
            name = event;
            code = type;
        }

        public PlaybackEvent(final String event, final ArtworkHolder metaData) {
            name = event;
            data = metaData;
        }

        public PlaybackEvent(final String event, final boolean playing) {
            name = event;
            flag = playing;
        }

        /**
         * Unlike the other event classes, this does not build a PlaybackEvent here. The name goes
         * to PrefsWriter.postEvent together with EventBus.getDefault().
         */
        public static void post(final String name) {
            PrefsWriter.postEvent(name, EventBus.getDefault());
        }
}
