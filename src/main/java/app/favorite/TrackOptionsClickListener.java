package app.favorite;

import android.view.View;

import app.audio.library.Song;
import app.player.util.PlaybackUtils;

public final class TrackOptionsClickListener implements View.OnClickListener {
    public final FavoriteAdapter.FavoriteViewHolder holder;

    @Override
    public final void onClick(View view) {
        FavoriteAdapter.FavoriteViewHolder favoriteViewHolder = this.holder;
        // The holder's current position must index FavoriteAdapter.queue, or get throws.
        Song song = FavoriteAdapter.queue.get(favoriteViewHolder.getAdapterPosition());
        PlaybackUtils.showTrackOptionsWeak(view, favoriteViewHolder.adapter.hostFragment, song);
    }

    public TrackOptionsClickListener(FavoriteAdapter.FavoriteViewHolder favoriteViewHolder) {
        this.holder = favoriteViewHolder;
    }
}
