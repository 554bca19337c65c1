package app.favorite;

import android.view.View;

import app.artwork.FragmentNavigator;

public final class ToggleFlagClickListener implements View.OnClickListener {
    public final SettingsScreen screen;

    public ToggleFlagClickListener(SettingsScreen screenRef) {
        this.screen = screenRef;
    }

    @Override
    public final void onClick(View view) {
        // The flag is set before navigate is called, so it already reads true during navigation.
        screen.navigated = true;
        FragmentNavigator.navigate(screen.w());
    }
}
