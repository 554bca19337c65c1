/*
 * Writes a new playlist's members into the app's AudioListCP provider, one row per song. On
 * Android 10 and later, createPlaylist hands it to PlaybackUtils.executeLongRunnable.
 */
package app.library.list;

import android.content.ContentResolver;
import android.content.ContentValues;

import app.audio.library.Song;

import com.peldero.frannyplayer.model.AudioListCP;

import java.util.ArrayList;
import java.util.Collections;

public final class PlaylistMembersBulkInsertTask implements Runnable {
    public final ArrayList songs;
    public final long playlistId;
    public final String playlistName;
    public final ContentResolver resolver;

    public PlaylistMembersBulkInsertTask(ArrayList songs, long playlistId, String playlistName, ContentResolver resolver) {
        this.songs = songs;
        this.playlistId = playlistId;
        this.playlistName = playlistName;
        this.resolver = resolver;
    }

    @Override public void run() {
        ArrayList tracks = songs;
        long playlistId = this.playlistId;
        String playlistName = this.playlistName;
        ContentResolver resolver = this.resolver;

        // play_order runs from 1 in list order, so three songs get 1, 2 and 3.
        int sequence = 0;
        for (Object track : Collections.unmodifiableList(tracks)) {
            Song song = (Song) track;
            ContentValues values = new ContentValues();
            values.put("playlist_id", playlistId);
            values.put("playlist_name", playlistName);
            values.put("audio_id", song.key);
            values.put("play_order", ++sequence);
            // Each insert fails on its own: the error is printed and the loop goes on, so if the
            // second of three fails the stored orders are 1 and 3.
            try {
                resolver.insert(AudioListCP.PLAYLISTS_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
