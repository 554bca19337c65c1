/*
 * Runs a live library search: each edit of the input is lowercased, trimmed and matched against
 * every song in AudioRepository, and the hits are split into tracks, distinct artists and distinct
 * albums. SearchAdapter copies the three lists and shows them as one list, tracks first, then
 * artists, then albums, and publishes the section sizes in static counters. SearchHeaderDecoration
 * reads those counters to leave a gap above the first row of each non-empty section and draw its
 * header there. Static fields keep the search word and scroll position across fragment instances.
 * EventBus events, received only while resumed, rerun the search or rebind rows.
 */
package app.favorite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.FragmentNavigator;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.event.AppEvent;
import app.playback.PlaybackQueue;
import app.player.util.PlaybackUtils;
import app.ui.handler.IntSelectionListener;
import app.ui.handler.ItemActionListener;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;

import de.hdodenhof.circleimageview.CircleImageView;


import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own TextWatcher, so the listener added in onCreateView and removed in
 * onDestroyView is this instance.
 */
public class SearchFragment extends Fragment implements TextWatcher, ItemActionListener, IntSelectionListener {

    /**
     * Static so the saved scroll position outlives this fragment instance; onPause writes both
     * values and onResume passes them back to the layout manager.
     */
    public static int scrollIndex, scrollOffset;

    /**
     * Raw text of the last edit, before lowercasing and trimming.
     */
    public String lastQuery;

    /**
     * Static copy of the last typed text; onCreateView writes it back into the input, which starts
     * a new search.
     */
    public static String searchWord;

    /**
     * Working lists that each filterResults call refills; the adapter copies them, so clearing
     * them does not change the visible rows until updateResults runs again.
     */
    public ArrayList<Song> trackResults = new ArrayList<>();
    public ArrayList<Song> artistResults = new ArrayList<>();
    public ArrayList<Song> albumResults = new ArrayList<>();

    /**
     * Names already taken during one filter pass, so each distinct artistName or artist value
     * keeps exactly one representative song.
     */
    public HashSet<String> artistNames = new HashSet<>();
    public HashSet<String> albumNames = new HashSet<>();

    public LinearLayout appBarLayout;
    public TextView messageView;
    public EditText searchInput;

    public SearchAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FragmentNavigator.refreshMainActivity(this.getActivity());
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        ScreenUtils.setAppBarTopPadding(view == null ? this.getView() : view, this.getActivity(), -1);
        ScreenUtils.setLightNavigationBar(this.getActivity(), true);
        ThemeUtils.applyAppBarTheme(view, this.getActivity());

        this.appBarLayout = view.findViewById(R.id.linear_app_bar);
        this.messageView = view.findViewById(R.id.text_view);

        // The watcher is attached before the saved word is set below, so that setText runs
        // afterTextChanged and fills the results.
        this.searchInput = view.findViewById(R.id.edit_text);
        ScreenUtils.setTextViewSize(this.searchInput, 16);
        this.searchInput.addTextChangedListener(this);
        this.searchInput.setBackground(ArtworkLoader.createRoundedDrawable(0x40dcdcdc, 25));

        this.recyclerView = view.findViewById(R.id.recycler_view);
        this.layoutManager = new LinearLayoutManager(this.getContext());
        this.recyclerView.setLayoutManager(this.layoutManager);

        // A non-empty query makes filterResults call adapter.updateResults, so the adapter has to
        // exist before the saved word is set.
        this.adapter = new SearchAdapter(this);
        // Ids are the positions themselves (see getItemId).
        this.adapter.setHasStableIds(true);

        this.recyclerView.setAdapter(this.adapter);

        Point screenSize = ScreenUtils.getScreenSize();

        // The screen width lets header bands span at least the full screen.
        SearchHeaderDecoration headerDecoration = new SearchHeaderDecoration(screenSize.x);
        this.recyclerView.addItemDecoration(headerDecoration);

        view.findViewById(R.id.button_back).setOnClickListener(new ShareClickListener(this));
        view.findViewById(R.id.button_mic).setOnClickListener(new NowPlayingClickListener(this));

        // A static word from this process wins; the value from getArguments() is read only when none is held
        // yet.
        if (SearchFragment.searchWord == null && getArguments() != null) {
            SearchFragment.searchWord = this.getArguments().getString("SearchFragment.search.word");
        }

