/*
 * Update callback that ignores its token, cookie and result arguments and reports the held song to
 * EditTagDialog as having a changed tag.
 */
package app.ui.dialog;

import app.audio.library.AudioQueryHandler;
import app.audio.library.Song;

public final class PlaylistEntryCallback implements AudioQueryHandler.UpdateCallback {
    public final Song track;

    public PlaylistEntryCallback(Song song) {
        track = song;
    }

    @Override
    public void onResult(int token, Object cookie, int result) {
       EditTagDialog.notifyTagChanged(track);
    }
}
