/*
 * On click, passes the clicked view, the FolderFragment and its currentSong to
 * PlaybackUtils.showTrackOptions; the song is read at click time.
 */
package app.favorite;

import android.view.View;

import app.player.util.PlaybackUtils;

public final class SharedClickListener implements View.OnClickListener {
	public final FolderFragment fragment;

	@Override
	public final void onClick(View view) {
		FolderFragment fragment = this.fragment;
		PlaybackUtils.showTrackOptions(
				view, fragment, fragment.currentSong);
	}

	public SharedClickListener(FolderFragment fragment) {
		this.fragment = fragment;
	}
}
