/*
 * Toggles a search-result track in or out of favorites, using the song's checked flag as its
 * current state, then redraws the whole search list.
 */
package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.Song;

public final class FavoriteToggleClickListener implements View.OnClickListener {
    public final SearchFragment.SearchAdapter.TrackViewHolder holder;

    public FavoriteToggleClickListener(SearchFragment.SearchAdapter.TrackViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        SearchFragment.SearchAdapter.TrackViewHolder holder = this.holder;
        // The list may be null and the holder's position may be stale, so both are checked before
        // the song is read; if either fails, the click changes nothing.
        if (holder.adapter.tracks != null
                && AppUtils.isValidIndex(holder.adapter.tracks.size(), holder.getAdapterPosition())) {
            Song song = holder.adapter.tracks.get(holder.getAdapterPosition());
            if (song.checked) {
                FavoriteAdapter.unfavoriteAndNotify(song);
            } else {
                FavoriteAdapter.addFavoriteOnce(song);
            }
            // notify the adapter's observers that the data changed
            holder.adapter.notifyDataSetChanged();
        }
    }
}
