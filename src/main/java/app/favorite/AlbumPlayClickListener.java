/*
 * Handles a tap on a SongListAdapter row. It makes the adapter's whole song list the playback
 * source and the tapped song current. It then posts the PLAY event at once and schedules a
 * PlayerRunnable for the adapter 300 ms later.
 */
package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.Song;
import app.common.PrefsWriter;
import app.playback.PlaybackQueue;
import org.greenrobot.eventbus.EventBus;

public final class AlbumPlayClickListener implements View.OnClickListener {
	public final SongListAdapter.SongViewHolder holder;

	public AlbumPlayClickListener(SongListAdapter.SongViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(android.view.View _v) {
		SongListAdapter.SongViewHolder self = this.holder;

		// Ignores the tap unless isValidIndex accepts the holder's current adapter position for
		// the list size.
		if (AppUtils.isValidIndex(self.adapter.songs.size(), self.getAdapterPosition())) {
			Song song = (Song) self.adapter.songs.get(self.getAdapterPosition());
			// The source and current song must be set before PLAY is posted, since the player
			// reads them from PlaybackQueue.
			PlaybackQueue.setSource(
				self.adapter.songs,
				self.adapter.selectedKey,
				self.adapter.sortField,
				false
			);
			PlaybackQueue.setCurrentSong(song);
			_v.postDelayed(new PlayerRunnable(self.adapter), 300L);
			PrefsWriter.postEvent("EventsToPlayer.PLAY", EventBus.getDefault());
		}
	}
}
