/*
 * Runs one naming dialog for several jobs, chosen by the id argument. An id of -3000 creates an
 * equalizer preset; -1000 and -2000 change a tag value across every matching song; any other id
 * renames a playlist. onCreateView reads the name and id, sets the title and hint for the mode,
 * and wires OK, Cancel and the keyboard action to listener objects built with this fragment.
 * confirmName checks the typed text and routes it to saveName, editTags or the playlist update.
 * Tag changes are written through an AudioQueryHandler, either at once or via a long-task event,
 * depending on the API level.
 */
package app.ui.dialog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.artwork.AppUtils;
import app.artwork.FragmentNavigator;
import app.artwork.ThemeUtils;
import app.audio.library.Album;
import app.audio.library.AudioQueryHandler;
import app.audio.library.AudioRepository;
import app.audio.library.EqualizerPreset;
import app.audio.library.Song;
import app.audio.library.SongGroup;
import app.event.AppEvent;
import app.event.ComplexEvent;
import app.event.UiEvent;
import app.favorite.EqualizerFragment;
import app.favorite.FavoriteFragment2;
import app.library.list.PlaylistAdapter;
import app.playback.PlaybackQueue;
import app.player.util.PlaybackUtils;
import app.ui.handler.AnimatedDialogFragment;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.model.AudioListCP;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class PlaylistNameDialog extends AnimatedDialogFragment {
    /**
     * Read from the "id" argument; besides real playlist ids it holds the mode values -1000, -2000
     * and -3000, which are compared throughout.
     */
    public Long playlistId;
    /**
     * The name shown when the dialog opens; in the tag modes it is the value every library song is
     * matched against in editTags.
     */
    public String originalName;
    /**
     * Filled only in preset mode with the current preset names, and confirmName rejects any text
     * found here; onDestroy clears it and sets it to null.
     */
    public ArrayList<String> existingNames = new ArrayList<>();

    public EditText editText;

    public final static int NO_MODE = 0;

    /**
     * Collects copies of every library song whose artistName (album mode) or artist (otherwise)
     * exactly equals current, posts a start event, and groups the copies under the new label. On
     * API 29 and above the edits are applied right here; older versions post the group as a
     * long-task event. The library entries themselves are changed later in applyTagEdits, which
     * finds them again by equality.
     */
    public final void editTags(boolean isAlbumMode, final String current, final String alter) {
        ArrayList<Song> duplicateRefs = new ArrayList<>();

        for (Song item : AudioRepository.songs) {

            if (isAlbumMode) {
                if (item.artistName.equals(current)) {
                    duplicateRefs.add(new Song(item));
                }
            } else {
                if (item.artist.equals(current)) {
                    duplicateRefs.add(new Song(item));
                }
            }
        }

        EventBus.getDefault().post(new AppEvent("EventsToAdapter.NOTIFY_TAG_CHANGED_STARTED", alter));

        SongGroup songGroup = new SongGroup(duplicateRefs, alter, isAlbumMode);

        if (Build.VERSION.SDK_INT >= 29) {
            // songList is set to the copied list before applying, because applyTagEdits returns at
            // once when it is null.
            songGroup.songList = duplicateRefs;
            applyTagEdits(songGroup);
        } else {
            ComplexEvent.post("EventsToLongTask.EDIT_MULTI_TAG_START", songGroup);
        }
    }

    /**
     * For each song in the group, looks up the equal library entry with indexOf, sets its
     * artistName or artist to the group label depending on expanded, and starts an update of its
     * stored row with a callback holding that entry. It then resyncs the playback queue and
     * reports the counts. For example, three matching songs start three updates, and the message
     * ends in "(3/N)", where N is the size of the group's songs list.
     */
    public static void applyTagEdits(SongGroup songGroup) {
        boolean isAlbumMode;

        // A group without a list does nothing: no updates, no queue resync and no snackbar.
        if (songGroup.songList == null) return;

        for (Song song : songGroup.songList) {
            Song audioRef = AudioRepository.songs.get(AudioRepository.songs.indexOf(song));

            isAlbumMode = songGroup.expanded;

            if (isAlbumMode) {
                audioRef.artistName = songGroup.label;
            } else {
                audioRef.artist = songGroup.label;
            }

            // API 29 and above write to the app's own list provider, keyed by audio_id; older
            // versions write the MediaStore audio row, keyed by _ID. In both branches artistName
            // goes to the artist column and artist goes to the album column.
            if (Build.VERSION.SDK_INT >= 29) {
                final Uri uri = AudioListCP.AUDIO_LIST_URI;
                final String selection = "audio_id=" + audioRef.key;

                ContentValues values = new ContentValues();
                if (isAlbumMode) values.put("artist_name", audioRef.artistName);
                else values.put("album_name", audioRef.artist);

                AudioQueryHandler mQueryHandler = new AudioQueryHandler(MyApp.instance.getContentResolver());
                mQueryHandler.updateCallback = new TagChangeNotifierCopy(audioRef);

                mQueryHandler.startUpdate(0, 0, uri, values, selection, null);
            } else {
                final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                final String selection = MediaStore.Audio.Media._ID + "=" + audioRef.key;

                ContentValues values = new ContentValues();
                if (isAlbumMode) values.put(MediaStore.Audio.Media.ARTIST, audioRef.artistName);
                else values.put(MediaStore.Audio.Media.ALBUM, audioRef.artist);

                ContentResolver resolver = MyApp.instance.getContentResolver();
                AudioQueryHandler mQueryHandler = new AudioQueryHandler(resolver);
                mQueryHandler.updateCallback = new TagChangeNotifier(audioRef);

                mQueryHandler.startUpdate(0, 0, uri, values, selection, null);
            }
        }

        // Called once, after every matching library entry has been changed in memory.
        PlaybackQueue.syncWithLibrary();

        String message = MyApp.getResourceString(R.string.snack_bar_tag_name_changed) + " (" + songGroup.songList.size() + "/" + songGroup.songs.size() + ")";

        // API 29 and above show the snackbar directly with code -100; older versions post an
        // update event with code -102 instead.
        if (Build.VERSION.SDK_INT >= 29) {
            UiEvent.showSnackBar(message, -100);
        } else {
            EventBus.getDefault().post(new UiEvent("EventsToUI.UPDATE_SNACK_BAR", message, -102));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_new_playlist, container, false);

        Bundle args = getArguments();
        if (args != null) {
            originalName = args.getString("name");
            playlistId = args.getLong("id");
        }

        editText = rootView.findViewById(R.id.edit_text);
        editText.setText(originalName);

        TextView titleView = rootView.findViewById(R.id.text_title);
        Button buttonOk = rootView.findViewById(R.id.button_ok);
        Button buttonCancel = rootView.findViewById(R.id.button_cancel);

        ThemeUtils.styleCard(rootView.findViewById(R.id.root));
        ThemeUtils.applyTextColor(titleView);
        ThemeUtils.styleDivider(rootView.findViewById(R.id.line_top));
        ThemeUtils.styleEditText(editText, true);
        ThemeUtils.styleButton(buttonOk, true);
        ThemeUtils.styleButton(buttonCancel, false);

        // The id picks the title and hint: -2000 gets the album-name header, -1000 the artist-name
        // header, -3000 the new-preset header, and any other id the plain rename header.
        if (playlistId == -2000L) {
            titleView.setText(getString(R.string.dialog_edit_album_name_header));
            editText.setHint(getString(R.string.dialog_edit_name_hint));
        } else if (playlistId == -1000L) {
            titleView.setText(getString(R.string.dialog_edit_artist_name_header));
            editText.setHint(getString(R.string.dialog_edit_name_hint));
        } else if (playlistId == -3000L) {
            titleView.setText(getString(R.string.dialog_create_new_preset_header));
            editText.setHint(getString(R.string.dialog_create_new_preset_hint));

            // Only preset mode fills existingNames, so the duplicate check applies to presets
            // alone.
            for (SpannableString name : EqualizerFragment.presetNames) {
                String newName = name.toString();
                existingNames.add(newName);
            }

            String defaultName;
            int num = 0;

            // Picks the first free default name. If "My Preset 1" and "My Preset 2" are taken, num
            // reaches 3 and the box starts with "My Preset 3".
            do {
                num++;
                defaultName = "My Preset " + num;
            } while (existingNames.contains(defaultName));

            editText.setText(defaultName);
            editText.setSelected(true);
            editText.requestFocus();
        } else {
            titleView.setText(getString(R.string.dialog_edit_name_header));
            editText.setHint(getString(R.string.dialog_edit_name_hint));
        }

        // OK, Cancel and the keyboard action are handled by small listener classes that each
        // receive this dialog.
        buttonOk.setOnClickListener(new ActionClickListener3(this));
        buttonCancel.setOnClickListener(new DismissClickListener6(this));

        TextView.OnEditorActionListener mOnEditorActionListener = new EditorActionHandler2(this);
        editText.setOnEditorActionListener(mOnEditorActionListener);

        // Posted to the view, so it runs on the UI thread after onCreateView has returned.
        rootView.post(new FocusSearchRunnable(this));

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        applyDialogLayout();
    }

    /**
     * Stores the name and id under the keys that onCreateView reads; entryId may be a playlist id
     * or one of the mode values.
     */
    public static PlaylistNameDialog newInstance(String name, long entryId) {
        PlaylistNameDialog dialog = new PlaylistNameDialog();
        Bundle bArgs = new Bundle();
        bArgs.putString("name", name);
        bArgs.putLong("id", entryId);
        dialog.setArguments(bArgs);

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the list, so existingNames is null after the fragment is destroyed.
        if (existingNames != null) {
            existingNames.clear();
            existingNames = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the editor listener and clears the field so the destroyed view is no longer
        // referenced; confirmName then returns early because editText is null.
        if (editText != null) {
            editText.setOnEditorActionListener(null);
            editText.setCursorVisible(false);
            editText = null;
        }

        // Hides the keyboard that the focused text box may have raised.
        AppUtils.hideKeyboard(getActivity());
    }

    /**
     * In preset mode, when the equalizer is the current player fragment, saves the current band
     * levels and effect strengths as a new custom preset named nonDuplicateText. Otherwise, if a
     * FavoriteFragment2 is showing, it only updates that fragment's title text. Returns at once
     * when the fragment is detached. confirmName rejects empty text, and in preset mode duplicate
     * names, before calling this.
     */
    public final void saveName(String nonDuplicateText) {
        if (getActivity() == null) return;

        Fragment currentPlayerFragment = FragmentNavigator.findPlayerFragment(getActivity().getSupportFragmentManager());
        if (playlistId == -3000L && currentPlayerFragment instanceof EqualizerFragment) {
            EqualizerFragment instance = (EqualizerFragment) currentPlayerFragment;

            ArrayList<Short> levels = new ArrayList<>();
            // Copies one level for each band the fragment reports, so bandLevels must hold at
            // least bandCount entries.
            for (int i = 0; i < instance.bandCount; i++) {
                levels.add(EqualizerFragment.bandLevels[i]);
            }

            try {
                Virtualizer virtualizer = EqualizerFragment.virtualizer;
                // A missing effect is stored with strength 0.
                short virtualizerStrength = virtualizer != null ? virtualizer.getRoundedStrength() : (short) 0;
                BassBoost bassBoost = EqualizerFragment.bassBoost;
                short bassBoostStrength = bassBoost != null ? bassBoost.getRoundedStrength() : (short) 0;

                EqualizerPreset preset = new EqualizerPreset(nonDuplicateText, levels, virtualizerStrength, bassBoostStrength);
                ArrayList<EqualizerPreset> presets = EqualizerFragment.customPresets;
                if (presets != null) {
                    // The preset goes to the front of customPresets, while its colored name goes
                    // to index 1 of presetNames, which is the index the spinner then selects.
                    presets.add(0, preset);
                }
                EqualizerFragment.customPresetModified = true;
                EqualizerFragment.presetNames.add(1, ThemeUtils.createColoredText(nonDuplicateText, 0xFF80D8FF));

                ArrayAdapter<SpannableString> presetAdapter = instance.presetAdapter;
                if (presetAdapter != null) {
                    presetAdapter.notifyDataSetChanged();
                }
                Spinner presetSpinner = instance.presetSpinner;
                if (presetSpinner != null) {
                    presetSpinner.setSelection(1);
                }
                UiEvent.showToast(instance.getString(R.string.toast_preset_saved));
            } catch (Exception e) {
                // Any failure while reading the effects or updating the lists goes to the
                // equalizer's error handler, and the saved toast is skipped.
                EqualizerFragment.handleEffectError(e);
            }
        } else {
            if (currentPlayerFragment instanceof FavoriteFragment2) {
                FavoriteFragment2 favoriteFragment = (FavoriteFragment2) currentPlayerFragment;
                if (favoriteFragment.titleView != null) {
                    favoriteFragment.titleView.setText(nonDuplicateText);
                }
            }
        }
    }

    /**
     * Checks the typed text and applies it according to the mode. Preset mode rejects empty or
     * already-used names with a toast and keeps the dialog open. Other modes ignore rapid repeat
     * clicks and reject empty text. They then run editTags for -1000 and -2000, or rename the
     * playlist, and close the dialog.
     */
    public final void confirmName() {
        String message;
        String text;
        ArrayList<Song> reference;

        if (playlistId == -3000L) {
            // Returns quietly once the view has been destroyed.
            if (editText == null) return;

            String errorMsg = MyApp.getResourceString(R.string.toast_name_exist);
            text = editText.getText().toString();

            if (text.equals("")) {
                UiEvent.showToast(MyApp.getResourceString(R.string.dialog_edit_name_hint));
            } else if (!existingNames.contains(text)) {
                saveName(text);
                dismiss();
            } else {
                UiEvent.showToast(errorMsg);
            }

            return;
        }

        // Rapid-click filtering applies only to the non-preset path.
        if (AppUtils.isRapidClick() || editText == null) return;

        text = editText.getText().toString();

        if (text.equals("")) {
            message = MyApp.getResourceString(R.string.dialog_edit_name_hint);
            UiEvent.showToast(message);
        } else {
            if (playlistId == -1000L) {
                // -1000 runs editTags in album mode, matching artistName, and -2000 in the other
                // mode, matching artist; both match against originalName.
                editTags(true, originalName, text);
            } else if (playlistId == -2000L) {
                editTags(false, originalName, text);
            } else {
                // saveName also runs for playlist renames; outside preset mode it can only update
                // the title of a showing FavoriteFragment2.
                saveName(text);
                if (Build.VERSION.SDK_INT >= 29) {
                    reference = null;
                    // Finds the playlist's songs by id. A missing or empty playlist just closes
                    // the dialog, which skips both the rename task and the queue title update
                    // below.
                    ArrayList<Album> playlists = PlaylistAdapter.getPlaylists(false);
                    for (Album playlist : playlists) {
                        if (playlist.id == playlistId) {
                            reference = playlist.songs;
                            break;
                        }
                    }
                    if (reference == null || reference.size() == 0) {
                        dismiss();
                        return;
                    }
                    ArrayList<Song> mutableList = AppUtils.copyTracks(reference);
                    // The list from copyTracks and the new name go to a RenamePlaylistTask, run
                    // through executeLongRunnable.
                    PlaybackUtils.executeLongRunnable(new RenamePlaylistTask(this, mutableList, text));
                } else {
                    // Older versions rename the MediaStore playlist row directly; a failed update
                    // is only logged, and the reload event is posted either way.
                    final Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
                    final ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Playlists.NAME, text);

                    String selection = MediaStore.Audio.Media._ID + "=" + playlistId;
                    ContentResolver mResolver = MyApp.instance.getContentResolver();

                    try {
                        mResolver.update(uri, values, selection, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AppEvent.post("EventsToAdapter.RELOAD_PLAYLIST");
                }
                // When the queue came from this playlist, its source title follows the rename. It
                // stays unchanged only when the queue title equals the source title and the label
                // is "PLAYING FROM".
                if (PlaybackQueue.hasSourceId && (playlistId == PlaybackQueue.sourceId)) {
                    String newTitle = text;
                    if (!PlaybackQueue.queueTitle.equals(PlaybackQueue.sourceTitle) || !("PLAYING FROM".equals(PlaybackQueue.sourceLabel))) {
                        PlaybackQueue.sourceTitle = newTitle;
                        UiEvent.post("EventsToUI.UPDATE_UI");
                    }
                }
            }

            // Dismisses after tag edits and renames alike, while the empty-text branch keeps the
            // dialog open.
            dismiss();
        }
    }
}
