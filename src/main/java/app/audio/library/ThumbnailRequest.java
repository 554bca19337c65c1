/*
 * Ties a song and its list position to an ImageView held weakly, with bitmap left empty to carry
 * the loaded thumbnail.
 */
package app.audio.library;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ThumbnailRequest {
	public Bitmap bitmap;
	public final int position;
	public final Song song;
	public final WeakReference<ImageView> imageViewRef;

	public ThumbnailRequest(Song song, ImageView imageView, int position) {
		this.song = song;
		this.imageViewRef = new WeakReference(imageView);
		this.position = position;
	}
}
