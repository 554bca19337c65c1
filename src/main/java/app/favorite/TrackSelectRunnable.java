/*
 * Resets a favorite song's queue state and, when playback currently comes from the favorites list
 * (title favoriteTitle, id -777), adjusts playback to match. If favorites is empty, playback stops
 * and the source falls back to the whole library. If another song is current, only the UI
 * refreshes. If this song is current, playback skips or advances. Afterwards the favorites queue
 * is re-registered, the song is unchecked, its playOrder is set to -1 and it is persisted. The
 * same reset is mirrored onto the library copy, and the host FavoriteFragment offers an undo
 * snackbar.
 */
package app.favorite;

import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.library.list.SongAdapter;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;

import java.util.ArrayList;

public final class TrackSelectRunnable implements Runnable {
    public final FavoriteAdapter queue;
    public final Song song;
    public final int position;

    public TrackSelectRunnable(FavoriteAdapter queueRef, Song trackRef, int positionRef) {
        this.queue = queueRef;
        this.song = trackRef;
        this.position = positionRef;
    }

    @Override
    public final void run() {
        String name = FavoriteAdapter.favoriteTitle;
        // -777 is the id this list is played under
        if (name.equals(PlaybackQueue.sourceTitle) && -777L == PlaybackQueue.sourceId) {
            ArrayList<Song> favorites = FavoriteAdapter.queue;
            String event;
            // A null favorites list does not take this branch and falls through to the
            // current-song checks.
            if (favorites != null && favorites.size() == 0) {
                if (PlaybackController.isPlaying()) {
                    PlaybackEvent.post("EventsToPlayer.STOP");
                }
                PlaybackQueue.setCurrentSong(null);
                PlaybackQueue.setSource(AudioRepository.songs, SongAdapter.allListTitle, PlaybackQueue.allListTitle, true);
                event = "EventsToPlayer.CREATE_NOTIFICATION";
                PlaybackEvent.post(event);
            } else if (!song.equals(PlaybackQueue.getCurrentSong())) {
                UiEvent.post("EventsToUI.CEASE_COLOR_ANIMATION");
                UiEvent.post("EventsToUI.UPDATE_UI");
            } else {
                if (PlaybackController.isPlaying()) {
                    // A playing current song is skipped by the player. A paused one has its queue
                    // advanced here, and the notification is rebuilt.
                    event = "EventsToPlayer.SKIP";
                } else {
                    PlaybackQueue.nextSong(true);
                    UiEvent.post("EventsToUI.UPDATE_UI");
                    event = "EventsToPlayer.CREATE_NOTIFICATION";
                }
                PlaybackEvent.post(event);
            }
        }
        // This runs whether or not favorites was the active source.
        PlaybackQueue.refreshQueue(FavoriteAdapter.queue, name, -777L);
        song.checked = false;
        song.playOrder = -1;
        FavoriteAdapter.persistTrack(song);
        Song librarySong = FavoriteAdapter.findInLibrary(song);
        // The library copy and the undo snackbar are handled only when a matching library song is
        // found. The snackbar also needs the host fragment to still exist.
        if (librarySong != null) {
            librarySong.playOrder = -1;
            librarySong.checked = false;
            if (queue.hostFragment.get() != null) {
                String title = song.title;
                // This cast assumes hostFragment always holds a FavoriteFragment.
                FavoriteFragment fragment = (FavoriteFragment) queue.hostFragment.get();
                fragment.showSnackBar(title, new UndoDeleteClickListener(queue, song, fragment, position));
            }
        }
    }
}
