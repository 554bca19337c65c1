/*
 * Shows the track menu for the long-pressed row of an AlbumAdapter, anchored to the pressed view.
 * The event is always reported as consumed, even when the position or fragment check fails, so no
 * ordinary click follows a long press.
 */
package app.library.list;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.Song;
import app.player.util.PlaybackUtils;

public final class ArtistItemLongClickListener implements View.OnLongClickListener {
    public final AlbumAdapter.AlbumViewHolder holder;

    public ArtistItemLongClickListener(AlbumAdapter.AlbumViewHolder holder) {
        this.holder = holder;
    }

    public final boolean onLongClick(View v) {
        AlbumAdapter.AlbumViewHolder holder = this.holder;
        if (AppUtils.isValidIndex(holder.adapter.items.size(), holder.getAdapterPosition()) && holder.adapter.fragmentRef != null && holder.adapter.fragmentRef.get() != null) {
            Song song = holder.adapter.items.get(holder.getAdapterPosition());
            PlaybackUtils.showTrackMenu(v, holder.adapter.fragmentRef.get(), song, false, null);
        }
        return true;
    }
}
