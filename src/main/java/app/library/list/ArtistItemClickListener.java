/*
 * Opens a detail fragment for the clicked row of an AlbumAdapter. It passes the item at the row's
 * position to ArtistFragment.newInstance and shows the result through the parent fragment manager.
 * The click is ignored if it counts as a rapid repeat, if the position is out of range, or if the
 * weakly held fragment is gone.
 */
package app.library.list;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.artwork.FragmentNavigator;
import app.artwork.AppUtils;

import com.peldero.frannyplayer.fragments.subs.ArtistFragment;

public final class ArtistItemClickListener implements View.OnClickListener {
    public final AlbumAdapter.AlbumViewHolder holder;

    public ArtistItemClickListener(AlbumAdapter.AlbumViewHolder holder) {
        this.holder = holder;
    }

    public final void onClick(View v) {
        AlbumAdapter.AlbumViewHolder holder = this.holder;
        // getAdapterPosition returns -1 for a row that is being removed, which the range check
        // rejects before any lookup.
        if (AppUtils.isRapidClick() || !AppUtils.isValidIndex(holder.adapter.items.size(), holder.getAdapterPosition())) {
            return;
        }
        if (holder.adapter.fragmentRef != null && holder.adapter.fragmentRef.get() != null) {
            FragmentManager fragmentManager = holder.adapter.fragmentRef.get().getParentFragmentManager();
            FragmentNavigator.showFragment(fragmentManager,
                    ArtistFragment.newInstance(holder.adapter.items.get(holder.getAdapterPosition()), false, null),
                    true);
        }
    }
}
