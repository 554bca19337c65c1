/*
 * Toggles the favorite state of the tapped SongAdapter row's song through FavoriteAdapter. It then
 * redraws every row of that adapter so the list shows the change.
 */
package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.Song;

public final class FavoriteClickListener implements View.OnClickListener {
	public final SongAdapter.SongViewHolder holder;

	public FavoriteClickListener(SongAdapter.SongViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(android.view.View _v) {
		SongAdapter.SongViewHolder self = this.holder;

		if (AppUtils.isValidIndex(self.adapter.songs.size(), self.getAdapterPosition())) {
			Song song = (Song) self.adapter.songs.get(self.getAdapterPosition());

			if (song.checked) {
				FavoriteAdapter.unfavoriteAndNotify(song);
			} else {
				FavoriteAdapter.addFavoriteOnce(song);
			}
			// The whole list is refreshed, not just this row, so every row showing the same song
			// is rebound.
			self.adapter.notifyDataSetChanged();
		}
	}
}
