/*
 * Jog wheel listener: each rotation sets the shared static virtualizer's strength. For a selected
 * custom preset at a valid index, it also stores the value in that preset's minLevel and flags the
 * presets as modified, even if the virtualizer call failed.
 */
package app.favorite;

import android.media.audiofx.Virtualizer;

import app.artwork.AppUtils;

import com.peldero.frannyplayer.views.JogWheel;

public final class VirtualizerStrengthListener implements JogWheel.RotateListener {
	public final EqualizerFragment fragment;
	@Override
	public final void onRotate(int value, float strength) {
		EqualizerFragment fragment = this.fragment;
		try {
			Virtualizer virtualizer = EqualizerFragment.virtualizer;
			if (virtualizer != null) {
				// Truncated toward zero, so 512.7 becomes 512.
				virtualizer.setStrength((short)(int)strength);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (fragment.isCustomPresetSelected()) {
			if (AppUtils.isValidIndex(EqualizerFragment.customPresets.size(), fragment.customPresetIndex)) {
				(EqualizerFragment.customPresets.get(fragment.customPresetIndex)).minLevel = (short)(int)strength;
				EqualizerFragment.customPresetModified = true;
			}
		}
	}
	public VirtualizerStrengthListener(EqualizerFragment equalizerFragment) {
		this.fragment = equalizerFragment;
	}
}
