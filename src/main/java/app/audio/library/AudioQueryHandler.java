/*
 * Receives the results of asynchronous content-resolver operations. Query cursors are closed
 * unread and inserts are ignored. Update results go to the optional UpdateCallback. A completed
 * delete, when a ChangeListener is set, posts a data-change event and republishes the song counts
 * through AudioRepository.
 */
package app.audio.library;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import app.event.AppEvent;

public class AudioQueryHandler extends AsyncQueryHandler {
	public AudioQueryHandler.ChangeListener changeListener;
	public AudioQueryHandler.UpdateCallback updateCallback;

	public AudioQueryHandler(ContentResolver resolver) {
		super(resolver);
	}

	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}

	}

	public void onInsertComplete(int token, Object cookie, Uri uri) {
	}

	public void onUpdateComplete(int token, Object cookie, int result) {
		AudioQueryHandler.UpdateCallback callback = this.updateCallback;
		if (callback != null) {
			callback.onResult(token, cookie, result);
		}

	}

	/**
	 * changeListener works only as an on/off switch here; none of its methods are called.
	 */
	public void onDeleteComplete(int token, Object cookie, int result) {
		if (this.changeListener != null) {
			AppEvent.post("EventsToAdapter.NOTIFY_DATA_CHANGE");
			AudioRepository.publishSongs();
		}

	}

	public interface ChangeListener {
	}

	public interface UpdateCallback {
		void onResult(int token, Object cookie, int result);
	}
}
