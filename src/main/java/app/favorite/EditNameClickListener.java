/*
 * Opens a PlaylistNameDialog, created with "Custom" and -3000L, in the fragment's parent fragment
 * manager under the tag "edit_name".
 */
package app.favorite;

import android.view.View;

import app.player.util.PlaybackUtils;
import app.ui.dialog.PlaylistNameDialog;

public final class EditNameClickListener implements View.OnClickListener {
	public final EqualizerFragment fragment;

	public EditNameClickListener(EqualizerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(android.view.View _v) {
		PlaylistNameDialog dialog = PlaylistNameDialog.newInstance("Custom", -3000L);
		PlaybackUtils.replaceFragment(
			this.fragment.getParentFragmentManager(),
			"edit_name",
			dialog
		);
	}
}
