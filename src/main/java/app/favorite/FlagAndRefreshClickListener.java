/*
 * Records that the user has interacted with the playlist screen, then asks FragmentNavigator to
 * make sure the tab fragment exists on the playlist fragment's parent manager.
 */
package app.favorite;

import android.view.View;

import app.artwork.FragmentNavigator;

public final class FlagAndRefreshClickListener implements View.OnClickListener {
    public final PlaylistFragment fragment;

    public FlagAndRefreshClickListener(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        PlaylistFragment fragment1 = this.fragment;
        fragment1.userInteracted = true;
        FragmentNavigator.ensureTabFragment(fragment1.getParentFragmentManager());
    }
}
