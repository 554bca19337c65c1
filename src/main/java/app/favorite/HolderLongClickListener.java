/*
 * A long press on a playlist row opens the track options for that row's song and passes along the
 * adapter's weak fragment reference.
 */
package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.Song;
import app.player.util.PlaybackUtils;

public final class HolderLongClickListener implements View.OnLongClickListener {
    public final PlaylistFragment.PlaylistAdapter.SongViewHolder holder;

    public HolderLongClickListener(PlaylistFragment.PlaylistAdapter.SongViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        PlaylistFragment.PlaylistAdapter.SongViewHolder holder = this.holder;
        // The index from holder.getAdapterPosition() must fall inside the adapter's song list.
        if (AppUtils.isValidIndex(holder.adapter.songs.size(), holder.getAdapterPosition())) {
            Song song = holder.adapter.songs.get(holder.getAdapterPosition());
            PlaybackUtils.showTrackOptionsWeak(view, holder.adapter.fragmentRef, song);
        }
        // The press is reported as consumed even when the position was invalid and nothing opened,
        // so no click follows the long press.
        return true;
    }
}
