package app.favorite;

import android.view.View;

import app.artwork.FragmentNavigator;

public final class ToggleFlagClickListener implements View.OnClickListener {
    public final DuplicateFragment screen;

    public ToggleFlagClickListener(DuplicateFragment screenRef) {
        this.screen = screenRef;
    }

    @Override
    public final void onClick(View view) {
        // The flag is set before ensureTabFragment is called, so it already reads true during
        // navigation.
        screen.dataReady = true;
        FragmentNavigator.ensureTabFragment(screen.getParentFragmentManager());
    }
}
