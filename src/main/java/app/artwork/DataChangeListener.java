/*
 * When the audio query handler reports an update result, this notifies adapters that data changed
 * and then republishes the song list through AudioRepository; one shared instance is exposed.
 */
package app.artwork;

import app.audio.library.AudioQueryHandler;
import app.audio.library.AudioRepository;
import app.event.AppEvent;

public final class DataChangeListener implements AudioQueryHandler.UpdateCallback {

    public static final DataChangeListener instance = new DataChangeListener();

    @Override
    public final void onResult(int token, Object cookie, int result) {
        AppEvent.post("EventsToAdapter.NOTIFY_DATA_CHANGE");
        AudioRepository.publishSongs();
    }
}
