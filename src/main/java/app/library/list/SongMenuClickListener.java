/*
 * Shows the track options for the first song, in AudioRepository.songs order, whose parent
 * directory equals the folder path at the clicked row.
 */
package app.library.list;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.player.util.PlaybackUtils;

public final class SongMenuClickListener implements View.OnClickListener {
	public final ArtistAdapter.ArtistViewHolder holder;

	public SongMenuClickListener(ArtistAdapter.ArtistViewHolder holder) {
		this.holder = holder;
	}

	@Override public void onClick(View view) {
		if (AppUtils.isValidIndex(holder.adapter.artists.size(), holder.getAdapterPosition()) && holder.adapter.fragment != null) {
			String folderPath = holder.adapter.artists.get(holder.getAdapterPosition());
			// options of the first song in this folder
			for (Song song : AudioRepository.songs) {
				// If no song lies in that folder, the click does nothing.
				if (folderPath.equals(AppUtils.getParentDir(song))) {
					PlaybackUtils.showTrackOptions(view, holder.adapter.fragment.get(), song);
					break;
				}
			}
		}
	}
}
