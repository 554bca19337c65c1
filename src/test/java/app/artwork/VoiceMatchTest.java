/*
 * Checks ItemViewHelper.findBestMatch against five songs with the approximate-match setting forced
 * on and off; reset() puts it back to null after each test so the setting does not carry over.
 */
package app.artwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.audio.library.Song;

/** How a spoken text picks a song: exact part of the text, earliest position, then the approximate match when allowed. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMatchTest {

    @After
    public void reset() {
        SettingsPrefs.voiceSearchApproximate = null;
    }

    @Test
    public void spokenTextPicksTheSong() {
        ArrayList<Song> songs = new ArrayList<>();
        for (String[] s : new String[][]{{"My Love", "Anna Berg"}, {"Harbour Song", "Anna Berg"}, {"Lovesong", "The Fieldnotes"},
                {"Morning Light", "Anna Berg"}, {"Night Train", "Milo Grant"}}) {
            Song song = new Song();
            song.title = s[0];
            song.artistName = s[1];
            song.artist = "Album";
            songs.add(song);
        }
        // "love" is in both My Love and Lovesong; Lovesong wins because the word starts at index 0
        // there against 3 in My Love.
        assertEquals("Lovesong", ItemViewHelper.findBestMatch(songs, "love", 0).title);
        // "milo" occurs only in the artist name Milo Grant, so artist names are searched too.
        assertEquals("Night Train", ItemViewHelper.findBestMatch(songs, "milo", 2).title);
        assertEquals("Night Train", ItemViewHelper.findBestMatch(songs, ItemViewHelper.normalize("Night-Train!"), 0).title);

        SettingsPrefs.voiceSearchApproximate = true;
        // "harbersong" is no part of any title, so this succeeds only through the approximate
        // match, and the same call yields null once it is turned off.
        assertEquals("Harbour Song", ItemViewHelper.findBestMatch(songs, "harbersong", 0).title);
        // a spoken text longer than the title is still scored against it
        assertEquals("Harbour Song", ItemViewHelper.findBestMatch(songs, "harboursonglive", 0).title);
        // "x" occurs in no title or artist, and the approximate match finds nothing close enough,
        // so null comes back.
        assertNull(ItemViewHelper.findBestMatch(songs, "x", 0));
        SettingsPrefs.voiceSearchApproximate = false;
        assertNull(ItemViewHelper.findBestMatch(songs, "harbersong", 0));
    }
}
