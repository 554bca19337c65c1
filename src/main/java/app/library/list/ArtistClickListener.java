/*
 * Opens the artist screen for the album shown in a clicked row. It acts only once the click passes
 * the rapid-click guard and the row's adapter position still indexes the adapter's album list.
 */
package app.library.list;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.artwork.AppUtils;
import app.artwork.FragmentNavigator;

import com.peldero.frannyplayer.fragments.subs.ArtistFragment;

import java.lang.ref.WeakReference;

public final class ArtistClickListener implements View.OnClickListener {
	public final AlbumAdapter2.AlbumViewHolder holder;

	public ArtistClickListener(AlbumAdapter2.AlbumViewHolder holder) {
		this.holder = holder;
	}

	@Override public void onClick(View v) {
		// The position is checked against the current list because a row that is being removed or
		// rebound can report a position outside it.
		if (!AppUtils.isRapidClick() && AppUtils.isValidIndex(holder.adapter.albums.size(), holder.getAdapterPosition())) {
			WeakReference<Fragment> fragment = holder.adapter.fragment;
			if (fragment != null && fragment.get() != null) {
				FragmentNavigator.showFragment(holder.adapter.fragment.get().getParentFragmentManager(),
						ArtistFragment.newInstance(holder.adapter.albums.get(holder.getAdapterPosition()), true, null), true);
			}
		}
	}
}
