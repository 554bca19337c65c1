package app.player.listeners;

import android.view.View;

import app.audio.library.Song;
import app.playback.PlaybackQueue;
import app.favorite.FavoriteAdapter;

/**
 * Implementation of the {@link View.OnClickListener} for toggling the "Favorite" state
 * of the current {@link Song}.
 *
 */
public final class FavoriteToggleListener implements View.OnClickListener {

    /**
     * Keeps no state, so one shared instance serves every view.
     */
    public static final FavoriteToggleListener instance = new FavoriteToggleListener();

    @Override
    public final void onClick(final View v) {
        Song song = PlaybackQueue.getCurrentSong();
        // Does nothing when there is no current song. Otherwise checked decides the direction of
        // the toggle.
        if (song != null) {
            if (song.checked) {
                FavoriteAdapter.unfavorite(song);
            } else {
                FavoriteAdapter.addFavorite(song);
            }
        }
    }
}
