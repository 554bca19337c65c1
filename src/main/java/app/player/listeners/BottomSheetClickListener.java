package app.player.listeners;

import android.view.View;

import app.artwork.AppUtils;
import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;

public final class BottomSheetClickListener implements View.OnClickListener {

	public final LyricFragment fragment;

	public BottomSheetClickListener(final LyricFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View v) {
		// Taps flagged by isRapidClick are ignored. Otherwise the content is swapped only when
		// the parent fragment is a BSContainerFragment.
		if (!AppUtils.isRapidClick()) {
			if (fragment.getParentFragment() instanceof BSContainerFragment) {
				((BSContainerFragment) fragment.getParentFragment()).swapContentFragment();
			}
		}
	}
}
