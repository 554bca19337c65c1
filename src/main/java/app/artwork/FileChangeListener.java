/*
 * Shared callback for a finished audio query update: whatever the token or result, it posts
 * file-deleted and data-changed events to adapters, then republishes the song list.
 */
package app.artwork;

import app.audio.library.AudioQueryHandler;
import app.audio.library.AudioRepository;
import app.event.AppEvent;

public final class FileChangeListener implements AudioQueryHandler.UpdateCallback {
  public static final FileChangeListener INSTANCE = new FileChangeListener();

  @Override
  public final void onResult(int token, Object cookie, int result) {
    AppEvent.post("EventsToAdapter.NOTIFY_FILE_DELETED");
    AppEvent.post("EventsToAdapter.NOTIFY_DATA_CHANGE");

    AudioRepository.publishSongs();
  }
}
