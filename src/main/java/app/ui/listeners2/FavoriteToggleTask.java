/*
 * Flips the favourite state of the queue song at a fixed index: a song whose checked flag is set
 * is unfavourited and listeners are notified, otherwise it is added as a favourite.
 */
package app.ui.listeners2;

import app.audio.library.Song;
import app.favorite.FavoriteAdapter;
import app.playback.PlaybackQueue;

public final class FavoriteToggleTask implements Runnable {
    public final int position;

    public FavoriteToggleTask(int position) {
        this.position = position;
    }

    @Override
    public final void run() {
        Song songAt = PlaybackQueue.getSongAt(this.position);
        if (songAt.checked) {
            FavoriteAdapter.unfavoriteAndNotify(songAt);
        } else {
            FavoriteAdapter.addFavoriteOnce(songAt);
        }
    }
}
