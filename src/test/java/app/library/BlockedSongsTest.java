/*
 * Runs MediaScanner.syncSongs against a Robolectric media store seeded with six songs, loading
 * once before any change and again afterwards with each argument value. Between the loads, id 3 is
 * flagged in the app's own audio list provider, and id 6 is deleted from the system media store.
 * The app's table is then queried directly to tell which of the two removals also drops a row
 * there.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;

import app.audio.library.Song;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.model.AudioListCP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A blocked song stays out of the library when it is loaded again; a file the system deleted leaves it and its row. */
@RunWith(RobolectricTestRunner.class)
public class BlockedSongsTest {

    @Test
    public void blockedAndDeletedSongsLeaveTheLoadedLibrary() throws Exception {
        HostStart.fillMediaLibrary();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The library is loaded once before any change, so the later count of four is measured
        // against all six seeded songs.
        assertEquals(6, MediaScanner.syncSongs(true).size());

        ContentValues blocked = new ContentValues();
        blocked.put("is_blocked", 1);
        // The flag is written to the app's provider and matched on audio_id, while the media-store
        // entry for song 3 stays in place.
        resolver.update(AudioListCP.AUDIO_LIST_URI, blocked, "audio_id=?", new String[]{"3"});
        // Song 6 is removed from the media store itself, as a file deleted on the device would be.
        resolver.delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 6), null, null);

        ArrayList<Song> library = MediaScanner.syncSongs(true);
        // Six seeded songs, minus the flagged 3 and the deleted 6, leaves four.
        assertEquals(4, library.size());
        for (Song s : library) assertFalse(s.title, s.key == 3 || s.key == 6);
        try (Cursor c = resolver.query(AudioListCP.AUDIO_LIST_URI, new String[]{"audio_id"}, null, null, null)) {
            // Five rows: only the deleted song's row is gone, and the flagged song keeps its row.
            assertEquals(5, c.getCount());
        }
        // The false argument gives the same four, so the flag and the deletion hold for either
        // argument.
        assertEquals(4, MediaScanner.syncSongs(false).size());
    }
}
