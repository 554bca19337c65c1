/*
 * Sets the favorites adapter's reordering flag to true whenever the recycler view reports an
 * action-up event; this listener never clears the flag.
 */
package app.favorite;

import com.peldero.frannyplayer.views.MyRecyclerView;

public final class ScrollEnabledListener implements MyRecyclerView.ActionUpListener {
    public final FavoriteAdapter adapter;

    public ScrollEnabledListener(FavoriteAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onActionUp() {
        adapter.reordering = true;
    }
}
