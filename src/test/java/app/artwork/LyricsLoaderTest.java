/*
 * Builds ID3v2.3, ID3v2.4 and FLAC byte images in memory and checks that
 * LyricsLoader.readLyricsTag returns the lyric text from each, stepping over other frames and
 * comments, and returns an empty string for a truncated or unknown stream.
 */
package app.artwork;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** The lyric tag parser behind the lyric views. */
@RunWith(RobolectricTestRunner.class)
public class LyricsLoaderTest {

    @Test
    public void id3LyricFramesAreFoundAndDecoded() throws IOException {
        // A TIT2 frame comes first, so the parser has to skip a frame that is not a lyric; the
        // USLT body is encoding 0, language eng, descriptor "d" with its zero terminator, then the
        // text.
        byte[] title = frame(3, "TIT2", cat(new byte[]{0}, "Song".getBytes(StandardCharsets.ISO_8859_1)));
        byte[] latin = frame(3, "USLT", cat(new byte[]{0, 'e', 'n', 'g', 'd', 0}, "Hello".getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals("Hello", read(id3(3, cat(title, latin))));

        String longText = "la ".repeat(70).trim();
        // Encoding 3 is UTF-8 with an empty descriptor; the body is 5 + 209 = 214 bytes, above
        // 127, so its synchsafe size bytes 0,0,1,86 differ from the plain 0,0,0,214 and would
        // expose a parser that ignores the tag version.
        byte[] utf8 = frame(4, "USLT", cat(new byte[]{3, 'e', 'n', 'g', 0}, longText.getBytes(StandardCharsets.UTF_8)));
        assertEquals(longText, read(id3(4, cat(frame(4, "TIT2", new byte[]{0, 'x'}), utf8))));

        // UTF-16 with a one-letter descriptor: the terminator is the aligned pair after 'A'.
        byte[] utf16 = frame(3, "USLT", cat(new byte[]{1, 'e', 'n', 'g', (byte) 0xFF, (byte) 0xFE, 'A', 0, 0, 0,
                (byte) 0xFF, (byte) 0xFE, 'H', 0, 'i', 0}, new byte[]{0, 0}));
        assertEquals("Hi", read(id3(3, utf16)));
        // the same with a big-endian byte order mark
        byte[] utf16be = frame(3, "USLT", cat(new byte[]{1, 'e', 'n', 'g', (byte) 0xFE, (byte) 0xFF, 0, 'A', 0, 0,
                (byte) 0xFE, (byte) 0xFF, 0, 'H', 0, 'i'}, new byte[]{0, 0}));
        assertEquals("Hi", read(id3(3, utf16be)));

        // The first 16 bytes hold the 10-byte tag header and only 6 bytes of the frame header, so
        // no complete frame remains.
        byte[] cut = id3(3, latin);
        assertEquals("", read(java.util.Arrays.copyOf(cut, 16)));
        // A stream with neither an ID3 nor a fLaC signature gives the empty string.
        assertEquals("", read("RIFF....WAVE".getBytes(StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void flacLyricCommentIsFound() throws IOException {
        ByteArrayOutputStream comments = new ByteArrayOutputStream();
        // Vorbis comment lengths are little-endian: vendor length 3 and "ven", then a count of 2
        // entries, each prefixed by its length.
        comments.write(le(3));
        comments.write("ven".getBytes(StandardCharsets.UTF_8));
        comments.write(le(2));
        for (String c : new String[]{"ARTIST=Anna", "LYRICS=Sea and sky"}) {
            comments.write(le(c.length()));
            comments.write(c.getBytes(StandardCharsets.UTF_8));
        }
        byte[] block = comments.toByteArray();
        byte[] streamInfo = new byte[34];
        // Signature, then a STREAMINFO header (not last, type 0, length 34) with zeroed data, then
        // 0x84, which sets the last-block flag and type 4, the Vorbis comment block; its length
        // fits the final byte because the block is 48 bytes.
        byte[] flac = cat("fLaC".getBytes(StandardCharsets.ISO_8859_1), new byte[]{0, 0, 0, 34}, streamInfo,
                new byte[]{(byte) 0x84, 0, 0, (byte) block.length}, block);
        assertEquals("Sea and sky", read(flac));
    }

    private static String read(byte[] b) throws IOException {
        return LyricsLoader.readLyricsTag(new ByteArrayInputStream(b));
    }

    private static byte[] id3(int version, byte[] frames) {
        // The size goes into four 7-bit groups, the synchsafe form of the ID3 tag header.
        int n = frames.length + 10;
        return cat(new byte[]{'I', 'D', '3', (byte) version, 0, 0, (byte) (n >> 21 & 127), (byte) (n >> 14 & 127),
                (byte) (n >> 7 & 127), (byte) (n & 127)}, frames);
    }

    private static byte[] frame(int version, String id, byte[] body) {
        int n = body.length;
        // Version 4 frame sizes are synchsafe and version 3 sizes are plain 32-bit big-endian,
        // which is why the two branches differ for bodies over 127 bytes.
        byte[] size = version == 4
                ? new byte[]{(byte) (n >> 21 & 127), (byte) (n >> 14 & 127), (byte) (n >> 7 & 127), (byte) (n & 127)}
                : new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n};
        // The two zero bytes after the size are the frame flags.
        return cat(id.getBytes(StandardCharsets.ISO_8859_1), size, new byte[]{0, 0}, body);
    }

    /**
     * Little-endian 32 bits, as Vorbis comment lengths use; le(18) gives 18,0,0,0.
     */
    private static byte[] le(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
