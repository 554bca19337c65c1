/*
 * Writes a new MediaStore playlist's members under the members uri that createPlaylist builds
 * before Android 10. It makes one insert per song, with play_order counting from 1 in list order.
 */
package app.library.list;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import app.audio.library.Song;

import com.peldero.frannyplayer.MyApp;

import java.util.ArrayList;
import java.util.Collections;

public final class PlaylistMembersInsertTask implements Runnable {
    public final ArrayList songs;
    public final Uri uri;

    public PlaylistMembersInsertTask(ArrayList songs, Uri uri) {
        this.songs = songs;
        this.uri = uri;
    }

    @Override public void run() {
        ArrayList tracks = songs;
        Uri uri = this.uri;
        int k = 0;
        for (Object track : Collections.unmodifiableList(tracks)) {
            Song song = (Song) track;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, song.key);
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, ++k);
            // A failed insert is printed and skipped, leaving a gap in play_order rather than
            // ending the loop.
            try {
                MyApp.instance.getContentResolver().insert(uri, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
