/*
 * Runs TagEditTask on SongGroups built from tiny generated WAV files in a temporary folder, then
 * reads the tags back with jaudiotagger. The boolean given to SongGroup selects the artist field
 * when true and the album field when false. Each song's file path travels in its album field.
 */
package app.library;

import static org.junit.Assert.assertEquals;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import app.audio.library.Song;
import app.audio.library.SongGroup;

/** Below Q: the artist/album rename writes the file tags and reports only the files it wrote. */
@RunWith(RobolectricTestRunner.class)
public class TagEditTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void renameWritesTheTagOfEachReadableFile() throws Exception {
        Song written = song(1, wav("a.wav"));
        // This path lies inside the folder, but no file is ever written for it.
        Song missing = song(2, new File(folder.getRoot(), "gone.wav").getPath());
        Song album = song(3, wav("b.wav"));

        SongGroup artists = new SongGroup(new ArrayList<>(List.of(written, missing)), "Anna Berg Trio", true);
        new TagEditTask(artists).run();
        // After run, the group holds only the song whose file was written; the one without a file
        // is dropped.
        assertEquals(List.of(written), artists.songList);
        assertEquals("Anna Berg Trio", AudioFileIO.read(new File(written.album)).getTag().getFirst(FieldKey.ARTIST));

        SongGroup albums = new SongGroup(new ArrayList<>(List.of(album)), "Open Fields", false);
        new TagEditTask(albums).run();
        assertEquals(List.of(album), albums.songList);
        assertEquals("Open Fields", AudioFileIO.read(new File(album.album)).getTag().getFirst(FieldKey.ALBUM));
        // The album rename sets only the album tag, and the artist tag of that file stays empty.
        assertEquals("", AudioFileIO.read(new File(album.album)).getTag().getFirst(FieldKey.ARTIST));
    }

    private static Song song(long key, String path) {
        Song s = new Song();
        s.key = key;
        s.album = path;
        return s;
    }

    /**
     * Writes a minimal 8-bit mono PCM WAV: a 44-byte RIFF header followed by 800 one-byte samples
     * at 8000 Hz.
     */
    private String wav(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        int samples = 800;
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF fields are little-endian: the size after the first 8 bytes (36 plus the data size),
        // a 16-byte fmt chunk with format 1, one channel, 8000 Hz, a byte rate of 8000, a block
        // align of 1 and 8 bits per sample, then the data chunk size.
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        // 128 is the midpoint of unsigned 8-bit samples, so the audio is silence.
        for (int k = 0; k < samples; k++) b.put((byte) 128);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file.getPath();
    }
}
