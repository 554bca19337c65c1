package app.favorite;

import android.view.View;

/**
 * Forwards an album row click to AlbumAdapter.handleItemClick along with the adapter that owns the
 * holder.
 */
final public class MoreClickListener implements View.OnClickListener {
    public final AlbumFragment.AlbumAdapter.AlbumHolder target;

    public MoreClickListener(AlbumFragment.AlbumAdapter.AlbumHolder album) {
        target = album;
    }

    @Override
    public final void onClick(View view) {
        AlbumFragment.AlbumAdapter.AlbumHolder holder = target;
        AlbumFragment.AlbumAdapter.handleItemClick(holder.this$0, holder.e());
    }
}
