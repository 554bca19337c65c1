/*
 * Asks for a name and creates a new playlist from either the favorites queue or the active
 * playback queue. While the view is being built, it collects the names of existing playlists into
 * a set. Tapping OK or using the keyboard action reaches savePlaylist, which rejects an empty or
 * already used name, creates the playlist from the source named in the "which_list" argument, and
 * then dismisses. The name set and the input field are released in onDestroy and onDestroyView.
 */
package app.ui.dialog;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.artwork.AppUtils;
import app.artwork.ThemeUtils;
import app.audio.library.Album;
import app.audio.library.Song;
import app.event.UiEvent;
import app.favorite.FavoriteAdapter;
import app.library.list.PlaylistAdapter;
import app.playback.PlaybackQueue;
import app.ui.handler.AnimatedDialogFragment;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.common.PrefsWriter;

public class NewPlaylistDialog extends AnimatedDialogFragment {

    public EditText nameInput;
    /**
     * Created in the constructor, filled in onCreateView, and nulled in onDestroy.
     */
    public HashSet<String> existingNames;

    public NewPlaylistDialog() {
        existingNames = new HashSet<>();
    }

    public final void savePlaylist() {
        // Returns with no feedback when AppUtils.isRapidClick() reports true, when there are no
        // arguments, or after onDestroyView has nulled nameInput.
        if (!AppUtils.isRapidClick() && getArguments() != null && nameInput != null) {
            String name = PrefsWriter.getText(nameInput);

            if (name.equals("")) {
                UiEvent.showToast(getString(R.string.dialog_edit_name_hint));
                return;
            }

            // The match is exact and case-sensitive: an existing "Rock" blocks "Rock" but not
            // "rock".
            if (!existingNames.contains(name)) {

                // "favorite" uses FavoriteAdapter.queue and "playing_list" uses
                // PlaybackQueue.getActiveQueue(). Any other value, or a missing key, creates
                // nothing but still dismisses. The literal-first equals calls also cope with a
                // null value.
                String listType = getArguments().getString("which_list");
                ArrayList<Song> trackList = null;

                if ("favorite".equals(listType)) {
                    trackList = FavoriteAdapter.queue;

                    PlaylistAdapter.createPlaylist(name, trackList);

                } else if ("playing_list".equals(listType)) {
                    trackList = PlaybackQueue.getActiveQueue();

                    PlaylistAdapter.createPlaylist(name, trackList);
                }

                dismiss();

            } else {
                UiEvent.showToast(getString(R.string.toast_name_exist));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_new_playlist, container, false);

        nameInput = view.findViewById(R.id.edit_text);
        Button ok = view.findViewById(R.id.button_ok);
        Button cancel = view.findViewById(R.id.button_cancel);
        ThemeUtils.styleCard(view.findViewById(R.id.root));
        ThemeUtils.applyTextColor(view.findViewById(R.id.text_title));
        ThemeUtils.styleDivider(view.findViewById(R.id.line_top));
        ThemeUtils.styleEditText(nameInput, true);
        ThemeUtils.styleButton(ok, true);
        ThemeUtils.styleButton(cancel, false);
        ok.setOnClickListener(new ActionClickListener(this));
        cancel.setOnClickListener(new DismissClickListener2(this));
        TextView.OnEditorActionListener editorActionListener = new EditorActionHandler(this);
        nameInput.setOnEditorActionListener(editorActionListener);

        // On API 29 and above the names come from PlaylistAdapter.getPlaylists(false); on older
        // versions they come from the name column of the MediaStore playlists table.
        if (Build.VERSION.SDK_INT >= 29) {

            List<Album> playlists = PlaylistAdapter.getPlaylists(false);

            for (Album album : playlists) {
                if (existingNames != null) {
                    existingNames.add(album.title);
                }
            }

        } else {
            ContentResolver resolver = MyApp.instance.getContentResolver();
            String[] playlistProjection = new String[]{"name"};

            Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistProjection, null, null, null);

            if (cursor != null) {
                // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is
                // skipped and the cursor is still closed.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    if (existingNames != null) {
                        existingNames.add(cursor.getString(cursor.getColumnIndex("name")));
                    }

                    cursor.moveToNext();
                }
                cursor.close();

            }
        }

        // view.post queues the runnable on the UI thread, so it runs after this method returns and
        // the view is attached.
        view.post(new OwnerRefreshRunnable(this));

        return view;
    }

    @Override
    public void onDestroy() {
        // existingNames is set to null here. That is why the loops in onCreateView check it
        // before adding.
        super.onDestroy();

        if (existingNames != null) {
            existingNames.clear();
            existingNames = null;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (nameInput != null) {
            // After this, nameInput is null, so a late savePlaylist call stops at its null check.
            nameInput.setOnEditorActionListener(null);
        }

        nameInput = null;

        AppUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The layout is reapplied on every start, including after the dialog returns from the
        // background.
        applyDialogLayout();
    }
}
