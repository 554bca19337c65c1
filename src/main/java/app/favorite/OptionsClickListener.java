package app.favorite;

import android.view.View;

/**
 * Forwards a header click to AlbumAdapter.selectAlbums along with the adapter that owns the
 * holder.
 */
final public class OptionsClickListener implements View.OnClickListener {
    public final AlbumListFragment.AlbumAdapter.HeaderHolder target;

    public OptionsClickListener(AlbumListFragment.AlbumAdapter.HeaderHolder headerHolder) {
        target = headerHolder;
    }

    @Override
    public final void onClick(View view) {
        AlbumListFragment.AlbumAdapter.HeaderHolder holder = target;
        AlbumListFragment.AlbumAdapter.selectAlbums(holder.adapter, holder.getAdapterPosition());
    }
}