        // Setting the text fires afterTextChanged, which stores the word again and runs
        // filterResults with it.
        if (SearchFragment.searchWord != null) {
            this.searchInput.setText(SearchFragment.searchWord);
        }
        return view;
    }

    /**
     * Re-themes the app bar and rebinds every row so text styles follow the new theme; the adapter
     * may already be null after onDestroyView.
     */
    @Override
    public void onThemeChanged() {
        ThemeUtils.applyAppBarTheme(this.getView(), this.getActivity());
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with register in onResume, so bus events reach this fragment only while it is
        // resumed.
        EventBus.getDefault().unregister(this);

        AppUtils.hideKeyboard(this.getActivity());
        if (this.layoutManager != null && this.recyclerView != null) {

            // The stored offset is the first visible row's top less 7dp; onResume hands the same pair
            // back unchanged.
            int firstVisible = this.layoutManager.findFirstVisibleItemPosition();
            SearchFragment.scrollIndex = firstVisible;

            // When the first visible row has no view holder, the offset from the previous pause is
            // kept.
            RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForLayoutPosition(firstVisible);
            if (viewHolder != null) {
                SearchFragment.scrollOffset = viewHolder.itemView.getTop() - ScreenUtils.dpToPx(7);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // EventBus throws if a subscriber registers twice, so the unregister in onPause is needed
        // before each new resume.
        EventBus.getDefault().register(this);
        if (this.layoutManager != null) {
            // Because both fields are static, the pair saved by the last onPause of any instance
            // is restored here.
            this.layoutManager.scrollToPositionWithOffset(SearchFragment.scrollIndex, SearchFragment.scrollOffset);
        }

        FragmentNavigator.refreshMainActivity(this.getActivity());

        // These views get an alpha animation over 300 ms each time onResume runs.
        View[] views = {this.appBarLayout, this.messageView, this.recyclerView};
        PlaybackUtils.animateViewsAlpha(views, 300);
    }

    /**
     * Runs after onPause, so the bus registration is already gone when the views and adapter lists
     * are released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (this.recyclerView != null) {
            // Detaching the adapter first keeps the RecyclerView from binding rows while the
            // adapter's lists are cleared and nulled below.
            this.recyclerView.setAdapter(null);
        }
        this.recyclerView = null;

        if (this.adapter != null) {

            if (this.adapter.tracks != null) {
                this.adapter.tracks.clear();
                this.adapter.tracks = null;
            }

            if (this.adapter.artists != null) {
                this.adapter.artists.clear();
                this.adapter.artists = null;
            }

            if (this.adapter.albums != null) {
                this.adapter.albums.clear();
                this.adapter.albums = null;
            }

            // The adapter keeps no path back to this fragment after this.
            this.adapter.fragmentRef = null;
        }
        this.adapter = null;

        // The watcher is taken off before the field is dropped.
        if (this.searchInput != null) {
            this.searchInput.removeTextChangedListener(this);
        }

        this.appBarLayout = null;
        this.messageView = null;
        this.searchInput = null;

        this.lastQuery = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        FragmentNavigator.refreshMainActivity(this.getActivity());

        // Each list is cleared and then nulled; filterResults checks all five for null, so any
        // call after this point does nothing.
        if (this.trackResults != null) {
            this.trackResults.clear();
        }

        if (this.artistResults != null) {
            this.artistResults.clear();
        }

        if (this.albumResults != null) {
            this.albumResults.clear();
        }

        if (this.artistNames != null) {
            this.artistNames.clear();
        }

        if (this.albumNames != null) {
            this.albumNames.clear();
        }

        this.trackResults = null;
        this.artistResults = null;
        this.albumResults = null;
        this.artistNames = null;
        this.albumNames = null;
    }

    /**
     * Event names are matched as exact strings, and any other name is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSetChanged(AppEvent event) {
        switch (event.name) {
            case "EventsToAdapter.NOTIFY_DATA_CHANGE":
                if (this.searchInput != null) {
                    // The library changed, so the current input is searched again with the same
                    // lowercasing and trimming as afterTextChanged.
                    this.filterResults(this.searchInput.getText().toString().toLowerCase().trim());
                }
                break;
            case "EventsToAdapter.NOTIFY_FAVORITE_CHANGED":
                // Only favourite state changed, so the rows are rebound without a new search.
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
                break;
            case "EventsToAdapter.SPEECH_RECOGNIZER_RESULTS":
                if (this.searchInput != null) {
                    // Setting the recognized text triggers afterTextChanged and a search; the
                    // cursor then goes to the end of the new text.
                    this.searchInput.setText(event.text);
                    this.searchInput.setSelection(event.text.length());
                }
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        ScreenUtils.setAppBarTopPadding(this.getView(), this.getActivity(), position);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        // The raw text is kept for restoring the input, while the filter gets a lowercased,
        // trimmed form: typing "  Beat " searches for "beat" but restores "  Beat ".
        this.lastQuery = s.toString();
        SearchFragment.searchWord = this.lastQuery;

        this.filterResults(s.toString().toLowerCase().trim());
    }

    /**
     * Rebuilds the three result lists for a query that is already lowercased and trimmed, then
     * pushes them to the adapter.
     */
    public final void filterResults(String query) {

        if (this.trackResults != null && this.artistResults != null && this.albumResults != null
                && this.artistNames != null && this.albumNames != null) {

            // An empty query shows no rows and a prompt message, rather than matching every song.
            if (query.equals("")) {

                this.trackResults.clear();
                this.artistResults.clear();
                this.albumResults.clear();

                if (this.adapter != null) {
                    this.adapter.updateResults(this.trackResults, this.artistResults, this.albumResults, query);
                }

                if (this.messageView != null) {
                    this.messageView.setVisibility(View.VISIBLE);
                    this.messageView.setText(this.getString(R.string.search_enter_word));
                }

            } else {

                this.trackResults.clear();
                this.artistResults.clear();
                this.albumResults.clear();

                // The name sets are reset along with the lists, so deduplication starts fresh for
                // each query.
                this.artistNames.clear();
                this.albumNames.clear();

                // Each song is tested against three fields independently, so one song can appear
                // in several sections. For query "ro", a song titled "Rome" becomes a track. A
                // song whose artistName is "Rory" becomes a track and, if that name is new, the
                // Rory artist row.
                for (Song song : AudioRepository.songs) {

                    if (song.title.toLowerCase().contains(query) && !this.trackResults.contains(song)) {
                        this.trackResults.add(song);
                    }

                    if (song.artistName.toLowerCase().contains(query)) {

                        // This keeps a song that matches by both title and artistName from being
                        // listed twice.
                        if (!this.trackResults.contains(song)) {
                            this.trackResults.add(song);
                        }

                        // Only the first song seen for each exact artistName becomes the artist
                        // row; later songs with that name add only tracks.
                        if (!this.artistNames.contains(song.artistName)) {

                            this.artistResults.add(song);
                            this.artistNames.add(song.artistName);
                        }
                    }

                    // A match on the artist field gives one album row per distinct artist value,
                    // with the first song seen as its representative; these songs are not added to
                    // tracks.
                    if (song.artist.toLowerCase().contains(query) && !this.albumNames.contains(song.artist)) {

                        this.albumResults.add(song);
                        this.albumNames.add(song.artist);
                    }
                }

                // The adapter receives the lists even when all three are empty, so old rows
                // disappear before the message shows.
                this.adapter.updateResults(this.trackResults, this.artistResults, this.albumResults, query);
                if (this.messageView == null) {
                    return;
                }

                // The no-result text shows only when all three sections are empty; otherwise the
                // message is made INVISIBLE and still takes up its layout space.
                int resultCount = this.trackResults.size() + this.artistResults.size() + this.albumResults.size();

                if (resultCount == 0) {

                    this.messageView.setVisibility(View.VISIBLE);
                    this.messageView.setText(this.getString(R.string.search_no_result));

                } else {

                    this.messageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Destination choices are forwarded to FragmentNavigator with the parent fragment manager.
     */
    @Override
    public void onSelect(int id) {
        FragmentNavigator.openDestination(id, this.getParentFragmentManager());
    }

    @Override
    public void onEnd() {
        FragmentNavigator.ensureTabFragment(this.getParentFragmentManager());
    }

    /**
     * Shows three consecutive sections as one flat list; each row type maps its position back into
     * its own list by subtracting the sizes of the sections before it.
     */
    public static class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Held weakly so the adapter does not keep the fragment alive; onDestroyView sets it to
         * null.
         */
        public WeakReference<Fragment> fragmentRef;

        /**
         * Static copies of the section sizes from the last updateResults. SearchHeaderDecoration
         * reads them because it has no adapter reference, and every adapter instance shares them.
         */
        public static int trackCount, artistCount, albumCount;

        public ArrayList<Song> tracks = new ArrayList<>();
        public ArrayList<Song> artists = new ArrayList<>();
        public ArrayList<Song> albums = new ArrayList<>();

        /**
         * Lowercased, trimmed query used for highlighting; updateResults sets it before the rows
         * are rebound.
         */
        public String query;

        public SearchAdapter(Fragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public int getItemCount() {
            return this.tracks.size() + this.artists.size() + this.albums.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * With 3 tracks, 2 artists and 1 album, positions 0 to 2 give type 0, positions 3 and 4
         * give 1, and position 5 gives 2.
         */
        @Override
        public int getItemViewType(int position) {

            if (position >= this.tracks.size() + this.artists.size()) {
                return 2;
            }

            if (position >= this.tracks.size()) {
                return 1;
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == 0) {

                // Track rows use the main song-row layout; artist and album rows share one layout
                // and differ only in holder class.
                View trackView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_main, parent, false);
                return new TrackViewHolder(trackView);
            }

            View adapterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_search_adapter, parent, false);

            if (viewType == 1) {
                return new ArtistViewHolder(adapterView);
            }
            return new AlbumViewHolder(adapterView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof TrackViewHolder) {

                // Positions outside the track list are left unbound.
                if (!AppUtils.isValidIndex(this.tracks.size(), position)) {
                    return;
                }
                TrackViewHolder trackHolder = (TrackViewHolder) holder;
                Song trackSong = this.tracks.get(position);

                trackHolder.coverView.setTag(String.valueOf(trackSong.key));
                ArtworkLoader.showThumbnail(trackSong, trackHolder.coverView);

                // Whether this song equals the queue's current song decides the text style of the
                // title and artist.
                ThemeUtils.applyTextStyle(trackSong.equals(PlaybackQueue.getCurrentSong()),
                        trackHolder.titleView, trackHolder.artistView, true);

                this.highlightText(trackHolder.artistView, trackSong.artistName);
                this.highlightText(trackHolder.titleView, trackSong.title);
                ThemeUtils.updateFavoriteButton(trackSong, trackHolder.favoriteButton);

                return;
            }

            if (holder instanceof ArtistViewHolder) {

                ArtistViewHolder artistHolder = (ArtistViewHolder) holder;
                // Artist rows start after the tracks: with 3 tracks, position 4 binds artists[1].
                Song artistSong = this.artists.get(position - this.tracks.size());

                artistHolder.artistImage.setTag(String.valueOf(artistSong.key));
                ArtworkLoader.showThumbnail(artistSong, artistHolder.artistImage);

                this.highlightText(artistHolder.nameView, artistSong.artistName);

                HashSet<Long> albumKeys = new HashSet<>();

                int songCount = 0;
                int totalDuration = 0;

                // The artist figures are recomputed over the whole library on every bind. Songs
                // with an exactly equal artistName are counted, their trackNumber values are
                // summed for the duration text, and their distinct dateAdded values are counted
                // for the albums figure.
                for (Song librarySong : AudioRepository.songs) {
                    if (artistSong.artistName.equals(librarySong.artistName)) {

                        ++songCount;
                        totalDuration += librarySong.trackNumber;
                        albumKeys.add(librarySong.dateAdded);
                    }
                }

                // Joins the album count, the songs count and the formatted total, separated by
                // middle dots.
                String detailText = albumKeys.size() + MyApp.getResourceString(R.string.albums) + "\u00b7" + songCount
                        + MyApp.getResourceString(R.string.song) + "\u00b7" + AppUtils.formatDuration(totalDuration);

                artistHolder.detailView.setText(detailText);
                artistHolder.itemView.setOnClickListener(new ArtistTrackClickListener(this, artistSong));

            } else if (holder instanceof AlbumViewHolder) {

                AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
                // Album rows come after tracks and artists: with 3 tracks and 2 artists, position
                // 5 binds albums[0].
                Song albumSong = this.albums.get(position - this.tracks.size() - this.artists.size());

                albumHolder.albumArt.setTag(String.valueOf(albumSong.key));
                ArtworkLoader.showThumbnail(albumSong, albumHolder.albumArt);
                this.highlightText(albumHolder.titleView, albumSong.artist);

                long albumDate = albumSong.dateAdded;

                int songCount = 0;
                int totalDuration = 0;

                // Songs sharing this row's dateAdded value are counted, and their trackNumber
                // values are summed for the subtitle.
                for (Song librarySong : AudioRepository.songs) {

                    if (librarySong.dateAdded == albumDate) {
                        songCount++;
                        totalDuration += librarySong.trackNumber;
                    }
                }

                String subtitle = songCount + MyApp.getResourceString(R.string.song) + "\u00b7" + AppUtils.formatDuration(totalDuration);
                albumHolder.subtitleView.setText(subtitle);
                albumHolder.itemView.setOnClickListener(new ArtistOpenClickListener(this, albumSong));
            }
        }

        /**
         * Colours only the first case-insensitive occurrence of the query. For the text "Mama Mia"
         * and query "ma", start is 0 and end is 2, so only "Ma" is coloured; text without a match
         * is set plain.
         */
        public final void highlightText(TextView textView, String text) {

            if (!text.toLowerCase().contains(this.query)) {
                textView.setText(text);
                return;
            }
            int start = text.toLowerCase().indexOf(this.query);
            int end = start + this.query.length();

            SpannableString spannableString = new SpannableString(text);

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xffffff00);
            spannableString.setSpan(foregroundColorSpan, start, end, 0);
            textView.setText(spannableString);
        }

        /**
         * Copies the given lists into the adapter's own lists, so the caller can clear its lists
         * afterwards without changing the rows shown.
         */
        public void updateResults(List<Song> tracks, List<Song> artists, List<Song> albums, String query) {

            this.tracks.clear();
            this.artists.clear();
            this.albums.clear();

            this.tracks.addAll(tracks);
            this.artists.addAll(artists);
            this.albums.addAll(albums);

            // Collections.sort is stable, so the second sort by key leaves tracks with equal keys
            // in the title order set by the first sort.
            Collections.sort(this.tracks, TrackTitleComparator.INSTANCE);
            Collections.sort(this.tracks, KeyComparator.INSTANCE);

            this.query = query;

            // Section sizes are published statically for SearchHeaderDecoration.
            SearchAdapter.trackCount = this.tracks.size();
            SearchAdapter.artistCount = this.artists.size();
            SearchAdapter.albumCount = this.albums.size();

            this.notifyDataSetChanged();
        }

        public static class ArtistViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public TextView detailView;
            public CircleImageView artistImage;

            public ArtistViewHolder(View view) {
                super(view);

                this.artistImage = view.findViewById(R.id.image_view);

                this.nameView = view.findViewById(R.id.text_title);
                this.detailView = view.findViewById(R.id.text_sub);

                this.nameView.setTypeface(Typeface.DEFAULT_BOLD);
                this.nameView.setTypeface(Typeface.DEFAULT);
            }
        }

        public static class AlbumViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public TextView subtitleView;
            public CircleImageView albumArt;

            public AlbumViewHolder(View view) {
                super(view);

                this.albumArt = view.findViewById(R.id.image_view);

                this.titleView = view.findViewById(R.id.text_title);
                this.subtitleView = view.findViewById(R.id.text_sub);

                this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
                this.titleView.setTypeface(Typeface.DEFAULT);
            }
        }

        /**
         * An inner class, so it carries its adapter. The favourite, click and long-click listeners
         * receive this holder once, at creation rather than on each bind.
         */
        public class TrackViewHolder extends RecyclerView.ViewHolder {

            public final SearchAdapter adapter = SearchAdapter.this;

            public TextView titleView;
            public TextView artistView;
            public ImageView coverView;
            public ImageButton favoriteButton;

            public TrackViewHolder(View view) {
                super(view);

                this.coverView = view.findViewById(R.id.image_view);

                this.artistView = view.findViewById(R.id.text_artist);
                this.titleView = view.findViewById(R.id.text_title);

                this.favoriteButton = view.findViewById(R.id.button_favorite);
                this.favoriteButton.setOnClickListener(new FavoriteToggleClickListener(this));

                view.setOnClickListener(new ItemPlayClickListener(this));
                view.setOnLongClickListener(new ItemLongClickListener(this));
            }
        }
    }

    /**
     * Reserves a band above the first row of each non-empty section in getItemOffsets and paints a
     * rounded header with the section title and count into it in onDraw. Both methods apply the
     * same position tests to SearchAdapter's static counters.
     */
    public static class SearchHeaderDecoration extends RecyclerView.ItemDecoration {

        public final int innerPadding;
        public final int headerHeight;
        public final int parentWidth;
        public final int headerTextSize;

        public final int margin;
        public final int cornerRadius;

        public final Paint paint = new Paint();

        public SearchHeaderDecoration(int width) {

            // The band height and text size come from getSmallTextSize, and the margins, padding
            // and radius come from dp conversions.
            this.headerHeight = (int) ScreenUtils.getSmallTextSize(26);
            this.innerPadding = ScreenUtils.dpToPx(5);

            this.margin = ScreenUtils.dpToPx(3);
            this.cornerRadius = ScreenUtils.dpToPx(2);
            this.headerTextSize = (int) ScreenUtils.getSmallTextSize(15);

            this.paint.setTextSize(this.headerTextSize);
            this.paint.setAntiAlias(true);

            this.parentWidth = width;
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {

            for (int i = 0; i < parent.getChildCount(); i++) {

                String headerText = null;

                View childView = parent.getChildAt(i);
                int index = parent.getChildAdapterPosition(childView);

                // Rows with no adapter position report -1 and get no header.
                if (index == -1) {
                    continue;
                }

                // Position 0 always starts the first non-empty section, so its title falls through
                // tracks, artists and albums in that order. With 0 tracks, 2 artists and 1 album,
                // row 0 gets the artist header and row 2 the album header.
                if (index == 0) {

                    if (SearchAdapter.trackCount != 0) {
                        headerText = MyApp.getResourceString(R.string.search_header_track) + SearchAdapter.trackCount + ")";
                    } else if (SearchAdapter.artistCount != 0) {
                        headerText = MyApp.getResourceString(R.string.search_header_artist) + SearchAdapter.artistCount + ")";
                    } else if (SearchAdapter.albumCount != 0) {
                        headerText = MyApp.getResourceString(R.string.search_header_album) + SearchAdapter.albumCount + ")";
                    }
                } else if (SearchAdapter.artistCount != 0 && index == SearchAdapter.trackCount) {

                    // The artistCount check skips an empty artist section, whose start would
                    // coincide with the album section's start.
                    headerText = MyApp.getResourceString(R.string.search_header_artist) + SearchAdapter.artistCount + ")";

                } else if (SearchAdapter.albumCount != 0 && index == SearchAdapter.trackCount + SearchAdapter.artistCount) {

                    headerText = MyApp.getResourceString(R.string.search_header_album) + SearchAdapter.albumCount + ")";
                }

                if (headerText != null) {
                    this.drawHeader(canvas, childView, headerText);
                }
            }
        }

        public final void drawHeader(Canvas canvas, View childView, String headerText) {

            // The band is at least as wide as the width passed in, inset by margin on each side.
            int canvasWidth = Math.max(childView.getWidth(), this.parentWidth);
            // The band runs from headerHeight above the row's top down to twice the margin above
            // it, inside the gap getItemOffsets reserved.
            RectF rectF = new RectF(this.margin, childView.getTop() - this.headerHeight,
                    canvasWidth - this.margin, childView.getTop() - this.margin * 2);

            // One Paint is reused: it gets the theme-dependent band colour and then white for the
            // text, so this order must be kept.
            this.paint.setColor(ThemeUtils.isLightTheme() ? 0x50000000 : 0xff000000);
            canvas.drawRoundRect(rectF, this.cornerRadius, this.cornerRadius, this.paint);

            this.paint.setColor(0xffffffff);

            float textX = childView.getLeft() + this.innerPadding * 2;
            // The baseline sits at the band's middle plus a fifth of the text size. With
            // headerHeight 60, text size 30 and row top 200, the text is drawn at 200 - 30 + 6 =
            // 176.
            float textY = childView.getTop() - (this.headerHeight / 2F) + ((float) this.headerTextSize / 5F);

            canvas.drawText(headerText, textX, textY, this.paint);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            layoutParams.getViewAdapterPosition();

            // Resetting to zero means rows that do not start a section get no gap.
            outRect.set(0, 0, 0, 0);

            int index = parent.getChildAdapterPosition(view);
            if (index == -1) {
                return;
            }

            boolean startTrack = index == 0;
            boolean spacingArtist = SearchAdapter.artistCount != 0 && index == SearchAdapter.trackCount;
            boolean spacingAlbum = SearchAdapter.albumCount != 0 && index == SearchAdapter.trackCount + SearchAdapter.artistCount;

            if (startTrack || spacingArtist || spacingAlbum) {

                // Only the top is offset, by the band height plus the inner padding, and onDraw
                // fills that space.
                outRect.set(0, this.headerHeight + this.innerPadding, 0, 0);
            }
        }
    }
}
