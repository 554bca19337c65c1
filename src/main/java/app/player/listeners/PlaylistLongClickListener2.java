/*
 * A long-press handler that opens AddToPlaylistDialog2 under the tag "MyPlaylist" through the
 * owner's parent fragment manager, then consumes the press. While the user guide state is below 7,
 * it first adds 2 to that state. If the owner's guide is showing, it marks the guide hidden but
 * scheduled and puts the queue's source title into the playing-from label.
 */
package app.player.listeners;

import android.view.View;
import android.widget.TextView;

import app.artwork.AppStatePrefs;
import app.playback.PlaybackQueue;
import app.player.util.PlaybackUtils;
import app.ui.dialog.AddToPlaylistDialog2;

public final class PlaylistLongClickListener2 implements View.OnLongClickListener {

	public final BottomSheetContent fragment;

	public PlaylistLongClickListener2(final BottomSheetContent fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onLongClick(final View v) {
		final BottomSheetContent contentFragment = fragment;
		if (AppStatePrefs.getUserGuideState() < 7) {
			AppStatePrefs.addUserGuideState(2);

			if (contentFragment.guideShown) {
				contentFragment.guideShown = false;
				contentFragment.guideScheduled = true;

				final TextView playingFromTextView = contentFragment.playingFromText;
				if (playingFromTextView != null) {
					// 显示正在播放的列表名
					playingFromTextView.setText(PlaybackQueue.sourceTitle);
				}
			}
		}

		PlaybackUtils.replaceFragment(contentFragment.getParentFragmentManager(), "MyPlaylist", new AddToPlaylistDialog2());
		return true;
	}
}
