package app.favorite;

import android.view.View;

import app.artwork.FragmentNavigator;

public final class ShareClickListener implements View.OnClickListener {
    public final SearchFragment fragment;

    @Override
    public final void onClick(View view) {
        // The tapped view is ignored; only the fragment's w() is passed on.
        FragmentNavigator.ensureTabFragment(this.fragment.w());
    }

    public ShareClickListener(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }
}
