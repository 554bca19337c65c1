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

    /**
     * Returns true in every case, so the long press is always consumed. The menu shows only for a
     * valid index and a live fragment.
     */
    public final boolean onLongClick(View v) {
        AlbumAdapter.AlbumViewHolder holder = this.holder;
        if (AppUtils.isValidIndex(holder.adapter.albums.size(), holder.e()) && holder.adapter.fragment != null && holder.adapter.fragment.get() != null) {
            Song song = holder.adapter.albums.get(holder.e());
            PlaybackUtils.showTrackMenu(v, holder.adapter.fragment.get(), song, false, null);
        }
        return true;
    }
}
