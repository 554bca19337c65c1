/*
 * Plays the tapped song of a folder list. It makes the adapter's song list the playback source,
 * labeled with the folder's file name and PlaybackQueue.folderTitle. It then sets the tapped song
 * as current and posts the PLAY event.
 */
package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.Song;
import app.common.PrefsWriter;
import app.playback.PlaybackQueue;
import org.greenrobot.eventbus.EventBus;

public final class SongClickListener implements View.OnClickListener {
	public final SongAdapter.SongViewHolder holder;

	public SongClickListener(SongAdapter.SongViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(android.view.View _v) {
		SongAdapter.SongViewHolder self = this.holder;

		// Taps that come too fast, or whose position isIndex rejects, are dropped before the queue
		// is touched, so a double tap starts playback only once.
		if (AppUtils.isRapidClick() || !AppUtils.isValidIndex(self.adapter.songs.size(), self.getAdapterPosition())) {
			return;
		}

		Song song = (Song) self.adapter.songs.get(self.getAdapterPosition());
		PlaybackQueue.setSource(
			self.adapter.songs,
			AppUtils.getFileName(self.adapter.folder),
			PlaybackQueue.folderTitle,
			false
		);
		PlaybackQueue.setCurrentSong(song);
		PrefsWriter.postEvent("EventsToPlayer.PLAY", EventBus.getDefault());
	}
}
