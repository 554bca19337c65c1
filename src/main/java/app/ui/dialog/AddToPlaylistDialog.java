/*
 * Shows a dialog that lists the user's playlists and builds a new playlist from a chosen source of
 * songs. newInstance packs the song and a source-type string into arguments, and onCreateView
 * reads them back to build a PlaylistAdapter. That adapter fetches playlists from the library list
 * class, retrying on the main looper until some exist. The save button calls createPlaylist, which
 * checks the name, gathers songs through collectTracks according to the source type, creates the
 * playlist and dismisses after a delay. onDestroyView drops the views and marks the adapter
 * released, which stops its pending retries, while the static selected playlist id outlives each
 * dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.audio.library.Album;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.event.UiEvent;
import app.favorite.FavoriteAdapter;
import app.favorite.SongListAdapter;
import app.playback.PlaybackQueue;
import app.ui.handler.AnimatedDialogFragment;
import app.ui.handler.ArtistHost;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.fragments.subs.ArtistFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class AddToPlaylistDialog extends AnimatedDialogFragment {

    public RecyclerView recyclerView;
    public PlaylistAdapter adapter;
    public EditText nameInput;

    /**
     * Kept on the fragment rather than the view, so it survives view recreation within the same
     * instance; onCreateView uses it to show the name input and hide the new button again.
     */
    public boolean inputVisible = false;

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }


    /**
     * Lists the playlists that songs can be added to and holds the source song and type used to
     * gather those songs; it reaches the dialog only through a weak reference, so it does not keep
     * the dialog reachable.
     */
    public static class PlaylistAdapter extends RecyclerView.Adapter {
        /**
         * Static, so the highlighted playlist persists across dialog instances; -1 means none, and
         * onBindViewHolder compares each row's id against it.
         */
        public static long selectedPlaylistId = -1L;
        public final WeakReference<AddToPlaylistDialog> fragmentRef;
        public final String sourceType;
        public Song sourceTrack;
        public ArrayList<Album> playlists = new ArrayList<>();
        /**
         * Binds one playlist row; every row's click goes to an AddTracksClickListener built with
         * this holder, which reaches the adapter through the adapter field.
         */
        public class PlaylistViewHolder extends RecyclerView.ViewHolder {
            public final PlaylistAdapter adapter = PlaylistAdapter.this;
            public LinearLayout rootLayout;
            public ImageView imageView;
            public TextView titleView, descriptionView;
            public PlaylistViewHolder(View v) {
                super(v);
                rootLayout = v.findViewById(R.id.root);
                imageView = v.findViewById(R.id.image_view);
                titleView = v.findViewById(R.id.text_app_bar_title);
                descriptionView = v.findViewById(R.id.text_description);
                // A transparent rounded background combined with outline clipping rounds the
                // corners of any artwork drawn into the image view.
                imageView.setBackground(ArtworkLoader.createRoundedDrawable(Color.TRANSPARENT, 8));
                imageView.setClipToOutline(true);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setTypeface(Typeface.DEFAULT);
                v.setOnClickListener(new AddTracksClickListener(this));
            }
        }
        /**
         * Set by the dialog's onDestroyView; loadPlaylists and scrollToSelected check it first, so
         * their delayed retries stop once the view is gone.
         */
        public boolean released = false;
        public HashSet<Long> playlistIds = new HashSet<>();
        /**
         * Filled by collectTracks with the confirmation text for the chosen source; left unchanged
         * when that method returns early.
         */
        public String toastMessage;
        // Retries until the playlists are available or the dialog's view is gone; skips the
        // built-in lists
        public final void loadPlaylists() {
            if (released) return;
            ArrayList<Album> lists = new ArrayList<>(app.library.list.PlaylistAdapter.getPlaylists(false));
            // An empty result only schedules another attempt 100 ms later, so until playlists
            // exist the adapter shows no rows.
            if (lists.size() == 0) new Handler(Looper.getMainLooper()).postDelayed(this::loadPlaylists, 100);
            if (lists.size() > 0) {
                this.playlists.clear();
                for (Album list : lists) {
                    // Three reserved ids are dropped, so only the remaining lists are offered as
                    // targets.
                    if (list.id != -2000L && list.id != -1000L && list.id != -3000L) {
                        this.playlists.add(list);
                    }
                }
                notifyDataSetChanged();
            }
        }
        /**
         * Loads at once when playlists are already available, so the dialog can search them right
         * after construction; otherwise the list fills later.
         */
        public PlaylistAdapter(Song audio, String what, AddToPlaylistDialog fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
            this.sourceTrack = audio;
            this.sourceType = what;
            loadPlaylists();
        }
        /**
         * Does nothing when the dialog reference is missing or already collected; otherwise it
         * hides the keyboard if asked and dismisses through DismissDialogRunnable 500 ms later.
         */
        public final void finishAndDismiss(boolean hideKeyboard) {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            if (hideKeyboard) AppUtils.hideKeyboard(fragmentRef.get().getActivity());
            new Handler(Looper.getMainLooper()).postDelayed(new DismissDialogRunnable(this), 500);
        }
        /**
         * Silently ignores a null name, a missing source song or a rapid repeated click. An empty
         * name shows the hint string as a toast, and a name equal to an existing title shows the
         * name-exists toast and creates nothing. The comparison is case-sensitive, so with
         * playlists Rock and Jazz the name rock counts as new. Only a new name creates the
         * playlist from collectTracks' songs and closes the dialog, hiding the keyboard.
         */
        public static void createPlaylist(PlaylistAdapter adapter, String playlistName) {
            if (playlistName != null && adapter.sourceTrack != null && !AppUtils.isRapidClick()) {
                String msg = null;
                if (playlistName.equals("")) {
                    msg = MyApp.getResourceString(R.string.dialog_edit_name_hint);
                } else {
                    for (Album playlist : adapter.playlists) {
                        if (playlistName.equals(playlist.title)) { msg = MyApp.getResourceString(R.string.toast_name_exist); break; }
                    }
                }
                if (msg != null) UiEvent.showToast(msg);
                else {
                    app.library.list.PlaylistAdapter.createPlaylist(playlistName, adapter.collectTracks());
                    adapter.finishAndDismiss(true);
                }
            }
        }
        /**
         * Gathers songs for the source type: the active queue, library songs whose artist field
         * matches the source, songs in the source's parent folder sorted by name, the artist's
         * songs, the single source song, or the favorites queue. An unknown type or a missing
         * source yields an empty list and sets no message.
         */
        public final ArrayList<Song> collectTracks() {
            ArrayList<Song> mTracks = new ArrayList<>();
            String msg;
            WeakReference<AddToPlaylistDialog> r;
            FragmentActivity activity;
            Fragment host = null;
            if (sourceType != null && sourceTrack != null) {
                switch (sourceType) {
                    case "playing_list":
                        mTracks = PlaybackQueue.getActiveQueue();
                        msg = PlaybackQueue.sourceTitle + MyApp.getResourceString(R.string.snack_bar_all_added_to_playlist);
                        break;
                    case "album":
                        // Matches on the artist field across the whole library and orders the
                        // result with OrderComparator.
                        for (Song track : AudioRepository.songs) {
                            if (track.artist.equals(sourceTrack.artist)) mTracks.add(track);
                        }
                        Collections.sort(mTracks, OrderComparator.INSTANCE);
                        msg = sourceTrack.artist + MyApp.getResourceString(R.string.snack_bar_all_added_to_playlist);
                        break;
                    case "folder":
                        String path = AppUtils.getParentDir(sourceTrack);
                        for (Song track : AudioRepository.songs) {
                            if (path.equals(AppUtils.getParentDir(track))) mTracks.add(track);
                        }
                        Collections.sort(mTracks, NameComparator.INSTANCE);
                        msg = AppUtils.getFileName(path) + MyApp.getResourceString(R.string.snack_bar_all_added_to_playlist);
                        break;
                    case "artist":
                        r = fragmentRef;
                        // Without the dialog there is no activity to search, so an empty list
                        // comes back and toastMessage stays as it was.
                        if (r == null || r.get() == null) return mTracks;
                        activity = r.get().getActivity();
                        if (activity instanceof MainActivity) {
                            // The labeled break leaves both loops at the first ArtistFragment
                            // found among the children of any ArtistHost.
                            search:
                            for (Fragment mainHost : ((MainActivity) activity).getSupportFragmentManager().getFragments()) {
                                if (mainHost instanceof ArtistHost) {
                                    for (Fragment aHost : mainHost.getChildFragmentManager().getFragments()) {
                                        if (aHost instanceof ArtistFragment) { host = aHost; break search; }
                                    }
                                }
                            }
                        }
                        if (host instanceof ArtistFragment) {
                            SongListAdapter adapter = ((ArtistFragment) host).adapter;
                            // Takes the songs the open artist screen already lists, in its order;
                            // a null adapter adds nothing.
                            mTracks.addAll(adapter != null ? adapter.getSongs() : new ArrayList<>());
                        } else {
                            // With no open artist screen, falls back to matching artistName across
                            // the library, sorted by title.
                            for (Song track : AudioRepository.songs) {
                                if (track.artistName.equals(sourceTrack.artistName)) mTracks.add(track);
                            }
                            Collections.sort(mTracks, TitleComparator.INSTANCE);
                        }
                        msg = sourceTrack.artistName + MyApp.getResourceString(R.string.snack_bar_all_added_to_playlist);
                        break;
                    case "track":
                        mTracks.add(sourceTrack);
                        msg = sourceTrack.title + MyApp.getResourceString(R.string.snack_bar_added_to_playlist);
                        break;
                    case "favorites":
                        // Returns the favorites queue object itself rather than a new list.
                        mTracks = FavoriteAdapter.queue;
                        msg = MyApp.getResourceString(R.string.toast_favorites_add_to_playlist);
                        break;
                    // Returns before toastMessage is set, so an unknown type leaves the previous
                    // message in place.
                    default: return mTracks;
                }
                toastMessage = msg;
            }
            return mTracks;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlaylistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_add_to_playlist, parent, false));
        }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
                PlaylistViewHolder vh = (PlaylistViewHolder) holder;
                // A position outside the list leaves the holder unchanged.
                if (AppUtils.isValidIndex(playlists.size(), pos)) {
                    Album list = playlists.get(pos);
                    Song first = list.firstSong();
                    if (first != null) ArtworkLoader.showThumbnail(first, vh.imageView);
                    else vh.imageView.setImageBitmap(ArtworkLoader.loadPlaceholder("small_placeholder"));
                    vh.titleView.setText(list.title);
                    // The count is followed directly by the song string, so a list of 12 shows 12
                    // and then the resource text.
                    String description = list.songs.size() + MyApp.getResourceString(R.string.song);
                    vh.descriptionView.setText(description);
                    // Selected rows get a translucent highlight and white text, while other rows
                    // get an opaque background; each pair is chosen by whether style mode is 0.
                    boolean selected = list.id == selectedPlaylistId;
                    int bgColor = selected ? (ThemeUtils.getStyleMode() == 0 ? 0xa0604dbf : 0xa0ffb400) : (ThemeUtils.getStyleMode() == 0 ? 0xfff2f4f9 : 0xff232323);
                    int textColor = selected ? Color.WHITE : (ThemeUtils.getStyleMode() == 0 ? 0xff13434f : Color.WHITE);
                    vh.rootLayout.setBackground(ArtworkLoader.createRoundedDrawable(bgColor, 10));
                    vh.titleView.setTextColor(textColor);
                    vh.descriptionView.setTextColor(textColor);
                }
        }

        @Override
        public int getItemCount() { return playlists.size(); }

        /**
         * Centers the row at position, retrying every 50 ms while its holder is not yet laid out.
         * The offset is half the list height minus half the row height, so a 900 px list and a 100
         * px row give 400, putting the row's top 400 px down. Stops at once when the list is null
         * or the adapter is released.
         */
        public final void scrollToSelected(final RecyclerView recyclerView, final int position) {
            if (recyclerView == null || released) return;
            final RecyclerView.ViewHolder vh = (PlaylistViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
            if (vh == null) recyclerView.postDelayed(() -> scrollToSelected(recyclerView, position), 50);
            else {
                int offset = (recyclerView.getHeight() / 2) - (vh.itemView.getHeight() / 2);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) layoutManager.scrollToPositionWithOffset(position, offset);
            }
        }
    }

    /**
     * Stores the serialized song under audio and the source type under what, the keys onCreateView
     * reads back.
     */
    public static AddToPlaylistDialog newInstance(Song audio, String sourceType) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle args = new Bundle();
        args.putSerializable("audio", audio);
        args.putString("what", sourceType);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(true);
        this.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_to_playlist, container, false);
        Song audio = null;
        String sourceType = null;

        // Without arguments both stay null, and collectTracks then gathers nothing.
        if (getArguments() != null) {
            audio = (Song) getArguments().getSerializable("audio");
            sourceType = getArguments().getString("what");
        }

        ThemeUtils.styleCard(view.findViewById(R.id.root));
        ThemeUtils.applyTextColor(view.findViewById(R.id.title));
        ThemeUtils.styleDivider(view.findViewById(R.id.line_top));

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);

        adapter = new PlaylistAdapter(audio, sourceType, this);
        recyclerView.setAdapter(adapter);

        // Scroll to the last selected playlist
        if (PlaylistAdapter.selectedPlaylistId != -1L && recyclerView != null) {
            // Falls back to position 0 when the id is not among the loaded playlists, including
            // when none have loaded yet.
            int position = 0;
            for (int i = 0; i < adapter.playlists.size(); i++) {
                if (adapter.playlists.get(i).id == PlaylistAdapter.selectedPlaylistId) { position = i; break; }
            }
            // scrollToPosition brings the row into layout first, so scrollToSelected can find its
            // holder and center it.
            recyclerView.scrollToPosition(position);
            adapter.scrollToSelected(recyclerView, position);
        }

        nameInput = view.findViewById(R.id.txtName);
        ThemeUtils.styleEditText(nameInput, false);
        // Uses the same backgrounds as unselected rows for each style mode.
        int nameInputBackgroundStyle = ThemeUtils.getStyleMode() == 0 ? 0xfff2f4f9 : 0xff232323;
        nameInput.setBackground(ArtworkLoader.createRoundedDrawable(nameInputBackgroundStyle, 25));

        ImageButton saveButton = view.findViewById(R.id.button_save);
        saveButton.setOnClickListener(new SaveNameClickListener(this));
        ThemeUtils.tintDrawable(saveButton);

        Button closeButton = view.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new DismissClickListener3(this));
        ThemeUtils.styleButton(closeButton, true);

        final LinearLayout inputLayout = view.findViewById(R.id.linear_input);
        Button newButton = view.findViewById(R.id.button_new);
        newButton.setOnClickListener(new NewPlaylistClickListener(this, inputLayout));
        ThemeUtils.styleButton(newButton, true);

        // Restores the expanded input after view recreation; the new button keeps its space in the
        // layout but is invisible.
        if (inputVisible) {
            inputLayout.setVisibility(View.VISIBLE);
            newButton.setVisibility(View.INVISIBLE);
        }

        // Handles the keyboard action of the name input
        TextView.OnEditorActionListener nameInputListener = new SearchEditorActionListener(this);
        nameInput.setOnEditorActionListener(nameInputListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the listener and the field, so this fragment no longer holds the destroyed
        // EditText.
        if (nameInput != null) {
            nameInput.setOnEditorActionListener(null);
            nameInput.setCursorVisible(false);
            nameInput = null;
        }
        if (recyclerView != null) {
            // Detaching the adapter and layout manager releases the rows before the list field is
            // dropped.
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
            recyclerView = null;
        }
        if (adapter != null) {
            if (adapter.playlists != null) {
                adapter.playlists.clear();
                adapter.playlists = null;
            }
            if (adapter.playlistIds != null) {
                adapter.playlistIds.clear();
                adapter.playlistIds = null;
            }
            adapter.sourceTrack = null;
            // Marking the adapter released stops both retry loops; each checks the flag before
            // touching playlists, which is null by then.
            adapter.released = true;
            adapter = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Sizing needs a window and an attached activity; without them the default size stays.
        if (dialog != null && dialog.getWindow() != null && getActivity() != null) {
            Window window = dialog.getWindow();
            // A fully transparent window background leaves only the themed card visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.CENTER);
            Point p = ScreenUtils.getScreenSize();
            float widthFactor, heightFactor;
            boolean isTabletStyle = !AppUtils.isPhone();

            if (isTabletStyle) {
                widthFactor = 0.65f;
                heightFactor = ScreenUtils.isPortrait() ? 0.65f : 0.9f;
            } else {
                widthFactor = 0.92f;
                heightFactor = ScreenUtils.isPortrait() ? 0.83f : 0.9f;
            }
            // Width comes from the shorter screen side, so it is the same in either orientation. A
            // phone in portrait at 1080 by 2340 gets 993 by 1942, and a tablet uses 0.65 of the
            // short side.
            int width = (int) (Math.min(p.x, p.y) * widthFactor);
            int height = (int) (p.y * heightFactor);
            window.setLayout(width, height);
        }
    }
}
