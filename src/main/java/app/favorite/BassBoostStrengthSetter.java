/*
 * A Runnable that carries one strength value. When run, it casts the value to short and applies it
 * to the shared static bass boost if one exists, printing and ignoring any exception the call
 * throws.
 */
package app.favorite;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

public final class BassBoostStrengthSetter implements Runnable {
	public final int strength;
	public BassBoostStrengthSetter(int strength) {
		this.strength = strength;
	}
	@Override
	public final void run() {
		int strength = this.strength;
		Equalizer equalizer= EqualizerFragment.equalizer;
		try {
			BassBoost bassBoost = EqualizerFragment.bassBoost;
			if (bassBoost != null) {
				bassBoost.setStrength((short)strength);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
