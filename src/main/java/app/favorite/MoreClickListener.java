package app.favorite;

import android.view.View;

/**
 * Forwards an album row click to AlbumAdapter.selectAlbums along with the adapter that owns the
 * holder.
 */
final public class MoreClickListener implements View.OnClickListener {
    public final AlbumListFragment.AlbumAdapter.AlbumItemHolder target;

    public MoreClickListener(AlbumListFragment.AlbumAdapter.AlbumItemHolder album) {
        target = album;
    }

    @Override
    public final void onClick(View view) {
        AlbumListFragment.AlbumAdapter.AlbumItemHolder holder = target;
        AlbumListFragment.AlbumAdapter.selectAlbums(holder.adapter, holder.getAdapterPosition());
    }
}
