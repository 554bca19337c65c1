/*
 * Deletes the selected custom equalizer preset. It copies that preset's band values into the
 * shared band levels, removes the preset and its name from their lists, refreshes the adapter, and
 * resets the spinner to its first entry.
 */
package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.EqualizerPreset;

public final class PresetDeleteClickListener implements View.OnClickListener {
    public final EqualizerFragment fragment;

    public PresetDeleteClickListener(EqualizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        final EqualizerFragment fragment = this.fragment;
        // Both indexes must be valid. For example, customPresetIndex 2 needs at least 3 presets
        // and 4 names, and removes presets[2] and names[3].
        if (AppUtils.isValidIndex(EqualizerFragment.customPresets.size(), fragment.customPresetIndex)
                && AppUtils.isValidIndex(EqualizerFragment.presetNames.size(), fragment.customPresetIndex + 1)) {
            EqualizerFragment.customPresetModified = true;
            EqualizerPreset preset = EqualizerFragment.customPresets.get(fragment.customPresetIndex);
            try {
                for (int i = 0; i < EqualizerFragment.equalizer.getNumberOfBands(); i++) {
                    EqualizerFragment.bandLevels[i] = preset.bands.get(i).shortValue();
                }
                EqualizerFragment.customPresets.remove(fragment.customPresetIndex);
                // the names list carries one extra leading entry
                EqualizerFragment.presetNames.remove(fragment.customPresetIndex + 1);
                if (fragment.presetAdapter != null) {
                    fragment.presetAdapter.notifyDataSetChanged();
                }
                if (fragment.presetSpinner != null) {
                    fragment.presetSpinner.setSelection(0);
                }
            } catch (Exception e) {
                EqualizerFragment.handleEffectError(e);
            }
        }
    }
}
