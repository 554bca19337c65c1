/*
 * Pairs a song with an ImageView and another View for a colored thumbnail job. Both views are held
 * weakly so a discarded view can be collected, and bitmap and gradient start empty to take the
 * result.
 */
package app.audio.library;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ColoredThumbnailRequest {
	public Bitmap bitmap;
	public GradientDrawable gradient;
	public final Song song;
	public final WeakReference<ImageView> imageViewRef;
	public final WeakReference<View> viewRef;

	public ColoredThumbnailRequest(Song song, ImageView imageView, View view) {
		this.song = song;
		this.imageViewRef = new WeakReference(imageView);
		this.viewRef = new WeakReference(view);
	}
}
