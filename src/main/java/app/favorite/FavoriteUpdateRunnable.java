/*
 * Applies a favorite change to the library's copy of a song: it copies playOrder, marks the song
 * checked, refreshes the favorites queue, posts adapter and UI events, and persists the track. If
 * findInLibrary returns null, none of this runs, persisting included.
 */
package app.favorite;

import app.audio.library.Song;
import app.event.AppEvent;
import app.event.UiEvent;
import app.playback.PlaybackQueue;

public final class FavoriteUpdateRunnable implements Runnable {
    public final Song song;

    public FavoriteUpdateRunnable(Song song) {
        this.song = song;
    }

    @Override
    public void run() {
        final Song track = this.song;
        Song s = FavoriteAdapter.findInLibrary(track);
        if (s != null) {
            s.playOrder = track.playOrder;
            s.checked = true;
            PlaybackQueue.refreshQueue(FavoriteAdapter.queue, FavoriteAdapter.favoriteTitle, -777L);
            AppEvent.post("EventsToAdapter.NOTIFY_FAVORITE_CHANGED");
            UiEvent.post("EventsToUI.CEASE_COLOR_ANIMATION");
            UiEvent.post("EventsToUI.UPDATE_UI");
            FavoriteAdapter.persistTrack(track);
        }
    }
}
