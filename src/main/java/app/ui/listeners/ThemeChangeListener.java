/*
 * On click, compares the palette's selected index with the adapter's initialSelection. If they
 * differ, it stores the new index, splits it into a theme or gradient index, refreshes the light
 * flag and posts ON_THEME_CHANGED. The activity finishes in both cases.
 */
package app.ui.listeners;

import android.view.View;

import app.event.UiEvent;

import com.peldero.frannyplayer.activities.ThemeActivity;

/**
 * Click listener that applies the selected theme and closes the activity.
 *
 */
public final class ThemeChangeListener implements View.OnClickListener {

    public final ThemeActivity activity;

    /**
     * Constructor that takes the Theme Activity instance as an argument.
     *
     * @param themeActivity {@link ThemeActivity}
     */
    public ThemeChangeListener(final ThemeActivity themeActivity) {
        activity = themeActivity;
    }

    @Override
    public final void onClick(final View v) {
        ThemeActivity a = activity;
        final ThemePaletteAdapter adapter = a.paletteAdapter;
        int newIndex = ThemePaletteAdapter.selectedIndex;
        boolean changed = false;
        if (adapter.initialSelection != newIndex) {
            adapter.initialSelection = newIndex;
            // Indices below the backdrop count are themes; higher ones are gradients offset by
            // that count. With 8 backdrops, index 10 gives gradientIndex 2.
            if (newIndex < ThemePaletteAdapter.backdropResIds.length) {
                ThemePaletteAdapter.themeIndex = newIndex;
                // The kind not chosen is set to -1, so only one of the two indices is ever active.
                ThemePaletteAdapter.gradientIndex = -1;
            } else {
                ThemePaletteAdapter.gradientIndex = newIndex - ThemePaletteAdapter.backdropResIds.length;
                ThemePaletteAdapter.themeIndex = -1;
            }
            ThemePaletteAdapter.updateLightFlag();
            changed = true;
        }
        if (changed) {
            UiEvent.post("EventsToUI.ON_THEME_CHANGED");
        }
        // Finishes even when the selection is unchanged and no event was posted.
        a.finish();
    }
}
