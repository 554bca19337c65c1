/*
 * Starts playback of a favorite song. It sets the queue source to FavoriteAdapter.queue under
 * favoriteTitle with id -777, makes the song current, and redraws every row of the adapter. Then
 * it posts PLAY on the default EventBus through PrefsWriter.postEvent.
 */
package app.favorite;

import app.audio.library.Song;
import app.playback.PlaybackQueue;
import app.common.PrefsWriter;
import org.greenrobot.eventbus.EventBus;

public final class PlayTrackRunnable implements Runnable {
    public final FavoriteAdapter.FavoriteViewHolder holder;
    public final Song track;

    @Override
    public final void run() {
        FavoriteAdapter.FavoriteViewHolder favoriteViewHolder = this.holder;
        Song song = this.track;
        PlaybackQueue.setSourceWithId(FavoriteAdapter.queue, FavoriteAdapter.favoriteTitle, -777, false);
        // The song is set after the source, so it is chosen within the favorites queue.
        PlaybackQueue.setCurrentSong(song);
        // notify the list that its data changed
        favoriteViewHolder.adapter.notifyDataSetChanged();
        PrefsWriter.postEvent("EventsToPlayer.PLAY", EventBus.getDefault());
    }

    public PlayTrackRunnable(FavoriteAdapter.FavoriteViewHolder favoriteViewHolder, Song song) {
        this.holder = favoriteViewHolder;
        this.track = song;
    }
}
