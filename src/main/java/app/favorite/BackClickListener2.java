/*
 * Handles the playlist screen's back button. It flags the fragment so that onDestroy resets the
 * saved scroll, has the adapter write any changed order (skipped once the adapter is torn down),
 * then returns to the tab fragment.
 */
package app.favorite;

import android.view.View;

import app.artwork.FragmentNavigator;

public final class BackClickListener2 implements View.OnClickListener {
    public final FavoriteFragment2 fragment;

    @Override
    public final void onClick(View view) {
        FavoriteFragment2 fragment = this.fragment;
        fragment.restoreScroll = true;
        if (fragment.adapter != null) {
            fragment.adapter.syncOrderIfChanged();
        }
        // Navigation comes last, so the order write is started before the fragment can be
        // replaced.
        FragmentNavigator.ensureTabFragment(fragment.getParentFragmentManager());
    }

    public BackClickListener2(FavoriteFragment2 fragment) {
        this.fragment = fragment;
    }
}
