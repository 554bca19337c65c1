package app.library.list;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.artwork.FragmentNavigator;
import app.artwork.AppUtils;

import com.peldero.frannyplayer.fragments.subs.ArtistFragment;

public final class ArtistItemClickListener implements View.OnClickListener {
    public final AlbumAdapter.AlbumViewHolder holder;

    public ArtistItemClickListener(AlbumAdapter.AlbumViewHolder holder) {
        this.holder = holder;
    }

    /**
     * Rapid repeat clicks and out-of-range indexes are ignored. The ArtistFragment opens only
     * while the adapter's fragment is still reachable.
     */
    public final void onClick(View v) {
        AlbumAdapter.AlbumViewHolder holder = this.holder;
        if (AppUtils.isRapidClick() || !AppUtils.isValidIndex(holder.adapter.albums.size(), holder.e())) {
            return;
        }
        if (holder.adapter.fragment != null && holder.adapter.fragment.get() != null) {
            FragmentActivity activity = holder.adapter.fragment.get().w();
            FragmentNavigator.showFragment(activity,
                    ArtistFragment.newInstance(holder.adapter.albums.get(holder.e()), false, null),
                    true);
        }
    }
}
