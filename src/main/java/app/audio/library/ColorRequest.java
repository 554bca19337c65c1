/*
 * Bundles an image path, target ImageView, size, size limit and circular flag for an artwork color
 * request. The view is held weakly so a pending request does not keep it alive, and bitmap is left
 * empty for the result.
 */
package app.audio.library;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ColorRequest {
	public Bitmap bitmap;
	public final boolean circular;
	public String path = "";
	public final Point size;
	public final int sizeLimit;
	public final WeakReference<ImageView> imageViewRef;

	public ColorRequest(String path, ImageView imageView, Point size, int sizeLimit, boolean circular) {
		this.path = path;
		this.imageViewRef = new WeakReference(imageView);
		this.size = size;
		this.sizeLimit = sizeLimit;
		this.circular = circular;
	}
}
