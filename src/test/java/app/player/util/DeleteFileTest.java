/*
 * Fills the test media library and loads the scanned songs into AudioRepository.songs. It then
 * calls PlaybackUtils.deleteTrack twice: first with a copy whose path leads to no file, then with
 * a real song. The counts 6 and 5 assume the scan yields six songs. The failed delete must leave
 * the list as it was. The real one must remove the file, the list entry and one MediaStore row.
 */
package app.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;

import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.library.MediaScanner;

import com.peldero.frannyplayer.HostStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Below Android Q: "delete file" removes the file, the song and its media-library row; a file that cannot be deleted changes nothing. */
@RunWith(RobolectricTestRunner.class)
public class DeleteFileTest {

    @Test
    public void deletingAFileDropsTheSongAndItsRow() throws Exception {
        HostStart.fillMediaLibrary();
        AudioRepository.songs.addAll(MediaScanner.syncSongs(true));
        Song song = AudioRepository.songs.get(0);
        // The copy takes the second song's fields, and its album field (the file path here)
        // becomes the first song's path plus ".gone", so no file exists at that path.
        Song missing = new Song(AudioRepository.songs.get(1));
        missing.album = song.album + ".gone";

        PlaybackUtils.deleteTrack(missing);
        // All six songs are still listed, so a path that cannot be deleted removes nothing from
        // the repository.
        assertEquals(6, AudioRepository.songs.size());

        assertTrue(new File(song.album).exists());
        PlaybackUtils.deleteTrack(song);
        assertFalse(new File(song.album).exists());
        assertEquals(5, AudioRepository.songs.size());
        assertFalse(AudioRepository.songs.contains(song));
        // The MediaStore count is polled for up to 5000 ms rather than checked once; six rows less
        // the deleted song's row gives 5.
        HostStart.waitFor(() -> mediaRows() == 5, 5000);
    }

    /**
     * Counts every row under the external audio URI, asking only for _id; try-with-resources
     * closes the cursor even when counting throws.
     */
    private static int mediaRows() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, null)) {
            return c.getCount();
        }
    }
}
