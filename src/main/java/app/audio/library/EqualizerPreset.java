/*
 * A serializable named equalizer preset with one Short level per band, keeping the min and max
 * levels alongside. The band list is stored as passed, not copied.
 */
package app.audio.library;

import java.io.Serializable;
import java.util.ArrayList;

public class EqualizerPreset implements Serializable {
	public final String name;
	public final ArrayList<Short> bands;
	public short minLevel;
	public short maxLevel;

	public EqualizerPreset(String name, ArrayList<Short> bands, short minLevel, short maxLevel) {
		this.name = name;
		this.bands = bands;
		this.minLevel = minLevel;
		this.maxLevel = maxLevel;
	}
}
