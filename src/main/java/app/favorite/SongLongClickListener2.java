package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.Song;
import app.player.util.PlaybackUtils;

public final class SongLongClickListener2 implements View.OnLongClickListener {

    public final SongListAdapter.SongViewHolder holder;

    @Override
    public final boolean onLongClick(View view) {

        SongListAdapter.SongViewHolder holder = this.holder;
        // holder.getAdapterPosition() is checked against the list size, so an out-of-range
        // position shows no menu.
        // Returning true consumes the long click.
        if (AppUtils.isValidIndex(holder.adapter.songs.size(), holder.getAdapterPosition())) {
            Song song = holder.adapter.songs.get(holder.getAdapterPosition());
            PlaybackUtils.showTrackOptionsWeak(
                    view, holder.adapter.fragmentRef, song
            );
        }


        return true;
    }

    public SongLongClickListener2(SongListAdapter.SongViewHolder holder) {
        this.holder = holder;
    }
}
