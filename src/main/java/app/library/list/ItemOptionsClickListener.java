/*
 * Shows the track menu for the album in a clicked row, through PlaybackUtils.showTrackMenu with
 * the host fragment, after checking that the row position still indexes the album list.
 */
package app.library.list;

import android.view.View;

import app.artwork.AppUtils;
import app.player.util.PlaybackUtils;

public final class ItemOptionsClickListener implements View.OnClickListener {
    public final AlbumAdapter2.AlbumViewHolder holder;

    public ItemOptionsClickListener(AlbumAdapter2.AlbumViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Unlike the row click listeners, no rapid-click guard is applied here.
        if (AppUtils.isValidIndex(holder.adapter.albums.size(), holder.getAdapterPosition())) {
            if (holder.adapter.fragment != null && holder.adapter.fragment.get() != null) {
                PlaybackUtils.showTrackMenu(v, holder.adapter.fragment.get(), holder.adapter.albums.get(holder.getAdapterPosition()), true, null);
            }
        }
    }
}
