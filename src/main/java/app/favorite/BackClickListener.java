package app.favorite;

import android.view.View;

import app.artwork.FragmentNavigator;

/**
 * Sets userInteracted, so FavoriteFragment.onDestroy resets the saved scroll position, then shows the tab
 * fragment.
 */
final public class BackClickListener implements View.OnClickListener {
    public final FavoriteFragment target;

    public BackClickListener(FavoriteFragment fragment) {
        target = fragment;
    }

    @Override
    public final void onClick(View view) {
        FavoriteFragment fragment = target;
        fragment.userInteracted = true;
        FragmentNavigator.ensureTabFragment(fragment.getParentFragmentManager());
    }
}
