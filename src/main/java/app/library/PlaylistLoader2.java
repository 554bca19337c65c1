/*
 * Builds the startup song list and current playlist and announces them. It runs a sync with init
 * true, sorts songs by title, and restores the last playlist from a serialized string in the
 * default preferences. A named playlist is rebuilt from its saved song ids against the fresh list;
 * the all-songs list, a missing or unreadable entry, or a playlist whose songs are all gone
 * becomes the full list. Thumbnails are prefetched for at most the first 100 songs, and
 * READ_DB_FINISH is posted once, either after the tenth thumbnail or at the end.
 */
package app.library;

import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.audio.library.Playlist;
import app.audio.library.Song;
import app.event.ComplexEvent;
import app.library.list.SongAdapter;
import app.playback.PlaybackQueue;

import com.peldero.frannyplayer.MyApp;

import androidx.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class PlaylistLoader2 implements Runnable {

    @Override
    public void run() {
        final ArrayList<Song> allSongList = MediaScanner.syncSongs(true);

        Collections.sort(allSongList, TitleOrderComparator.INSTANCE);

        Playlist playlist = null;
        // "no_playlist" serves both as the default and as the marker for nothing saved; a string
        // that deserializes to anything but a Playlist leaves playlist null.
        final String strList = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getString("last_playlist", "no_playlist");
        if (!"no_playlist".equals(strList)) {
            final Serializable serializable = AppUtils.deserialize(strList);
            if (serializable instanceof Playlist) {
                playlist = (Playlist) serializable;
            }
        }

        if (playlist == null) {
            // Fallback all-songs playlist, using the same arguments as the empty-result case
            // below.
            playlist = new Playlist(SongAdapter.allListTitle, PlaybackQueue.allListTitle, -7777L, 0L, 0, false);
            playlist.songs = allSongList;
        } else {
            final Playlist freshPlaylist;
            if (!PlaybackQueue.allListTitle.equals(playlist.name)) {
                final ArrayList<Song> currentList = new ArrayList<>();
                // One probe Song is reused: setting its key and calling indexOf finds the loaded
                // song that Song.equals matches, and ids no longer present are skipped.
                final Song song = new Song();
                long lastPlayedTime = 0L;
                Song lastPlayed = null;

                if (playlist.songIds == null) {
                    playlist.songIds = new ArrayList<>();
                }
                for (final Long id : playlist.songIds) {
                    song.key = id;
                    final int index = allSongList.indexOf(song);
                    if (index != -1) {
                        final Song model = allSongList.get(index);
                        // Keeps the song with the highest timePlayed, the earlier id winning ties;
                        // its key goes into lastModified and its thumbnail is prefetched.
                        if (model.timePlayed > lastPlayedTime) {
                            lastPlayed = model;
                            lastPlayedTime = model.timePlayed;
                        }
                        currentList.add(allSongList.get(index));
                    }
                }
                if (currentList.size() > 0) {
                    playlist.songs = currentList;
                    if (lastPlayed != null) {
                        playlist.lastModified = lastPlayed.key;
                        ArtworkLoader.prefetchThumbnail(lastPlayed);
                    }
                } else {
                    // If no saved id survived, the playlist falls back to all songs.
                    freshPlaylist = new Playlist(SongAdapter.allListTitle, PlaybackQueue.allListTitle, -7777L, 0L, 0, false);
                    freshPlaylist.songs = allSongList;
                    playlist = freshPlaylist;
                }
            } else {
                playlist.songs = allSongList;
            }
        }

        boolean signalSent = false;
        if (allSongList.size() > 0) {
            // Example: 3 songs give position 2, so the event fires after the third thumbnail; 250
            // songs give position 9, so it fires after the tenth, and prefetching stops at index
            // 99.
            final int position = Math.min(10, allSongList.size()) - 1;
            for (int i = 0; i < allSongList.size(); i++) {
                if (i == 100) break;

                ArtworkLoader.prefetchThumbnail(allSongList.get(i));
                if (i == position) {
                    EventBus.getDefault().post(new ComplexEvent("EventsToLongTask.READ_DB_FINISH", allSongList, playlist));
                    signalSent = true;
                }
            }
        }
        // Only an empty list reaches here unsent, since any non-empty list hits position inside
        // the loop.
        if (!signalSent) {
            EventBus.getDefault().post(new ComplexEvent("EventsToLongTask.READ_DB_FINISH", allSongList, playlist));
        }
    }
}
