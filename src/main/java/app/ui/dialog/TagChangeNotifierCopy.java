/*
 * After an update query in AudioQueryHandler completes, posts a tag-changed event to the default
 * EventBus with the song and tells PlaybackQueue the song changed.
 */
package app.ui.dialog;

import app.audio.library.AudioQueryHandler;
import app.audio.library.Song;
import app.event.AppEvent;
import app.playback.PlaybackQueue;

import org.greenrobot.eventbus.EventBus;

public final class TagChangeNotifierCopy implements AudioQueryHandler.UpdateCallback {

    public final Song item;

    public TagChangeNotifierCopy(Song item) {
        this.item = item;
    }

    @Override
    public void onResult(int token, Object cookie, int result) {
        Song tmpAudioItem = item;

        EventBus.getDefault().post(new AppEvent("EventsToAdapter.NOTIFY_MULTIPLE_TAG_CHANGED", tmpAudioItem));
        PlaybackQueue.onSongChanged(tmpAudioItem, true);
    }
}
