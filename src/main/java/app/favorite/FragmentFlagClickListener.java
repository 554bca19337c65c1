/*
 * Click handler for a FolderFragment: it sets the fragment's userScrolled flag, then asks
 * FragmentNavigator to show the tab fragment through the fragment's parent manager.
 */
package app.favorite;

import android.view.View;

import app.artwork.FragmentNavigator;

public final class FragmentFlagClickListener implements android.view.View.OnClickListener {
	public final FolderFragment fragment;

	@Override
	public final void onClick(View view) {
		FolderFragment fragment = this.fragment;
		fragment.userScrolled = true;
		FragmentNavigator.ensureTabFragment(fragment.getParentFragmentManager());
	}

	public FragmentFlagClickListener(FolderFragment fragment) {
		this.fragment = fragment;
	}
}
