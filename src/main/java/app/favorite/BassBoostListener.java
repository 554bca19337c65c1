/*
 * Connects the equalizer's jog wheel to the bass boost effect. Each rotation sets the effect
 * strength from the angle and, when a custom preset is selected, stores the same value in that
 * preset and marks the presets modified.
 */
package app.favorite;

import app.artwork.AppUtils;
import com.peldero.frannyplayer.views.JogWheel;

public final class BassBoostListener implements JogWheel.RotateListener {
	public final EqualizerFragment host;

	public BassBoostListener(EqualizerFragment host) {
		this.host = host;
	}

	@Override
	public final void onRotate(int _index, float angle) {
		EqualizerFragment self = this.host;
		try {
			if (EqualizerFragment.bassBoost != null) {
				// The angle is truncated to int and then to short, so 512.7 becomes 512. Any
				// failure from the effect is only printed, and the preset update below still runs.
				EqualizerFragment.bassBoost.setStrength((short) ((int) angle));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (self.isCustomPresetSelected() && AppUtils.isValidIndex(EqualizerFragment.customPresets.size(), self.customPresetIndex)) {
			EqualizerFragment.customPresets.get(self.customPresetIndex).maxLevel = (short) ((int) angle);
			EqualizerFragment.customPresetModified = true;
		}
	}
}
