/*
 * Handles a click on a theme palette item. The clicked adapter position becomes the static
 * selectedIndex, every row is redrawn, and the theme is applied to the activity held in the
 * adapter's activityRef.
 */
package app.ui.listeners;

import android.view.View;

import app.artwork.AppUtils;

public final class ThemeChoiceClickListener implements View.OnClickListener {
    public final ThemePaletteAdapter.ThemeViewHolder callback;

    public ThemeChoiceClickListener(ThemePaletteAdapter.ThemeViewHolder callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        int clickedPosition = callback.getAdapterPosition();
        // Clicks whose position is not a valid index for the item count are ignored.
        if (AppUtils.isValidIndex(callback.adapter.getItemCount(), clickedPosition)) {
            ThemePaletteAdapter adapter = callback.adapter;
            // selectedIndex is static, so it is shared by every ThemePaletteAdapter instance.
            ThemePaletteAdapter.selectedIndex = clickedPosition;
            adapter.notifyDataSetChanged();
            // When activityRef or its target is null, the selection is still updated and redrawn,
            // but no theme is applied.
            if (adapter.activityRef != null && adapter.activityRef.get() != null) {
                adapter.applyThemeToActivity(adapter.activityRef.get(), clickedPosition);
            }
        }
    }
}
