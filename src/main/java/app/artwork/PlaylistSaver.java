/*
 * Converts a playlist to Base64 text using Java object serialization and stores it in the default
 * shared preferences under last_playlist. Any failure while serializing is logged and leaves the
 * stored value unchanged.
 */
package app.artwork;

import android.util.Base64;

import app.audio.library.Playlist;
import androidx.preference.PreferenceManager;

import com.peldero.frannyplayer.MyApp;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

public final class PlaylistSaver implements Runnable {
    public final Playlist playlist;
    @Override
    public final void run() {
        Playlist playlistData = playlist;
        String serializeable = AppUtils.screenType;
        String result = null;
        try {
            // Serialize the playlist and keep it as Base64 text in the preferences
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The playlist and everything it references must be serializable. Otherwise
            // writeObject throws, result stays null and nothing is written.
            final ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(playlistData);
            // Closing flushes the object stream's buffered bytes into bos, so the encoding has to
            // come after it.
            out.close();
            result = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            bos.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        if (result != null) {
            // apply queues the write asynchronously and replaces any earlier value under the same
            // key.
            PreferenceManager.getDefaultSharedPreferences(MyApp.instance).edit().putString("last_playlist", result).apply();
        }
    }
    public PlaylistSaver(Playlist playlist_) {
        this.playlist = playlist_;
    }
}
