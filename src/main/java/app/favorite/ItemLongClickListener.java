/*
 * A long press on a search-result track opens the track options for it, using the adapter's weak
 * fragment reference.
 */
package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.Song;
import app.player.util.PlaybackUtils;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final SearchFragment.SearchAdapter.TrackViewHolder holder;

    public ItemLongClickListener(SearchFragment.SearchAdapter.TrackViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        SearchFragment.SearchAdapter.TrackViewHolder holder = this.holder;
        if (holder.adapter.tracks != null
                && AppUtils.isValidIndex(holder.adapter.tracks.size(), holder.getAdapterPosition())) {
            Song tracks = holder.adapter.tracks.get(holder.getAdapterPosition());
            PlaybackUtils.showTrackOptionsWeak(view, holder.adapter.fragmentRef, tracks);
        }
        // Returns true whether or not options were shown, so the press is consumed even when the
        // track list is null or the position is out of range.
        return true;
    }
}
