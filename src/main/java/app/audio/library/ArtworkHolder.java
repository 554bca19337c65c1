/*
 * Carries a song together with its artwork bitmaps in three variants, a color index and a loaded
 * flag.
 */
package app.audio.library;

import android.graphics.Bitmap;

public class ArtworkHolder {
	public Bitmap bitmap;
	public Bitmap landscapeBitmap;
	public Bitmap portraitBitmap;
	public final Song song;
	public int colorIndex;
	public boolean loaded;

	public ArtworkHolder(Song song) {
		this.song = song;
	}
}
