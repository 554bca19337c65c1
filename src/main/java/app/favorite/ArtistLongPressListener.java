/*
 * Handles a long press on an album list row inside an ArtistFragment. It toggles the row song's
 * artist in the adapter's albumNames set and pushes that set to the parent fragment. It also
 * counts long presses and persists the count only up to 15.
 */
package app.favorite;

import android.view.View;

import app.artwork.AppStatePrefs;
import app.artwork.AppUtils;
import app.common.PrefsWriter;
import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.fragments.subs.ArtistFragment;

public final class ArtistLongPressListener implements View.OnLongClickListener {
	public final AlbumListFragment.AlbumAdapter.AlbumItemHolder holder;

	public ArtistLongPressListener(AlbumListFragment.AlbumAdapter.AlbumItemHolder holder) {
		this.holder = holder;
	}

	@Override
	public final boolean onLongClick(android.view.View _v) {
		AlbumListFragment.AlbumAdapter.AlbumItemHolder self = this.holder;

		int position = self.getAdapterPosition();
		// Position 0 is not a song row, so song rows are offset by one, and the size check uses
		// size + 1. For example, position 3 maps to songs index 2.
		if (AppUtils.isValidIndex(self.adapter.songs.size() + 1, position) && self.adapter.fragment.get() != null && self.adapter.fragment.get().getParentFragment() instanceof ArtistFragment && position != 0) {
			String album = self.adapter.songs.get(position - 1).artist;
			ArtistFragment artistFragment = (ArtistFragment) self.adapter.fragment.get().getParentFragment();
			if (artistFragment != null) {
				// Pressing the same row twice adds and then removes the name, so the set returns
				// to its earlier state.
				if (self.adapter.albumNames.contains(album)) {
					self.adapter.albumNames.remove(album);
				} else {
					self.adapter.albumNames.add(album);
				}

				artistFragment.setAdapterList(self.adapter.albumNames);
				self.adapter.notifyDataSetChanged();
				self.adapter.longPressCount++;
				AppStatePrefs.pendingValue = self.adapter.longPressCount;
				// The counter and AppStatePrefs.pendingValue keep growing on every press, but the
				// stored preference stops at 15. The 16th press leaves the saved value at 15 while
				// the counter reads 16.
				if (self.adapter.longPressCount <= 15) {
					PrefsWriter.putInt(MyApp.instance, "album_list_long_press_count", self.adapter.longPressCount);
				}

			}
		}

		return true;
	}
}
