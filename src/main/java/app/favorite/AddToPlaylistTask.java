/*
 * Runs as a task that links one song to the owning FavoriteAdapter2's playlist, and does nothing
 * when that adapter has no playlist. It first rebuilds the playback queue from the adapter's items
 * and posts two UI events. It then builds a single insert row and hands it to
 * PlaybackUtils.executeLongRunnable, so the insert runs off the calling code path.
 */
package app.favorite;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import app.audio.library.Song;
import app.event.UiEvent;
import app.playback.PlaybackQueue;
import app.player.util.PlaybackUtils;
import com.peldero.frannyplayer.model.AudioListCP;

public final class AddToPlaylistTask implements Runnable {
	public final FavoriteAdapter2 owner;
	public final Song song;

	public AddToPlaylistTask(FavoriteAdapter2 owner, Song song) {
		this.owner = owner;
		this.song = song;
	}

	@Override
	public final void run() {
		FavoriteAdapter2 self = this.owner;
		Song song = this.song;
		if (self.playlist != null) {
			PlaybackQueue.refreshQueue(self.items, self.playlist.title, self.playlist.id);
			UiEvent.post("EventsToUI.CEASE_COLOR_ANIMATION");
			UiEvent.post("EventsToUI.UPDATE_UI");

			ContentValues values = new ContentValues();
			Uri uri;

			// Below API 29 the row goes into MediaStore's members table for this playlist, whose
			// URI already names the playlist. From 29 on it goes to AudioListCP.PLAYLISTS_URI, so
			// the row itself must carry the playlist id and name.
			if (Build.VERSION.SDK_INT < 29) {
				uri = MediaStore.Audio.Playlists.Members.getContentUri("external", self.playlist.id);
			} else {
				uri = AudioListCP.PLAYLISTS_URI;
				values.put("playlist_id", self.playlist.id);
				values.put("playlist_name", self.playlist.title);
			}

			values.put("audio_id", song.key);
			values.put("play_order", song.sortOrder);
			PlaybackUtils.executeLongRunnable(new InsertValuesRunnable(uri, values));
		}
	}
}
