/*
 * Builds the playlists shown by the app and posts them to the UI as a SET_PLAYLISTS UiEvent when
 * run. run first fills slots 0 to 2 with generated lists (most played, last played, recently
 * added) from the songs given to the constructor, then appends user playlists. Below Android Q
 * these are read from MediaStore; from Q on they are copied once into the app's AudioListCP table,
 * guarded by a shared-preferences flag, and rebuilt from that table on later runs by matching
 * audio ids against the given songs. Without permission an empty list is posted.
 */
package app.library;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import app.artwork.AppStatePrefs;
import app.artwork.SettingsPrefs;
import app.audio.library.Album;
import app.audio.library.Song;
import app.event.UiEvent;

import androidx.preference.PreferenceManager;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.model.AudioListCP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class PlaylistLoader implements java.lang.Runnable {

    /**
     * One row of the app's playlists table, held so run can group rows by playlistId after the
     * cursor is closed.
     */
    public static class PlaylistMember {
        public final long playlistId;
        public final long audioId;
        public final int playOrder;

        public PlaylistMember(long playId, String playName, long audioId, int playOrder) {
            this.playlistId = playId;
            this.audioId = audioId;
            this.playOrder = playOrder;
        }

    }

    /**
     * Pool for the generated playlists and the only source used to resolve audio ids read back
     * from the app's table.
     */
    public final ArrayList < Song > tracks = new ArrayList < > ();

    /**
     * Copies the elements into a new list, so later adds or removes on the caller's list do not
     * change what run sees; the Song objects are shared.
     */
    public PlaylistLoader(ArrayList < Song > list) {
        tracks.addAll(list);
    }

    /**
     * Reads the members of system playlist plID in the order the provider returns them; returns
     * null, not an empty list, when there is no cursor or no rows.
     */
    public static ArrayList < Song > getTracksInPlaylist(long plID) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", plID);
        String[] fields = new String[] {
            "audio_id",
            "title",
            "artist",
            "_data",
            "duration",
            "album_id",
            "album",
            "artist_id",
            MediaStore.Audio.Playlists.Members.PLAY_ORDER
        };

        ArrayList < Song > r = new ArrayList<> ();

        ContentResolver resolver = MyApp.instance.getContentResolver();

        Cursor cursor = resolver.query(uri, fields, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            return null;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            long id = cursor.getLong(cursor.getColumnIndex("audio_id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String artist = cursor.getString(cursor.getColumnIndex("artist"));
            String data = cursor.getString(cursor.getColumnIndex("_data"));
            int duration = cursor.getInt(cursor.getColumnIndex("duration"));
            long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
            String album = cursor.getString(cursor.getColumnIndex("album"));
            long artistId = cursor.getLong(cursor.getColumnIndex("artist_id"));
            int playOrder = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER));

            // Columns go into Song fields exactly as assigned here, e.g. path into album and play
            // order into sortOrder; run later stores sortOrder as play_order.
            Song song = new Song();
            song.key = id;
            song.title = title;
            song.artistName = artist;
            song.album = data;
            song.trackNumber = duration;
            song.dateAdded = albumId;
            song.artist = album;
            song.albumId = artistId;
            song.sortOrder = playOrder;

            r.add(song);
            cursor.moveToNext();

        }
        cursor.close();
        return r;
    }

    /**
     * Sorts the given list in place, then collects songs with positive timePlayed until maxCount.
     * The count is tested after each add, so maxCount 0 still yields one song; times 0, 50, 30, 10
     * with maxCount 2 give the songs at 50 and 30.
     */
    public static ArrayList < Song > getRecentlyPlayed(ArrayList < Song > allTracks) {
        ArrayList < Song > r = new ArrayList<>();
        int maxCount = SettingsPrefs.getLastPlayedCount();
        int i = 0;

        Collections.sort(allTracks, LastPlayedComparator.INSTANCE);
        for (Song t: allTracks) {
            if (t.timePlayed <= 0L) continue;
            r.add(t);
            i++;
            if (i >= maxCount) break;
        }
        return r;
    }

    /**
     * Same selection on countPlayed: counts 3, 0, 7 with maxCount 5 sort to 7, 3, 0 and return the
     * two songs with 7 and 3 plays.
     */
    public static ArrayList < Song > getMostPlayed(ArrayList < Song > tracks) {
        ArrayList < Song > r = new ArrayList<>();
        int maxCount = SettingsPrefs.getMostPlayedCount();
        int i = 0;

        Collections.sort(tracks, PlayCountComparator.INSTANCE);
        for (Song t: tracks) {
            if (t.countPlayed <= 0) continue;
            r.add(t);
            i++;
            if (i >= maxCount) break;
        }
        return r;
    }

    public static ArrayList < Song > getRecentlyAdded(ArrayList < Song > tracks) {
        int numberOfWeeks = SettingsPrefs.getRecentAddedPeriod();
        // Cutoff is current Unix time in seconds minus the setting times 2592000; a setting of 2
        // subtracts 5,184,000.
        long nWeeksAgo = (System.currentTimeMillis() / 1000) - (numberOfWeeks * 2592000);

        ArrayList < Song > result = new ArrayList<> ();
        // The in-place sort fixes the result order; every song whose duration exceeds the cutoff
        // is kept, with no count limit.
        Collections.sort(tracks, DateAddedComparator.INSTANCE);

        for (Song t: tracks) {
            if (t.duration > nWeeksAgo) result.add(t);
        }
        return result;
    }

    /**
     * Puts most played at index 0, last played at 1 and, if addRecentlyAddeds, recently added at
     * 2, replacing an entry already there or appending. Appends land on the intended index only
     * when lower slots exist, as in run, which starts from an empty list.
     */
    public static void addSmartPlaylists(ArrayList <Album> playlists, ArrayList <Song> tracks, boolean addRecentlyAddeds) {

        // The helpers sort their argument in place, so working on a copy leaves the caller's order
        // intact.
        ArrayList <Song> t = new ArrayList<>(tracks);

        if (t.size() == 0) t = MediaScanner.querySongsFromDb(MyApp.instance.getContentResolver());

        ArrayList <Song> mostPlayedtTracks = getMostPlayed(t);
        Album mostPlayed = new Album(-1000L, MyApp.getResourceString(R.string.playlist_most_played), mostPlayedtTracks);

        if (playlists.size() > 0) {
            playlists.set(0, mostPlayed);
        } else {
            playlists.add(mostPlayed);
        }

        ArrayList <Song> recentlyPlayed = getRecentlyPlayed(t);
        Album last = new Album(-2000L, MyApp.getResourceString(R.string.playlist_last_played), recentlyPlayed);

        if (playlists.size() > 1) {
            playlists.set(1, last);
        } else {
            playlists.add(last);
        }

        if (addRecentlyAddeds) {
            ArrayList <Song> recentlyAdded = getRecentlyAdded(t);
            Album recentlyAddedPlaylist = new Album(-3000L, MyApp.getResourceString(R.string.playlist_recent_added), recentlyAdded);

            if (playlists.size() > 2) {
                playlists.set(2, recentlyAddedPlaylist);
            } else {
                playlists.add(recentlyAddedPlaylist);
            }

        }
    }

    /**
     * One member query per playlist through getTracksInPlaylist; a null cursor gives an empty
     * list, and an empty cursor skips the loop since isAfterLast is already true.
     */
    public final ArrayList < Album > loadPlaylists() {
        ArrayList < Album > playlists = new ArrayList<> ();

        ContentResolver resolver = MyApp.instance.getContentResolver();
        String[] projection = {MediaStore.Audio.Playlists._ID, MediaStore.Audio.PlaylistsColumns.NAME};
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));

                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.PlaylistsColumns.NAME));

                Album playlist = new Album(id, name);
                playlist.replaceSongs(getTracksInPlaylist(id));

                playlists.add(playlist);
                cursor.moveToNext();
            }

            cursor.close();
        }
        return playlists;
    }

    @Override
    public void run() {

        ArrayList <Album> newPlaylists = new ArrayList<> ();

        if (MainActivity.permissionGranted) {

            // Called on the empty list first, so the generated playlists take indexes 0 to 2 and
            // user playlists follow.
            addSmartPlaylists(newPlaylists, tracks, true);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                newPlaylists.addAll(loadPlaylists());

            } else {
                // On newer Android versions, the system playlists are copied once into this app's own table
                ArrayList<Album> newModelPlaylists = new ArrayList<>();

                // Preferences are read only while the static cache is null; later runs in the same
                // process reuse it.
                if (AppStatePrefs.finishAppCache == null)
                  AppStatePrefs.finishAppCache = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getBoolean("shared_prefs_has_playlist_copied", false);
                Boolean finishApp = AppStatePrefs.finishAppCache;

                if (!finishApp) { // Playlists have not been copied yet
                    // The flag is set and persisted before copying, so every later run takes the
                    // read branch whether or not all inserts below complete.
                    AppStatePrefs.finishAppCache = Boolean.TRUE;

                    PreferenceManager.getDefaultSharedPreferences(MyApp.instance).edit().putBoolean("shared_prefs_has_playlist_copied",true).apply();
                    // load the system playlists
                    newModelPlaylists.addAll(loadPlaylists());

                    // Import the loaded playlists into our internal playlists table
                    ContentResolver cr = MyApp.instance.getContentResolver();

                    // Internal playlist ids are 1-based positions in load order, not the system
                    // ids; the published playlists carry the same ids as the copied rows.
                    int j = 0;

                    for (Album playlist: newModelPlaylists) {
                        j++;
                        String playlistName = playlist.title;
                        // set does not change the list's size, which ArrayList does not count as a
                        // structural change, so it is allowed inside this for-each loop.
                        newModelPlaylists.set(j - 1, new Album(j, playlistName, playlist.songs));

                        // One row per song, repeating the playlist name on each.
                        for (Song t: playlist.songs) {
                            ContentValues values = new ContentValues();

                            values.put("playlist_id", j);
                            values.put("playlist_name", playlistName);
                            values.put("audio_id", t.key);
                            values.put("play_order", t.sortOrder);

                            cr.insert(AudioListCP.PLAYLISTS_URI, values);
                        }
                    }

                } else { // Playlists were copied before: read them from our internal table
                    final String[] PROJECTION_PLAYLISTS = {
                        "playlist_id",
                        "playlist_name",
                        "audio_id",
                        "play_order"
                    };

                    ContentResolver resolver = MyApp.instance.getContentResolver();
                    Cursor c = resolver.query(AudioListCP.PLAYLISTS_URI, PROJECTION_PLAYLISTS, null, null, null);

                    // With no cursor, only the generated playlists are posted.
                    if ( c != null) {
                        ArrayList<PlaylistMember> playlistMembers = new ArrayList<>();
                        // Last name read wins per id; HashMap has no defined order, so playlists
                        // come out in its iteration order rather than by id.
                        HashMap<Long, String> playlistNames = new HashMap<>();

                        c.moveToFirst();

                        while (!c.isAfterLast()) {
                            long id = c.getLong(c.getColumnIndex("playlist_id"));
                            String playlistName = c.getString(c.getColumnIndex("playlist_name"));
                            playlistNames.put(id, playlistName);

                            long audioId = c.getLong(c.getColumnIndex("audio_id"));
                            int playOrder = c.getInt(c.getColumnIndex("play_order"));

                            playlistMembers.add(new PlaylistMember(id, playlistName, audioId, playOrder));
                            c.moveToNext();
                        }
                        c.close();

                        // Each playlist scans every member row, and each member scans tracks
                        // linearly.
                        for (Long key: playlistNames.keySet()) {

                            long id = key;
                            Album playlist = new Album(id, playlistNames.get(id));
                            ArrayList<Song> tracksInPlaylist = new ArrayList<>();

                            for (PlaylistMember pm: playlistMembers) {

                                if (pm.playlistId != id) continue;

                                long audioId = pm.audioId;

                                // Members whose audio id is not among the loader's songs are
                                // dropped.
                                Song t = tracks.stream()
                                    .filter(item -> item.key == audioId)
                                    .findFirst()
                                    .orElse(null);

                                if (t != null) {
                                    // A new Song takes this member's play order, so the Song in
                                    // tracks keeps its own sortOrder.
                                    Song copy = new Song(t);
                                    copy.sortOrder = pm.playOrder;
                                    tracksInPlaylist.add(copy);
                                }
                            }

                            playlist.replaceSongs(tracksInPlaylist);
                            newModelPlaylists.add(playlist);
                        }
                    }
                }
                // The combined list is posted below even when it holds only the generated
                // playlists.
                newPlaylists.addAll(newModelPlaylists);
            }
        }

        // Send the playlists to the UI
        EventBus.getDefault().post(new UiEvent("EventsToUI.SET_PLAYLISTS", newPlaylists));
    }

}
