/*
 * Deletes the rows selected by the given where-clause from a content URI through the app's content
 * resolver. It passes no selection arguments, and any failure is only printed.
 */
package app.favorite;

import android.net.Uri;

import com.peldero.frannyplayer.MyApp;

public final class MediaDeleteTask implements Runnable {
	public final Uri uri;
	public final String selection;

	public MediaDeleteTask(Uri uri, String selection) {
		this.uri = uri;
		this.selection = selection;
	}

	@Override
	public final void run() {
		Uri uri = this.uri;
		String selection = this.selection;
		try {
			MyApp.instance.getContentResolver().delete(uri, selection, null);
		} catch (Exception _e) {
			_e.printStackTrace();
		}
	}
}
