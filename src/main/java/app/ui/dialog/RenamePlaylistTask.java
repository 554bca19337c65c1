/*
 * Renames a playlist by updating the playlist_name column of one playlist row for each given track
 * through the app's content provider. When every track is done, it posts a reload event.
 */
package app.ui.dialog;

import android.content.ContentValues;

import app.audio.library.Song;
import app.common.PrefsWriter;
import app.event.AppEvent;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.model.AudioListCP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes the new playlist name into the playlist row of each given track.
 */
public final class RenamePlaylistTask implements Runnable {

    public final PlaylistNameDialog dialog;
    /**
     * Must contain only Song objects: the loop reads each element as a Song.
     */
    public final ArrayList tracks;
    public final String newName;

    public RenamePlaylistTask(PlaylistNameDialog dialog, ArrayList tracks, String newName) {
        this.dialog = dialog;
        this.tracks = tracks;
        this.newName = newName;
    }

    @Override
    public void run() {

        final PlaylistNameDialog pnDialog = dialog;
        final ArrayList playlistItems = tracks;
        final String newName = this.newName;

        // Each pass builds a selection that matches one row by playlist id and track key. For
        // example, playlistId 7 and key 42 give "playlist_id=7 AND audio_id=42".
        List<Song> items = Collections.unmodifiableList(playlistItems);
        for(int i = 0; i < items.size(); i++) {
            final Song item = items.get(i);
            final String selection = PrefsWriter.builderOf("playlist_id=")
                    .append(pnDialog.playlistId)
                    .append(" AND ")
                    .append("audio_id")
                    .append("=")
                    .append(item.key)
                    .toString();

            final ContentValues values = new ContentValues();
            values.put("playlist_name", newName);
            // If one update throws, the trace is printed and the loop goes on with the next track,
            // so a failed row does not stop the rest.
            try {
                MyApp.instance.getContentResolver().update(
                        AudioListCP.PLAYLISTS_URI, values, selection, null);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The event is posted even when the list is empty or some updates failed, so the adapter
        // reloads in every case.
        AppEvent.post("EventsToAdapter.RELOAD_PLAYLIST");
    }
}
