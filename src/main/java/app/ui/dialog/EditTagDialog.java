/*
 * Edits a song's title, artist, album and track in a dialog fragment and pushes the edit into the
 * library. newInstance stores the Song in the arguments, and onCreateView reads it back to fill
 * the four fields: from the Song's own fields on Android 10 and later, or from the file's tags via
 * jaudiotagger before that, plus an info line of duration, size, sample rate, bitrate and
 * encoding. The static updateTag copies a SongGroup's values onto the matching library Song,
 * queues an asynchronous provider update and shows a message, while notifyTagChanged broadcasts a
 * changed song to adapters and the playback queue.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.model.AudioListCP;

import java.io.File;
import java.util.Locale;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import app.artwork.AppUtils;
import app.artwork.LyricsLoader;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.audio.library.AudioQueryHandler;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.audio.library.SongGroup;
import app.ui.handler.AnimatedDialogFragment;
import app.event.AppEvent;
import app.event.UiEvent;
import app.library.TagEditTask;
import app.playback.PlaybackQueue;

import org.greenrobot.eventbus.EventBus;

public class EditTagDialog extends AnimatedDialogFragment {
    public static final int DEFAULT_VALUE = 0;
    /**
     * The four edit fields are bound in onCreateView and set to null in onDestroyView, so they are
     * usable only while the view exists.
     */
    public EditText titleEdit;
    public EditText artistEdit;
    public EditText albumEdit;
    public EditText trackEdit;
    public Song audio;

    /**
     * Only the Song goes into the arguments, so it survives fragment recreation; putSerializable
     * accepting it means Song is Serializable.
     */
    public static EditTagDialog newInstance(Song audio) {
        EditTagDialog dialog = new EditTagDialog();

        Bundle bundle = new Bundle();
        // The key "audio" must match the one read back in onCreateView.
        bundle.putSerializable("audio", audio);
        dialog.setArguments(bundle);

        return dialog;
    }

    public static void updateTag(SongGroup request) {
        // Finds the library's own instance by equality with request.song and edits that one; if
        // nothing matches, indexOf gives -1 and get throws IndexOutOfBoundsException before
        // anything changes.
        Song song = AudioRepository.songs.get(AudioRepository.songs.indexOf(request.song));
        // The group carries title, artist, album and track in artistName, albumName, genre and
        // folder; the song keeps the artist in artistName, the album in artist and the track in
        // year.
        song.title = request.artistName;
        song.artistName = request.albumName;
        song.artist = request.genre;
        // The three string fields are already assigned by now, so a folder value that is not a
        // plain integer, such as "3/12", throws NumberFormatException and leaves the song partly
        // updated, with no provider write queued.
        song.year = Integer.parseInt(request.folder);

        PlaybackQueue.syncWithLibrary();

        AsyncQueryHandler queryHandler;
        ContentValues values;
        Uri uri;
        String where;

        // Android 10 and later keep the tags in the app's own audio list provider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            where = "audio_id=" + song.key;
            values = new ContentValues();
            values.put("title", song.title);
            values.put("artist_name", song.artistName);
            values.put("album_name", song.artist);
            values.put("track", song.year);

            queryHandler = new AudioQueryHandler(MyApp.instance.getContentResolver());
            ((AudioQueryHandler) queryHandler).updateCallback = new ItemActionCallback(song);

            uri = AudioListCP.AUDIO_LIST_URI;
        } else {
            values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, song.title);
            values.put(MediaStore.Audio.Media.ARTIST, song.artistName);
            values.put(MediaStore.Audio.Media.ALBUM, song.artist);
            values.put(MediaStore.Audio.Media.TRACK, song.year);

            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            where = android.provider.MediaStore.MediaColumns._ID + "=" + song.key;
            queryHandler = new AudioQueryHandler(MyApp.instance.getContentResolver());
            ((AudioQueryHandler) queryHandler).updateCallback = new PlaylistEntryCallback(song);
        }

        // AsyncQueryHandler runs the update on a worker thread and reports back later, so the
        // message below appears as soon as the update is queued, not once it has finished.
        queryHandler.startUpdate(DEFAULT_VALUE, 0, uri, values, where, null);

        // A toast is used while the bottom sheet is expanded, otherwise a snackbar with -100
        // passed through.
        if (MainActivity.bottomSheetExpanded) {
            UiEvent.showToast(MyApp.getResourceString(R.string.snack_bar_tag_change_complete));
        } else {
            UiEvent.showSnackBar(MyApp.getResourceString(R.string.snack_bar_tag_change_complete), -100);
        }
    }

    public static void notifyTagChanged(Song song) {
        AppEvent.post("EventsToAdapter.NOTIFY_DATA_CHANGE");

        EventBus.getDefault().post(new AppEvent("EventsToAdapter.NOTIFY_SINGLE_TAG_CHANGED", song));

        PlaybackQueue.onSongChanged(song, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_edit_tag, container, false);

        titleEdit = rootView.findViewById(R.id.edit_title);
        artistEdit = rootView.findViewById(R.id.edit_artist);
        albumEdit = rootView.findViewById(R.id.edit_action_shuffle);
        trackEdit = rootView.findViewById(R.id.edit_album_track);
        TextView infoText = rootView.findViewById(R.id.text_info);
        TextView fileText = rootView.findViewById(R.id.text_file_path);
        Button okButton = rootView.findViewById(R.id.button_ok);
        Button cancelButton = rootView.findViewById(R.id.button_cancel);
        // Cancel is wired before the song is loaded, so it works even when onCreateView returns
        // early.
        cancelButton.setOnClickListener(new DialogDismissClickListener2(this));

        ThemeUtils.styleCard(rootView.findViewById(R.id.root));
        ThemeUtils.applyTextColor(rootView.findViewById(R.id.text_title));
        ThemeUtils.styleDivider(rootView.findViewById(R.id.line_top));
        ThemeUtils.styleButton(okButton, true);
        ThemeUtils.styleButton(cancelButton, false);

        int infoColor = ThemeUtils.getStyleMode() == 0 ? 0xFF777777 : 0xFFC0C0C0;
        infoText.setTypeface(Typeface.SANS_SERIF);
        fileText.setTypeface(Typeface.SANS_SERIF);
        infoText.setTextColor(infoColor);
        fileText.setTextColor(infoColor);

        EditText[] editTexts = {titleEdit, artistEdit, albumEdit, trackEdit};
        for (EditText editText : editTexts) {
            ThemeUtils.styleEditText(editText, true);
            editText.setTypeface(Typeface.SANS_SERIF);
        }

        int[] labelIds = {R.id.text_label1, R.id.text_label2, R.id.text_label3, R.id.text_label4};
        for (int labelId : labelIds) {
            TextView label = rootView.findViewById(labelId);
            ThemeUtils.applyTextColor(label);
            label.setTypeface(Typeface.SANS_SERIF);
        }

        Bundle args = getArguments();
        if (args != null) {
            audio = (Song) args.getSerializable("audio");
        }

        if (audio == null) {
            // Returning here leaves the OK button without a listener, since that listener is
            // attached only at the end.
            return rootView;
        }

        // From Android 10 the fields come straight from the Song, in the same field mapping
        // updateTag writes; audio.album holds the file path shown under the fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            titleEdit.setText(audio.title);
            artistEdit.setText(audio.artistName);
            albumEdit.setText(audio.artist);
            trackEdit.setText(String.valueOf(audio.year));
            fileText.setText(audio.album);
            infoText.setText(LyricsLoader.getFileInfo(audio));
        } else {
            try {
                File file = new File(audio.album);
                // getTagOrCreateAndSetDefault gives an empty tag when the file has none, so the
                // fields come out blank rather than the read failing.
                AudioFile audioFile = AudioFileIO.read(file);
                AudioHeader header = audioFile.getAudioHeader();
                Tag tag = audioFile.getTagOrCreateAndSetDefault();
                tag = TagEditTask.toId3v23(tag, audioFile);

                String title = tag.getFirst(FieldKey.TITLE);
                String artist = tag.getFirst(FieldKey.ARTIST);
                String album = tag.getFirst(FieldKey.ALBUM);
                String track = tag.getFirst(FieldKey.TRACK);

                titleEdit.setText(title);
                artistEdit.setText(artist);
                albumEdit.setText(album);
                trackEdit.setText(track);
                fileText.setText(audio.album);

                // Keeps only digits, so "44100" becomes 44.1kHz below; an empty result is replaced
                // by "0" so parseFloat does not throw.
                String sampleRateStr = header.getSampleRate().replaceAll("[^0-9]", "");
                if (sampleRateStr.isEmpty()) {
                    sampleRateStr = "0";
                }

                StringBuilder builder = new StringBuilder();
                // Example: trackNumber goes to formatDuration, a 5,242,880-byte file gives 5.0MB,
                // then 44.1kHz, then "320kbps " and an encoding like "mp3" as "MP3"; formatBitrate
                // ends in a space, so none is appended before the encoding.
                builder.append(AppUtils.formatDuration(audio.trackNumber))
                        .append(" ").append(formatDecimal((float) file.length() / 1024.0F / 1024.0F)).append("MB")
                        .append(" ").append(formatDecimal(Float.parseFloat(sampleRateStr) / 1000.0F)).append("kHz")
                        .append(" ").append(formatBitrate(header.getBitRate()))
                        .append(header.getEncodingType().toUpperCase());
                infoText.setText(builder.toString());
            } catch (Exception e) {
                if (audio != null) {
                    Toast.makeText(rootView.getContext().getApplicationContext(), getString(R.string.toast_file_load_fail), Toast.LENGTH_LONG).show();
                    dismiss();
                }
                e.printStackTrace();
            }
        }

        okButton.setOnClickListener(new CreatePlaylistClickListener(this));

        return rootView;
    }

    /**
     * Non-digits are stripped first: "1411" gives 1.41Mbps, "320" gives 320kbps, and a value with
     * no digits gives "kbps " with no number; decimals follow the default locale, so some print a
     * comma.
     */
    public final String formatBitrate(String bitrate) {
        bitrate = bitrate.replaceAll("[^0-9]", "");

        int bitrateValue = 0;
        if (!bitrate.isEmpty()) {
            bitrateValue = Integer.parseInt(bitrate);
        }

        return bitrateValue >= 1000 ? String.format(Locale.getDefault(), "%.02f", (float) bitrateValue / 1000.0F) + "Mbps " : bitrate + "kbps ";
    }

    public final String formatDecimal(float value) {
        return String.format(Locale.getDefault(), "%.01f", value);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Sizing is skipped when the dialog, its window or the activity is null.
        if (dialog != null && dialog.getWindow() != null && getActivity() != null) {
            Window window = dialog.getWindow();

            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.CENTER);
            window.setDimAmount(0.25F);

            Point screenSize = ScreenUtils.getScreenSize();
            int smallestSide = Math.min(screenSize.x, screenSize.y);
            int maxWidth = (int) (smallestSide * 0.95F);
            int minWidth = (int) (smallestSide * 0.59F);
            int dialogWidth;

            // Example with a 1080-pixel short side: the cap is 1026 (95%), so if dpToPx(450) is
            // 1350 a phone gets 1026; on a tablet with a 1600 short side the floor is 944 (59%),
            // so a 900-pixel dpToPx(450) is raised to 944.
            if (AppUtils.isPhone()) {
                dialogWidth = Math.min(ScreenUtils.dpToPx(450.0F), maxWidth);
            } else {
                dialogWidth = Math.max(minWidth, Math.min(ScreenUtils.dpToPx(450.0F), smallestSide));
            }

            window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Dropping these references keeps the fragment from holding views after they are destroyed;
     * audio is read again from the arguments on the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        titleEdit = null;
        artistEdit = null;
        albumEdit = null;
        trackEdit = null;
        audio = null;
    }
}
