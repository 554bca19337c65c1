/*
 * Opens the options menu for a favorite row. It is anchored to the tapped view and uses the song
 * at the holder's position in the static FavoriteAdapter.queue, together with the adapter's host
 * fragment.
 */
package app.favorite;

import android.view.View;

import app.audio.library.Song;
import app.player.util.PlaybackUtils;

public final class TrackOptionsClickListener implements View.OnClickListener {
    public final FavoriteAdapter.FavoriteViewHolder holder;

    @Override
    public final void onClick(View view) {
        // A holder without a position (-1) is ignored.
        int position = holder.getAdapterPosition();
        if (position < 0) {
            return;
        }
        // The position is used to index the static queue, so the rows on screen must be in the
        // same order as that queue.
        Song song = FavoriteAdapter.queue.get(position);
        PlaybackUtils.showTrackOptionsWeak(view, holder.adapter.hostFragment, song);
    }

    public TrackOptionsClickListener(FavoriteAdapter.FavoriteViewHolder favoriteViewHolder) {
        this.holder = favoriteViewHolder;
    }
}
