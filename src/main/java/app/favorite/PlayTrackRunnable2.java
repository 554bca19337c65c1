/*
 * When run, calls FavoriteViewHolder.playSong with the holder and song captured at construction,
 * so playing a song can be posted for later.
 */
package app.favorite;

import app.audio.library.Song;

public final class PlayTrackRunnable2 implements Runnable {
    public final FavoriteAdapter2.FavoriteViewHolder holder;
    public final Song song;

    public PlayTrackRunnable2(FavoriteAdapter2.FavoriteViewHolder holderRef, Song trackRef) {
        this.holder = holderRef;
        this.song = trackRef;
    }

    @Override
    public final void run() {
        FavoriteAdapter2.FavoriteViewHolder.playSong(holder, song);
    }
}
