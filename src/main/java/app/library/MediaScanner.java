/*
 * Reconciles the app's own audio table, reached through AudioListCP, with the music the MediaStore
 * reports, and returns the songs that are not blocked. querySongsFromDb reads the app table.
 * syncSongs reads the MediaStore and then, in order, deletes app rows whose songs vanished,
 * rewrites changed rows (skipped when init is true), bulk-inserts new songs and caches their art
 * on disk. Matching between the two lists relies on Song.equals through contains, indexOf and
 * removeAll. run does a sync with init false and posts the result as an UPDATE_DB_FINISH event.
 */
package app.library;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import androidx.preference.PreferenceManager;

import app.artwork.AppStatePrefs;
import app.artwork.ArtworkLoader;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.event.ComplexEvent;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.model.AudioListCP;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MediaScanner implements Runnable {

    /**
     * Reads every row of the app audio table sorted by title and maps each column onto a Song
     * field; a null cursor gives an empty list. Columns land in the fields exactly as syncSongs
     * writes them: path into album, duration into trackNumber, album_id into dateAdded, album_name
     * into artist, artist_id into albumId, track into year, date_added into duration, so values
     * written there read back the same way. The projected year column is never read.
     */
    public static ArrayList<Song> querySongsFromDb(final ContentResolver resolver) {
        final ArrayList<Song> songs = new ArrayList<>();
        final String[] projection = {
                "_id", "audio_id", "title", "path", "duration", "album_id",
                "album_name", "artist_id", "artist_name", "track", "year",
                "play_order", "is_checked", "count_played", "time_played", "date_added",
                "color_port", "color_land", "is_blocked"};
        final Cursor cursor = resolver.query(AudioListCP.AUDIO_LIST_URI,
                projection, null, null, "title ASC");
        if (cursor == null) return songs;

        while (cursor.moveToNext()) {
            final Song song = new Song();
            song.trackId = cursor.getInt(cursor.getColumnIndex("_id"));
            song.key = cursor.getLong(cursor.getColumnIndex("audio_id"));
            song.title = cursor.getString(cursor.getColumnIndex("title"));
            song.album = cursor.getString(cursor.getColumnIndex("path"));
            song.trackNumber = cursor.getInt(cursor.getColumnIndex("duration"));
            song.dateAdded = cursor.getLong(cursor.getColumnIndex("album_id"));
            song.artist = cursor.getString(cursor.getColumnIndex("album_name"));
            song.albumId = cursor.getLong(cursor.getColumnIndex("artist_id"));
            song.artistName = cursor.getString(cursor.getColumnIndex("artist_name"));
            song.year = cursor.getInt(cursor.getColumnIndex("track"));
            song.playOrder = cursor.getInt(cursor.getColumnIndex("play_order"));
            // Stored as an integer; only the value 1 reads as true.
            song.checked = cursor.getInt(cursor.getColumnIndex("is_checked")) == 1;
            song.countPlayed = cursor.getInt(cursor.getColumnIndex("count_played"));
            song.timePlayed = cursor.getLong(cursor.getColumnIndex("time_played"));
            song.duration = cursor.getLong(cursor.getColumnIndex("date_added"));
            song.blocked = cursor.getInt(cursor.getColumnIndex("is_blocked")) == 1;
            // colors are optional
            final int colorIndex1 = cursor.getColumnIndex("color_port");
            // A null colour leaves the Song field untouched, so rows saved without colours still
            // load.
            if (!cursor.isNull(colorIndex1)) {
                song.colorPortrait = cursor.getInt(colorIndex1);
            }
            final int colorIndex2 = cursor.getColumnIndex("color_land");
            if (!cursor.isNull(colorIndex2)) {
                song.colorLandScape = cursor.getInt(colorIndex2);
            }
            // A row equal by Song.equals to one already kept is dropped, so the first in title
            // order wins; contains makes this loop quadratic in the row count.
            if (!songs.contains(song)) {
                songs.add(song);
            }
        }
        cursor.close();
        return songs;
    }

    // do not run on UI thread
    public static ArrayList<Song> syncSongs(final boolean init) {
        // Blocking provider queries and writes follow, and the resolver comes from MyApp.instance,
        // so the application object must exist first.
        final ContentResolver resolver = MyApp.instance.getContentResolver();

        // 1) query from media provider
        final ArrayList<Song> mediaStoreSongs = new ArrayList<>();
        // Only music longer than the configured minimum is read. The path is the absolute _data
        // path on every version, the form CreateDbTask stores, so unchanged rows compare equal.
        Cursor cursor = resolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]
                        {
                                "_id",
                                "title",
                                "_data",
                                "duration",
                                "album_id",
                                "album",
                                "artist_id",
                                "artist",
                                "track",
                                "year",
                                "date_added"
                        },
                "is_music=1 AND duration>" + AppStatePrefs.getMinAudioDuration(),
                null,
                "ABS(_id) DESC");
        // Rows are mapped with the same field layout querySongsFromDb uses; null title, album and
        // artist become empty strings, so rows this method inserts never store those as null.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final Song song = new Song();
                final long key = cursor.getLong(cursor.getColumnIndex("_id"));
                String value = cursor.getString(cursor.getColumnIndex("title"));
                final String path = cursor.getString(cursor.getColumnIndex("_data"));
                value = value == null ? "" : value;
                song.key = key;
                song.title = value;
                // A missing _data path is replaced by a fixed placeholder path, so album is never
                // null for a scanned song.
                song.album = path != null ? path : "/echo/player/UnknownFolder";
                song.trackNumber = cursor.getInt(cursor.getColumnIndex("duration"));
                song.dateAdded = cursor.getLong(cursor.getColumnIndex("album_id"));
                final String albumName = cursor.getString(cursor.getColumnIndex("album"));
                song.artist = albumName == null ? "" : albumName;
                song.albumId = cursor.getLong(cursor.getColumnIndex("artist_id"));
                final String artistName = cursor.getString(cursor.getColumnIndex("artist"));
                song.artistName = artistName == null ? "" : artistName;
                song.year = cursor.getInt(cursor.getColumnIndex("track"));
                song.duration = cursor.getLong(cursor.getColumnIndex("date_added"));
                mediaStoreSongs.add(song);
                cursor.moveToNext();
            }
        } // END_QUERY_MEDIA_PROVIDER
        if (cursor != null) cursor.close();

        // 2) query from app db
        final ArrayList<Song> appDbSongs = querySongsFromDb(resolver);

        // 3) delete no longer found songs from db and queue
        final ArrayList<Song> uselessSongs = new ArrayList<>(appDbSongs);
        // Example: the app table holds A, B, C and the MediaStore holds B, C, D; uselessSongs
        // becomes A, appDbSongs shrinks to B, C, and D is added later in step 5.
        uselessSongs.removeAll(mediaStoreSongs);
        appDbSongs.removeAll(uselessSongs);     // new 2) - uselessSongs
        for (int k = 0; k < uselessSongs.size(); k++) {
            if (uselessSongs.get(k) != null) {
                // The stale row is deleted by its app-table _id (trackId), not by its MediaStore
                // key.
                resolver.delete(ContentUris.withAppendedId(AudioListCP.AUDIO_LIST_URI, uselessSongs.get(k).trackId),
                        null, null);
                // On Q and later the song's playlist entries, matched by audio_id, and its saved
                // lyric preference are removed too; the inner version check repeats the outer one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    final String selection = "audio_id=" + uselessSongs.get(k).key;
                    resolver.delete(AudioListCP.PLAYLISTS_URI, selection, null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).edit();
                        editor.remove("user_saved_lyric_" + uselessSongs.get(k).key).apply();
                    }
                }
            }
        }
        if (uselessSongs.size() > 0) {
            // Raised only when at least one stale row was deleted.
            AudioRepository.updating.set(true);
        }

        // 4) update info in db and queue
        if (!init) {
            // Runs only when init is false, so the startup load only deletes and inserts.
            for (final Song song : appDbSongs) {
                final int index = mediaStoreSongs.indexOf(song);
                if (index != -1) {
                    final Song foundSong = mediaStoreSongs.get(index);
                    // On Q and later only path, album_id, artist_id and date_added are compared
                    // and written, leaving title, names and track as stored. Before Q all eight
                    // mapped fields are compared and any difference rewrites all of them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (song.dateAdded != foundSong.dateAdded ||
                                song.albumId != foundSong.albumId ||
                                !song.album.equals(foundSong.album) ||
                                song.duration != foundSong.duration) {
                            song.dateAdded = foundSong.dateAdded;
                            song.albumId = foundSong.albumId;
                            song.album = foundSong.album;
                            song.duration = foundSong.duration;
                            final ContentValues values = new ContentValues();
                            values.put("album_id", song.dateAdded);
                            values.put("path", song.album);
                            values.put("artist_id", song.albumId);
                            values.put("date_added", song.duration);
                            final String selection = "audio_id=" + song.key;
                            // A rejected update is only logged; the in-memory song already holds
                            // the new values either way.
                            try {
                                resolver.update(AudioListCP.AUDIO_LIST_URI, values, selection, null);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            // Art is re-cached from the MediaStore copy only after a changed row.
                            ArtworkLoader.cacheArtToDisk(foundSong);
                        }
                    } else if (song.title.equals(foundSong.title) &&                // not a real change
                            song.artistName.equals(foundSong.artistName) &&
                            song.dateAdded == foundSong.dateAdded &&
                            song.artist.equals(foundSong.artist) &&
                            song.albumId == foundSong.albumId &&
                            song.album.equals(foundSong.album) &&
                            song.year == foundSong.year &&
                            song.duration == foundSong.duration) {
                        // Identical rows skip the write and the art caching.
                        continue;
                    } else {
                        song.title = foundSong.title;
                        song.artistName = foundSong.artistName;
                        song.dateAdded = foundSong.dateAdded;
                        song.artist = foundSong.artist;
                        song.albumId = foundSong.albumId;
                        song.album = foundSong.album;
                        song.year = foundSong.year;
                        song.duration = foundSong.duration;
                        final ContentValues values = new ContentValues();
                        values.put("title", song.title);
                        values.put("artist_name", song.artistName);
                        values.put("album_name", song.artist);
                        values.put("album_id", song.dateAdded);
                        values.put("path", song.album);
                        values.put("artist_id", song.albumId);
                        values.put("track", song.year);
                        values.put("date_added", song.duration);
                        final String selection = "audio_id=" + song.key;
                        try {
                            resolver.update(AudioListCP.AUDIO_LIST_URI, values, selection, null);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        ArtworkLoader.cacheArtToDisk(foundSong);
                    }
                }
            }
        } // END_UPDATE

        // 5) add new songs to db and queue (start)
        final ArrayList<Song> newerQueue = new ArrayList<>(); // temp, for disk art
        // Songs the MediaStore has but the app list lacks are added to the returned list and
        // queued for insertion; the newerQueue check keeps each one queued once.
        for (final Song song : mediaStoreSongs) {
            if (!appDbSongs.contains(song)) {
                appDbSongs.add(song);
                if (!newerQueue.contains(song)) {
                    newerQueue.add(song);
                }
            }
        }

        // 6) insert songs to db
        if (newerQueue.size() > 0) {
            // Raised before inserting, whenever at least one new song exists.
            AudioRepository.refreshPending.set(true);
            final ArrayList<ContentValues> songEntries = new ArrayList<>();
            for (int i = 0; i < newerQueue.size(); i++) {
                final Song song = newerQueue.get(i);
                final ContentValues values = new ContentValues();
                values.put("audio_id", song.key);
                values.put("title", song.title);
                values.put("path", song.album);
                values.put("duration", song.trackNumber);
                values.put("album_id", song.dateAdded);
                values.put("album_name", song.artist);
                values.put("artist_id", song.albumId);
                values.put("artist_name", song.artistName);
                values.put("track", song.year);
                // New rows start unplayed, unchecked, unblocked and with play_order -1; the
                // colours come from whatever the Song holds, since the scan never sets them.
                values.put("play_order", -1);
                values.put("is_checked", 0);
                values.put("count_played", 0);
                values.put("time_played", 0);
                values.put("date_added", song.duration);
                values.put("color_port", song.colorPortrait);
                values.put("color_land", song.colorLandScape);
                values.put("is_blocked", 0);
                songEntries.add(values);
            }
            final ContentValues[] contentValues = new ContentValues[songEntries.size()];
            songEntries.toArray(contentValues);
            // A rejected bulk insert is only logged; the songs stay in the returned list and their
            // art is still cached.
            try {
                resolver.bulkInsert(AudioListCP.AUDIO_LIST_URI, contentValues);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // 6) cache disk art for each new song (end)
            for (final Song song : newerQueue) {
                ArtworkLoader.cacheArtToDisk(song);
            }
        }

        // 7) filter out blocked songs
        final ArrayList<Song> allowedSongs = new ArrayList<>();
        // Blocked rows stay in the app table but are left out of the returned list.
        for (final Song song : appDbSongs) {
            if (!song.blocked) {
                allowedSongs.add(song);
            }
        }
        return allowedSongs;
    }

    @Override
    public void run() {
        // The list posted includes unchanged, updated and newly inserted songs, minus blocked
        // ones.
        final ArrayList<Song> modifiedSongs = syncSongs(false);
        EventBus.getDefault().post(new ComplexEvent("EventsToLongTask.UPDATE_DB_FINISH", modifiedSongs));
    }
}
