/*
 * Writes play_order values 1, 2, 3 and so on, in list order, to each song's row under uri through
 * the app's ContentResolver. Below API 29, the row is matched by audio_id alone; from API 29 on,
 * it must also match playlist_id.
 */
package app.favorite;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;

import com.peldero.frannyplayer.MyApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.audio.library.Song;

public final class PlaylistOrderUpdater implements Runnable {

    public final ArrayList songs;
    public final long playlistId;
    public final Uri uri;

    @Override
    public final void run() {
        final ArrayList songs = this.songs;
        long playlistId = this.playlistId;
        final Uri uri = this.uri;
        // Iterating an unmodifiable view means the loop itself cannot change the caller's list.
        final List readOnlySongs = Collections.unmodifiableList(songs);

        int order = 0;

        for (Object item : readOnlySongs) {
            final Song song = (Song) item;
            String where;
            if (Build.VERSION.SDK_INT < 29) {
                where = "audio_id=" + song.key;
            } else {
                where = "playlist_id=" + playlistId + " AND " + "audio_id" + "=" +
                        song.key;
            }

            ContentValues values = new ContentValues();
            // Incremented before use, so with three songs the orders written are 1, 2 and 3.
            ++order;

            values.put("play_order", order);
            // A failed update is printed and skipped, and the following songs still get their
            // numbers.
            try {
                MyApp.instance.getContentResolver().update(uri, values, where,
                        null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public PlaylistOrderUpdater(ArrayList songs, long playlistId, Uri uri) {
        this.songs = songs;
        this.playlistId = playlistId;
        this.uri = uri;
    }
}
