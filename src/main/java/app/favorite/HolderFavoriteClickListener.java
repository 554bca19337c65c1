/*
 * Toggles a playlist row's song in or out of favorites based on its checked flag, then redraws the
 * whole playlist adapter.
 */
package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.Song;

public final class HolderFavoriteClickListener implements View.OnClickListener {
    public final PlaylistFragment.PlaylistAdapter.SongViewHolder holder;

    public HolderFavoriteClickListener(PlaylistFragment.PlaylistAdapter.SongViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        PlaylistFragment.PlaylistAdapter.SongViewHolder holder = this.holder;
        // After a list change the holder's position can be stale or -1, so it is checked against
        // the song list size first. An invalid index leaves both the list and the favorites
        // unchanged.
        if (AppUtils.isValidIndex(holder.adapter.songs.size(), holder.getAdapterPosition())) {
            Song song = holder.adapter.songs.get(holder.getAdapterPosition());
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
