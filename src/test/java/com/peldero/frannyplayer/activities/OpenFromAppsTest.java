/*
 * Launches MainActivity with intents like those other apps send and checks which song plays and
 * how many songs the queue holds. The first launch goes through HostStart.start, which builds the
 * media library; later intents go to fresh activities. Before each new activity is built,
 * relaunch() destroys the one HostStart.controller holds, so the lifecycle calls always reach the
 * current activity. Media ids follow insertion order from 1, so id 4 is Red Kite, the fourth song.
 */
package com.peldero.frannyplayer.activities;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.preference.PreferenceManager;

import app.audio.library.Song;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;

import com.peldero.frannyplayer.HostStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Another app's VIEW of an audio URI, play-from-search, and album, artist and playlist intents play the matching songs. */
@RunWith(RobolectricTestRunner.class)
public class OpenFromAppsTest {

    @Test
    public void intentsFromOtherAppsPlayTheMatchingSongs() throws Exception {
        // A later run (a first run builds the library and leaves the intent unhandled).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("is_first_run", false).commit();
        Uri redKite = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 4);
        HostStart.start(new Intent(Intent.ACTION_VIEW).setDataAndType(redKite, "audio/x-wav"));
        // Opening a single song still queues the whole library of 6 songs.
        assertPlays("Red Kite", 6);

        // The default launch mode: an intent sent while the app runs starts a second MainActivity beside the first.
        ComponentName main = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(main, 0).launchMode);
        Intent search = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).putExtra("query", "the fieldnotes");
        // Stored so that the next relaunch() destroys this second activity.
        HostStart.controller = Robolectric.buildActivity(MainActivity.class, search).setup();
        assertPlays("Long Road Home", 2);
        // The search matches the artist's two songs and plays the first in the queue.
        assertEquals(List.of("Long Road Home", "Red Kite"), HostStart.titles(PlaybackQueue.queue));

        // 200 is the album id of the first song's album, Early Hours, which holds two songs;
        // Morning Light is track 1.
        relaunch(new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.dir/albums").putExtra("albumId", 200L));
        assertPlays("Morning Light", 2);
        // "105" is 100 plus index 5, the first and only song by Milo Grant, so the queue holds
        // only Night Train.
        relaunch(new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.dir/artists").putExtra("artist", "105").putExtra("position", 0));
        assertPlays("Night Train", 1);

        Uri playlists = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        ContentValues row = new ContentValues();
        row.put("name", "Road Trip");
        long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(playlists, row));
        // The two members are Night Train (id 6) and Harbour Song (id 3), inserted in that order.
        for (long audio : new long[]{6, 3}) {
            ContentValues member = new ContentValues();
            member.put("audio_id", audio);
            member.put("play_order", (int) audio);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", id), member);
        }
        // Position 1, the second of the two members, is expected to start Harbour Song, and the
        // queue takes the playlist's name as its title.
        relaunch(new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.dir/playlist").putExtra("playlistId", id).putExtra("position", 1));
        assertPlays("Harbour Song", 2);
        assertEquals("Road Trip", PlaybackQueue.sourceTitle);
    }

    /**
     * Destroys the current activity first so that only one MainActivity is live when the next
     * intent arrives.
     */
    private static void relaunch(Intent intent) throws Exception {
        HostStart.controller.pause().stop().destroy();
        HostStart.controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Polls because playback starts after the activity's setup returns; the queue size is checked
     * only once the right song plays.
     */
    private static void assertPlays(String title, int queueSize) throws InterruptedException {
        HostStart.waitFor(() -> PlaybackController.isPlaying() && PlaybackQueue.getCurrentSong() != null
                && title.equals(PlaybackQueue.getCurrentSong().title), 8000);
        assertEquals(queueSize, PlaybackQueue.queue.size());
    }
}
