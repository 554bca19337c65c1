/*
 * Starts the app on the six test songs and checks the rows of all four tabs, each row joining its
 * shown texts with " | ".
 */
package com.peldero.frannyplayer;

import static org.junit.Assert.assertEquals;

import com.peldero.frannyplayer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The program starts in its host and its tabs list the songs of the media library. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void tabsListTheSongsAlbumsArtistsAndFoldersOfTheMediaLibrary() throws Exception {
        MainActivity activity = HostStart.start();

        List<String> songs = HostStart.listTab(activity, 0);
        // Harbour Song comes first alphabetically among the six titles.
        assertEquals(6, songs.size());
        assertEquals("Harbour Song | Anna Berg", songs.get(0));
        assertEquals(List.of("Coastline | Anna Berg", "Departures | Milo Grant", "Early Hours | Anna Berg",
                "Open Country | The Fieldnotes"), HostStart.listTab(activity, 1));
        // Anna Berg: 215 + 187 + 242 = 644 s, which is 10:44.
        assertEquals("Anna Berg | 2 albums·3 songs·10:44", HostStart.listTab(activity, 2).get(0));
        // Fieldnotes: 198 + 263 = 461 s, which is 7:41; the one Download song is 176 s, which is
        // 2:56.
        assertEquals(List.of("Anna Berg | 3 songs·10:44", "Download | 1 songs·2:56", "Fieldnotes | 2 songs·7:41"),
                HostStart.listTab(activity, 3));
    }
}
