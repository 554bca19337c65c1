/*
 * Defers a full refresh of an artist screen's song list: when run, it tells the fragment's adapter
 * that its data changed, and does nothing if the adapter is not yet set.
 */
package app.favorite;

import com.peldero.frannyplayer.fragments.subs.ArtistFragment;

public final class AdapterRefreshRunnable implements Runnable {
    public final ArtistFragment fragment;

    public AdapterRefreshRunnable(ArtistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.adapter != null) {
            // notify the adapter's observers that the data changed
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
