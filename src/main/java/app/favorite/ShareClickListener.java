package app.favorite;

import android.view.View;

import app.artwork.FragmentNavigator;

public final class ShareClickListener implements View.OnClickListener {
    public final SearchFragment fragment;

    @Override
    public final void onClick(View view) {
        // The tapped view is ignored; only the fragment's getParentFragmentManager() is passed
        // on.
        FragmentNavigator.ensureTabFragment(this.fragment.getParentFragmentManager());
    }

    public ShareClickListener(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }
}
