/*
 * On a long press of a folder list row, shows the track options for that row's song.
 */
package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.Song;
import app.player.util.PlaybackUtils;

public final class SongLongClickListener implements View.OnLongClickListener {
	public final SongAdapter.SongViewHolder holder;

	public SongLongClickListener(SongAdapter.SongViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public final boolean onLongClick(android.view.View _v) {
		SongAdapter.SongViewHolder self = this.holder;

		// Проверка на null перед использованием host
		if (AppUtils.isValidIndex(self.adapter.songs.size(), self.getAdapterPosition()) && self.adapter.host != null) {
			Song song = (Song) self.adapter.songs.get(self.getAdapterPosition());
			// The weak reference itself is passed, so the options code can find out whether the
			// fragment is still alive.
			PlaybackUtils.showTrackOptionsWeak(_v, self.adapter.host, song);
		}
		return true;
	}
}
