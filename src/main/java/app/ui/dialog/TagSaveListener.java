package app.ui.dialog;

import android.view.View;

public final class TagSaveListener implements View.OnClickListener {
    public final AddToPlaylistDialog2.PlaylistAdapter.PlaylistViewHolder holder;

    public TagSaveListener(AddToPlaylistDialog2.PlaylistAdapter.PlaylistViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // Forwards to the adapter with the holder's adapter position and false.
        AddToPlaylistDialog2.PlaylistAdapter.playPlaylist(holder.adapter, holder.getAdapterPosition(), false);
    }
}
