package app.favorite;

import android.view.View;

/**
 * Forwards a header click to AlbumAdapter.handleItemClick along with the adapter that owns the
 * holder.
 */
final public class OptionsClickListener implements View.OnClickListener {
    public final AlbumFragment.AlbumAdapter.HeaderHolder target;

    public OptionsClickListener(AlbumFragment.AlbumAdapter.HeaderHolder headerHolder) {
        target = headerHolder;
    }

    @Override
    public final void onClick(View view) {
        AlbumFragment.AlbumAdapter.HeaderHolder holder = target;
        AlbumFragment.AlbumAdapter.handleItemClick(holder.this$0, holder.e());
    }
}
