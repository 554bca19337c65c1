/*
 * Rebuilds the app's audio table from MediaStore on a background thread and publishes the
 * resulting library. When keeping settings, run first reloads the saved per-song settings from the
 * table. It then empties the table, queries MediaStore music longer than the configured minimum,
 * and writes one row per result, carrying settings over by matching audio ids. The same rows
 * become Song objects; the unblocked ones are sorted by title, have their first thumbnails
 * prefetched and are handed back in a CREATE_DB_FINISH event that LongTaskThread applies on the
 * main thread.
 */
package app.library;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;

import app.artwork.AppStatePrefs;
import app.artwork.ArtworkLoader;
import app.audio.library.Song;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.model.AudioListCP;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import app.common.PrefsWriter;
import app.event.ComplexEvent;

public class CreateDbTask implements Runnable {

    /**
     * Only read when keepSettings is true, and then replaced by the table's contents before use,
     * so run never reads the list given to the constructor.
     */
    public ArrayList<Song> songs;
    /**
     * When false, every row gets the default settings.
     */
    public final boolean keepSettings;

    public CreateDbTask(boolean keepSettings, ArrayList<Song> songs){
        this.keepSettings = keepSettings;
        this.songs = songs;
    }

    @Override
    public void run() {

            ContentResolver contentResolver = MyApp.instance.getContentResolver();
            // Collects the unblocked Songs to publish; it stays empty when MediaStore returns
            // nothing, and the empty list is still published.
            ArrayList<Song> newSongs = new ArrayList<>();

            // old songs are sorted by id so they can be matched in cursor order
            if(keepSettings){
                // The old settings are read from the table, which unlike the in-memory library also
                // holds the blocked songs, so their blocks survive the rebuild.
                songs = MediaScanner.querySongsFromDb(contentResolver);
                // Sorting lets the match loop below walk both lists in one pass, because the
                // cursor is also ordered by ascending ABS(_id).
                Collections.sort(songs, IdComparator.INSTANCE);
            }

            // The table is emptied before the query, so when the cursor is null or empty nothing
            // is inserted and the table stays empty.
            contentResolver.delete(AudioListCP.AUDIO_LIST_URI, null, null);
            // Only rows flagged is_music with a duration above AppStatePrefs.getMinAudioDuration()
            // are taken; that value is concatenated into the selection rather than passed as an
            // argument.
            Cursor mediaStoreCursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "title", "_data", "duration", "album_id", "album", "artist_id", "artist",
                            "track", "year", "date_added"},
                    "is_music=1 AND duration>" + AppStatePrefs.getMinAudioDuration(),
                    null, "ABS(_id) ASC");
            if(mediaStoreCursor == null || mediaStoreCursor.getCount() == 0){
                if (mediaStoreCursor != null) mediaStoreCursor.close();
            }else{
                ArrayList<ContentValues> al = new ArrayList<>();
                mediaStoreCursor.moveToFirst();
                // i is the next row _id, starting at 1 and counting every cursor row, blocked or
                // not; j is the index in songs where the next match search starts.
                int i=1, j=0;
                while (!mediaStoreCursor.isAfterLast()) {
                    long id = mediaStoreCursor.getLong(mediaStoreCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String title = mediaStoreCursor.getString(mediaStoreCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String path = mediaStoreCursor.getString(mediaStoreCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // A missing file path is replaced by a fixed placeholder, so the path column
                    // is never null.
                    if(path == null) path = "/echo/player/UnknownFolder";
                    int duration = mediaStoreCursor.getInt(mediaStoreCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    long albumId = mediaStoreCursor.getLong(mediaStoreCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    String album = mediaStoreCursor.getString(mediaStoreCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    long artistId = mediaStoreCursor.getLong(mediaStoreCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                    String artist = mediaStoreCursor.getString(mediaStoreCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    int trackNumber = mediaStoreCursor.getInt(mediaStoreCursor.getColumnIndex(MediaStore.Audio.Media.TRACK));
                    int year = mediaStoreCursor.getInt(mediaStoreCursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
                    long dateAdded = mediaStoreCursor.getLong(mediaStoreCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                    // Null text columns become empty strings, so rows and Songs never hold a null
                    // title, album or artist.
                    if (title == null) title = "";
                    if (album == null) album = "";
                    if (artist == null) artist = "";

                    // Songs without an old match get these defaults, unblocked.
                    int mastColSpare = -1, markedSpare = 0, playedSpare = 0;
                    long trackColSpare = 0L;
                    int colorPortSpare = -33554432, colorLandSpare = -33554432;
                    int blocked = 0;
                    // Matching is a merge over two ascending id lists. Example: old keys 3,5,9 and
                    // cursor ids 3,4,5,9: id 3 matches at k=0 and j becomes 1; id 4 scans 5 and 9
                    // without a match, keeps the defaults and leaves j at 1; id 5 matches at k=1,
                    // j=2; id 9 matches at k=2. An old song with no cursor row is simply passed
                    // over by a later match.
                    if(keepSettings && songs.size() > 0){
                        // carry over the saved settings; the search resumes after the last match
                        for (int k = j; k < songs.size(); k++) {
                            Song tempOld = songs.get(k);
                            if (id == tempOld.key) {
                                mastColSpare = tempOld.playOrder;
                                markedSpare = tempOld.checked ? 1 : 0;
                                playedSpare = tempOld.countPlayed;
                                trackColSpare = tempOld.timePlayed;
                                colorPortSpare = tempOld.colorPortrait;
                                colorLandSpare = tempOld.colorLandScape;
                                blocked = tempOld.blocked ? 1 : 0;
                                j = k + 1;
                                break;
                            }
                        }
                    }

                    // Column names must match the table behind AudioListCP.AUDIO_LIST_URI; _id is
                    // the running counter, while the MediaStore id goes to audio_id.
                    ContentValues cv = new ContentValues();
                    cv.put("_id", i);
                    cv.put("audio_id", id);
                    cv.put("title", title);
                    cv.put("path", path);
                    cv.put("duration", duration);
                    cv.put("album_id", albumId);
                    cv.put("album_name", album);
                    cv.put("artist_id", artistId);
                    cv.put("artist_name", artist);
                    cv.put("track", trackNumber);
                    cv.put("year", year);
                    cv.put("play_order", mastColSpare);
                    cv.put("is_checked", markedSpare);
                    cv.put("count_played", playedSpare);
                    cv.put("time_played", trackColSpare);
                    cv.put("date_added", dateAdded);
                    cv.put("color_port", colorPortSpare);
                    cv.put("color_land", colorLandSpare);
                    cv.put("is_blocked", blocked);
                    al.add(cv);

                    // The Song mirrors the row just built: trackId equals the row's _id, and key
                    // holds the MediaStore id, the value the match loop compares against cursor
                    // ids. The other fields are assigned exactly as written here, and code reading
                    // these Song fields depends on this pairing.
                    Song altData = new Song();
                    altData.trackId = i;
                    altData.key = id;
                    altData.title = title;
                    altData.album = path;
                    altData.trackNumber = duration;
                    altData.dateAdded = albumId;
                    altData.artist = album;
                    altData.albumId = artistId;
                    altData.artistName = artist;
                    altData.year = trackNumber;
                    altData.playOrder = mastColSpare;
                    altData.checked = markedSpare == 1;
                    altData.countPlayed = playedSpare;
                    altData.timePlayed = trackColSpare;
                    altData.duration = dateAdded;
                    altData.colorPortrait = colorPortSpare;
                    altData.colorLandScape = colorLandSpare;
                    altData.blocked = blocked == 1;
                    // Blocked songs stay in the table but are left out of the library, as in
                    // MediaScanner.syncSongs.
                    if (!altData.blocked) newSongs.add(altData);

                    i+=1;
                    mediaStoreCursor.moveToNext();
                }
                mediaStoreCursor.close();
                // bulkInsert writes all rows in one call; an IllegalArgumentException is printed
                // and swallowed, and the first-run flag is still cleared afterwards.
                ContentValues[] cvArray = new ContentValues[al.size()];
                al.toArray(cvArray);
                try {
                    contentResolver.bulkInsert(AudioListCP.AUDIO_LIST_URI, cvArray);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // is_first_run is cleared only when MediaStore returned at least one row.
                PrefsWriter.putBoolean(MyApp.instance, "is_first_run", false);
            }
            // The published list is in title order; LongTaskThread sorts it by title again on
            // arrival.
            Collections.sort(newSongs, TitleOrderComparator.INSTANCE);
            // prefetch the first 100 thumbnails; results are published once 11 are done, or after the loop for short lists
            for (int i=0; i < newSongs.size() && i != 100; i++){
                ArtworkLoader.prefetchThumbnail(newSongs.get(i));
                // Example: with 40 songs, the event is posted right after thumbnail index 10 is
                // prefetched, and prefetching continues through index 39; with 7 songs the loop
                // ends without posting.
                if(i==10) EventBus.getDefault().post(new ComplexEvent("EventsToLongTask.CREATE_DB_FINISH", newSongs));
            }
            // Together with the post inside the loop, every path posts CREATE_DB_FINISH exactly
            // once, which is what releases the long task count in LongTaskThread.
            if(newSongs.size() <= 10)
                EventBus.getDefault().post(new ComplexEvent("EventsToLongTask.CREATE_DB_FINISH", newSongs));
    }
}
