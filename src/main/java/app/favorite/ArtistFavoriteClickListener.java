/*
 * Toggles the favorite state of the tapped SongListAdapter row's song through FavoriteAdapter; it
 * does not refresh the list itself.
 */
package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.Song;

public final class ArtistFavoriteClickListener implements View.OnClickListener {
	public final SongListAdapter.SongViewHolder holder;

	public ArtistFavoriteClickListener(SongListAdapter.SongViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(android.view.View _v) {
		SongListAdapter.SongViewHolder self = this.holder;

		if (AppUtils.isValidIndex(self.adapter.songs.size(), self.getAdapterPosition())) {
			Song song = (Song) self.adapter.songs.get(self.getAdapterPosition());

			// The song's checked flag picks the direction: a checked song is unfavorited and an
			// unchecked one is added.
			if (song.checked) {
				FavoriteAdapter.unfavoriteAndNotify(song);
			} else {
				FavoriteAdapter.addFavoriteOnce(song);
			}
		}
	}
}
