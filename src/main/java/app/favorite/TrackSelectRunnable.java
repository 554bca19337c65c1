package app.favorite;

import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.library.list.SongAdapter;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;

import java.util.ArrayList;

/**
 * Removes song from the favorites and offers an undo. If favorites is the playing queue, playback
 * is adjusted first.
 */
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
        String name = FavoriteAdapter.queueName;
        // -777 is the id this list is played under
        if (name.equals(PlaybackQueue.sourceName) && -777L == PlaybackQueue.sourceId) {
            ArrayList<Song> favorites = FavoriteAdapter.favorites;
            String event;
            // If removal emptied the list, playback stops and the whole library becomes the queue.
            // A null list skips this branch.
            if (favorites != null && favorites.size() == 0) {
                if (PlaybackController.isPlaying()) {
                    PlaybackEvent.post("EventsToPlayer.STOP");
                }
                PlaybackQueue.setCurrentSong(null);
                PlaybackQueue.setQueue(AudioRepository.songs, SongAdapter.listName, PlaybackQueue.libraryId, true);
                event = "EventsToPlayer.CREATE_NOTIFICATION";
                PlaybackEvent.post(event);
            } else if (!song.equals(PlaybackQueue.getCurrentSong())) {
                UiEvent.post("EventsToUI.CEASE_COLOR_ANIMATION");
                UiEvent.post("EventsToUI.UPDATE_UI");
            } else {
                // If the removed song is current, a playing queue skips ahead. A paused queue just
                // moves to the next song.
                if (PlaybackController.isPlaying()) {
                    event = "EventsToPlayer.SKIP";
                } else {
                    PlaybackQueue.moveToNext(true);
                    UiEvent.post("EventsToUI.UPDATE_UI");
                    event = "EventsToPlayer.CREATE_NOTIFICATION";
                }
                PlaybackEvent.post(event);
            }
        }
        // This runs even when favorites is not playing, so the -777 queue always matches the list.
        PlaybackQueue.refreshQueue(FavoriteAdapter.favorites, name, -777L);
        song.favorite = false;
        song.favoriteIndex = -1;
        FavoriteAdapter.removeFavorite(song);
        // Undo is offered only when the library copy was found and cleared too.
        Song librarySong = FavoriteAdapter.findSong(song);
        if (librarySong != null) {
            librarySong.favoriteIndex = -1;
            librarySong.favorite = false;
            if (queue.fragmentRef.get() != null) {
                String title = song.title;
                // This cast assumes fragmentRef always holds a FavoriteFragment.
                FavoriteFragment fragment = (FavoriteFragment) queue.fragmentRef.get();
                fragment.showUndo(title, new UndoRemoveAction(queue, song, fragment, position));
            }
        }
    }
}
