/*
 * Saves the lyrics typed into the edit-lyric dialog for the song passed in its "audio" argument.
 * On Android 10 and above the text is stored in the default shared preferences under
 * "user_saved_lyric_" plus the song key. On older versions it is written into the file's LYRICS
 * tag after conversion through `TagEditTask.toId3v23`. The player is then told to reload lyrics if
 * that song is playing, and the dialog closes.
 */
package app.ui.dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceManager;

import app.artwork.AppUtils;
import app.audio.library.Song;
import app.common.PrefsWriter;
import app.event.UiEvent;
import app.library.TagEditTask;
import app.playback.PlaybackQueue;

import com.peldero.frannyplayer.MyApp;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;

public final class LyricsSaveClickListener implements View.OnClickListener {
	private final EditLyricDialog dialog;

	public LyricsSaveClickListener(EditLyricDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		EditLyricDialog dialog = this.dialog;
		// Rapid repeated taps are ignored, and so is a tap when the argument or the edit text is
		// missing; in that case the dialog stays open.
		if (!AppUtils.isRapidClick()) {
			Song song = null;
			Bundle args = dialog.getArguments();
			if (args != null) {
				song = (Song) args.getSerializable("audio");
			}
			if (song != null && dialog.editText != null) {
				String lyrics = PrefsWriter.getText(dialog.editText);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					PreferenceManager.getDefaultSharedPreferences(MyApp.instance)
							.edit()
							.putString(PrefsWriter.builderOf("user_saved_lyric_").append(song.key).toString(), lyrics)
							.apply();
				} else {
					try {
						TagOptionSingleton.getInstance().setAndroid(true);
						// The file path is taken from the song's `album` field.
						AudioFile audioFile = AudioFileIO.read(new File(song.album));
						Tag tag = audioFile.getTagOrCreateAndSetDefault();
						tag = TagEditTask.toId3v23(tag, audioFile);
						// The old LYRICS field is deleted before the new text is set, so the tag
						// keeps a single lyrics value.
						tag.deleteField(FieldKey.LYRICS);
						tag.setField(FieldKey.LYRICS, lyrics);
						audioFile.setTag(tag);
						audioFile.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (song.equals(PlaybackQueue.getCurrentSong())) {
					UiEvent.post("EventsToUI.RELOAD_LYRIC");
				}

				dialog.dismiss();
			}
		}
	}
}
