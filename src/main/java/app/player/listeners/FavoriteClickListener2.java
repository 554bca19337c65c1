/*
 * A shared, stateless click handler that toggles the current song in favorites. A song whose
 * checked flag is set is removed, any other song is added, and nothing happens when no song is
 * current.
 */
package app.player.listeners;

import android.view.View;

import app.audio.library.Song;
import app.favorite.FavoriteAdapter;
import app.playback.PlaybackQueue;

public final class FavoriteClickListener2 implements View.OnClickListener {

	public static final FavoriteClickListener2 INSTANCE = new FavoriteClickListener2();

	@Override
	public final void onClick(final View v) {
		// 当前歌曲
		final Song song = PlaybackQueue.getCurrentSong();
		if (song != null) {
			// 添加到“我的最爱”或从“我的最爱”中移除
			if (song.checked) {
				FavoriteAdapter.unfavorite(song);
			} else {
				FavoriteAdapter.addFavorite(song);
			}
		}
	}
}
