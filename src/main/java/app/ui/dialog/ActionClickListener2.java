/*
 * Forwards a click on a playlist row to the adapter's static playPlaylist, reading the holder's
 * adapter position at click time rather than when the listener was built.
 */
package app.ui.dialog;

import android.view.View;

public final class ActionClickListener2 implements View.OnClickListener {
    public final AddToPlaylistDialog2.PlaylistAdapter.PlaylistViewHolder holder;

    public ActionClickListener2(AddToPlaylistDialog2.PlaylistAdapter.PlaylistViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // Passes the enclosing adapter, the holder's adapter position, and true.
        AddToPlaylistDialog2.PlaylistAdapter.playPlaylist(holder.adapter, holder.getAdapterPosition(), true);
    }
}
