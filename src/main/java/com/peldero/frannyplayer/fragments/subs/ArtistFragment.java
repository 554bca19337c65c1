/*
 * Shows a detail screen for one artist or one album, chosen by a Song and a flag passed in the
 * fragment arguments. onCreateView reads the arguments, samples the artwork for theme colors,
 * builds the subtitle by scanning AudioRepository.songs, attaches a SongListAdapter registered on
 * the EventBus, and then sets up either a collapsing app bar (portrait) or a flat header. The
 * subtitle scan also sets hasMultipleAlbums, which later decides the app bar scroll behavior and
 * whether a nested AlbumListFragment is added, so it must run first. onDestroyView releases the
 * view references and onDestroy unregisters and empties the adapter.
 */
package com.peldero.frannyplayer.fragments.subs;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.handler.ItemActionListener;
import app.ui.handler.IntSelectionListener;
import app.favorite.ArtistClickListener;
import app.favorite.ArtistPlayClickListener;
import app.favorite.AppBarOffsetListener;
import app.favorite.ArtistFragmentClickListener;
import app.favorite.AdapterRefreshRunnable;
import app.favorite.AlbumListFragment;
import app.favorite.SongListAdapter;
import app.audio.library.Song;
import app.audio.library.AudioRepository;
import app.audio.library.ThumbnailRequest;
import app.playback.PlaybackQueue;
import app.artwork.ArtworkLoader;
import app.artwork.ScreenUtils;
import app.artwork.FragmentNavigator;
import app.artwork.ThemeUtils;
import app.artwork.AppUtils;
import app.player.util.PlaybackUtils;
import org.greenrobot.eventbus.EventBus;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Header and song list screen; the listener callbacks handle inset changes, destination selection
 * and leaving the screen.
 */
public class ArtistFragment extends Fragment implements ItemActionListener, IntSelectionListener {

    public ImageView artworkView;
    public TextView toolbarTitle;
    public TextView titleView;
    public TextView infoView;
    public SongListAdapter adapter;
    /**
     * Set from ArtworkLoader.isDarkColor on dominantColor; it picks the collapsing toolbar text
     * color and the background gradient order, while onCreateView's local of the same name drives
     * the other color choices.
     */
    public boolean isLightColor;
    public RecyclerView recyclerView;
    public Song audio;
    public ImageView backgroundImage;
    /**
     * Null means onEnd returns to the tab fragment; otherwise onEnd reopens search with this word.
     */
    public String searchWord = null;
    public View rootFrame;
    public boolean isArtist;
    public boolean useCollapsingLayout;
    /**
     * Average edge color of the artwork, or 0xFFCE98CE when no thumbnail is available; it colors
     * the app bar and the collapsing content scrim.
     */
    public int dominantColor;
    public String mediaType;
    public AppBarLayout appBar;
    /**
     * Only buildSubtitle sets this, and only to true, when artist mode finds more than one
     * distinct album key.
     */
    public boolean hasMultipleAlbums = false;

    public CoordinatorLayout rootLayout;
    /**
     * Final so the same instance that onCreateView posts can be removed again in onDestroyView.
     */
    public final Runnable refreshTask = new AdapterRefreshRunnable(this);

    /**
     * Scans every song in AudioRepository.songs. In artist mode it counts songs with the same
     * artistName and collects their lowercased, trimmed artist values as album keys; for example
     * "X", "x " and "Y" give two albums and set hasMultipleAlbums. In album mode it counts exact
     * artist matches. Durations are summed from trackNumber and formatted by
     * AppUtils.formatDuration. A null song returns an empty string.
     */
    public final String buildSubtitle(Song selectedSong, boolean isArtist) {
        if (selectedSong == null) return "";

        int songCount = 0;
        int totalDuration = 0;
        int albumCount = 0;

        if (isArtist) {
            HashSet<String> uniqueAlbums = new HashSet<>();

            for (Song originalSong : AudioRepository.songs) {
                if (selectedSong.artistName.equals(originalSong.artistName)) {
                    songCount++;
                    totalDuration += originalSong.trackNumber;
                    // Lowercasing and trimming make case or whitespace variants count as one
                    // album.
                    uniqueAlbums.add(originalSong.artist.toLowerCase().trim());
                }
            }
            albumCount = uniqueAlbums.size();
            // This side effect must happen before onCreateView checks hasMultipleAlbums for the
            // scroll behavior and the album list.
            if (albumCount > 1) hasMultipleAlbums = true;
            return albumCount + getString(R.string.albums) + "·" + songCount + getString(R.string.song) + "·" + AppUtils.formatDuration(totalDuration);
        }

        // Album Logic
        for (Song originalSong : AudioRepository.songs) {
            // Matching here is exact and case-sensitive, unlike the normalized keys in artist
            // mode.
            if (originalSong.artist.equals(selectedSong.artist)) {
                songCount++;
                totalDuration += originalSong.trackNumber;
            }
        }

        return songCount + getString(R.string.song) + "·" + AppUtils.formatDuration(totalDuration);
    }

    /**
     * Rebuilds adapter.filterNames without duplicates, keeping first-occurrence order, so
     * ["a","b","a"] becomes ["a","b"]; contains makes this quadratic in the list size. adapter
     * must be non-null, so this only works between onCreateView and onDestroy.
     */
    public void setAdapterList(ArrayList<String> names) {
        if (adapter.filterNames == null) adapter.filterNames = new ArrayList<>();
        adapter.filterNames.clear();
        for (String name : names) {
            if (!adapter.filterNames.contains(name)) {
                adapter.filterNames.add(name);
            }
        }

        // adapter.filtered is read only after filterNames has been replaced, then handed back to
        // setSongs.
        final ArrayList<Song> filterSongs = adapter.filtered;
        adapter.setSongs(filterSongs);
    }

    @SuppressWarnings("UnusedAssignment")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keys match those written by newInstance; without arguments audio stays null and the
        // header shows empty text.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            searchWord = bundle.getString("ArtistFragment.search.word");
            audio = (Song) bundle.getSerializable("ArtistFragment.audio");
            isArtist = bundle.getBoolean("ArtistFragment.is.artist");
            mediaType = isArtist ? PlaybackQueue.artistTitle : PlaybackQueue.albumTitle;
        }

        if (audio != null) {
            // Artwork is sampled only to derive colors.
            Bitmap originalBitmap = ArtworkLoader.getThumbnailOrLoad(audio);
            @ColorInt int color = 0xFFCE98CE; // Default color

            if (originalBitmap != null) {
                // The copy is scaled to 90 by 90 before edge sampling and recycled right after,
                // since only the color is kept.
                Bitmap scaled1x1 = Bitmap.createScaledBitmap(originalBitmap, 90, 90, true);
                color = ArtworkLoader.averageEdgeColor(scaled1x1, false);
                scaled1x1.recycle();
            }

            dominantColor = color;

            isLightColor = ArtworkLoader.isDarkColor(dominantColor);

            // The theme set here is reset by onDestroy with true.
            ThemeUtils.initTheme(isLightColor);
        }

        FragmentNavigator.refreshMainActivity(getActivity());
        // Must be set before onItemClick below, which reads it to choose between the toolbar
        // margin and the inset view.
        useCollapsingLayout = ScreenUtils.isPortrait();

        final View view = inflater.inflate(R.layout.fragment_artist, container, false);

        // -1 asks onItemClick to resolve the default top inset before any view fields are bound.
        onItemClick(view, -1);

        rootFrame = view.findViewById(R.id.root_frame);
        artworkView = view.findViewById(R.id.image_view);

        // Caps the requested image size, so a minimum dimension of 1440 requests 1200.
        final int screenWidth = Math.min(ArtworkLoader.getMinScreenDimension(), 1200);

        if (artworkView != null && audio != null) {
            // The view is tagged with the song key before the asynchronous load request is posted
            // with the capped size.
            artworkView.setTag(String.valueOf(audio.key));
            PlaybackUtils.postTaskEvent("TaskRouter.LOAD_IMAGE_AT_GIVEN_SIZE", new ThumbnailRequest(audio, artworkView, screenWidth));
        }

        final ImageButton buttonBack = view.findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new ArtistFragmentClickListener(this));

        final ImageButton overflowBtn = view.findViewById(R.id.button_options);
        overflowBtn.setOnClickListener(new ArtistClickListener(this));

        final String title = audio == null ? "" : (isArtist ? audio.artistName : audio.artist);
        String infoText = "";

        titleView = view.findViewById(R.id.title);
        infoView = view.findViewById(R.id.info);

        titleView.setText(title);
        // Besides the text, this call sets hasMultipleAlbums, which the code further down depends
        // on.
        infoText = buildSubtitle(audio, isArtist);
        infoView.setText(infoText);

        final int mainColor = ArtworkLoader.getDominantColor(audio, useCollapsingLayout);
        // This local shadows the field: it comes from getDominantColor rather than the edge color
        // and controls adapter detail mode, text shadows, scrim color and the overflow icon.
        final boolean isLightColor = ArtworkLoader.isDarkColor(mainColor);

        @ColorInt int textColor;

        @DrawableRes int optionIconRes;

        recyclerView = view.findViewById(R.id.recycler_view);
        if (getContext() != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }

        @IdRes int artistResFrag = R.id.album_list_container;

        String art = "";
        if (audio != null) {
            art = isArtist ? audio.artistName : audio.artist;
        }

        // Initialize the adapter
        if (adapter == null) {
            // The adapter outlives the view and is created and registered on the EventBus only
            // once. onDestroy() unregisters it and sets it to null, so the next onCreateView builds a
            // fresh one.
            adapter = new SongListAdapter(this, art, isArtist, isLightColor);
            // Stable ids let the RecyclerView match items across data changes.
            adapter.setHasStableIds(true);
            EventBus.getDefault().register(adapter);
        } else {
            // A reused adapter only picks up the new detail mode; its artist key and lists are
            // kept.
            adapter.showDetails = isLightColor;
        }
        recyclerView.setAdapter(adapter);

        // Posting defers the refresh until after the RecyclerView is attached and the current
        // layout pass has run.
        recyclerView.post(refreshTask);

        rootLayout = view.findViewById(R.id.root);

        // Alpha 160 of 255 gives a partly transparent tint of the main color.
        @ColorInt int handlerBackgroundColor = ColorUtils.setAlphaComponent(mainColor, 160);
        rootLayout.setBackgroundColor(handlerBackgroundColor);

        if (useCollapsingLayout) {
            toolbarTitle = view.findViewById(R.id.text_title);
            toolbarTitle.setText(title);
            textColor = this.isLightColor ? ContextCompat.getColor(MyApp.instance, R.color.textColor) : ContextCompat.getColor(MyApp.instance, R.color.textColorDark);
            toolbarTitle.setTextColor(textColor);

            appBar = view.findViewById(R.id.app_bar);
            appBar.setBackgroundColor(dominantColor);
            appBar.setExpanded(true);

            // Block app bar scrolling while the list fits, unless an artist with multiple albums is shown
            if (!(isArtist && hasMultipleAlbums)) {
                ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).setBehavior(new AppBarScrollBehavior(appBar, recyclerView));
            }

            if (!isLightColor) {
                titleView.setShadowLayer(5.0f, 1.5f, 1.5f, 0xFF000000);
                infoView.setShadowLayer(5.0f, 1.5f, 1.5f, 0xFF000000);
            }

            // Scrims/Gradients
            if (!isLightColor) {
                // For dark colors a fixed translucent black replaces the tint, and this value also
                // colors the album container below.
                handlerBackgroundColor = 0x30000000;
            }
            final @ColorInt int startColor = handlerBackgroundColor;
            // Same RGB with zero alpha, so the bottom overlay fades from the tint to fully
            // transparent toward the top.
            final @ColorInt int endColor = ColorUtils.setAlphaComponent(startColor, 0);

            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{startColor, endColor});
            final ImageView overlapViewBottom = view.findViewById(R.id.overlap_view_bottom);
            overlapViewBottom.setBackground(gradientDrawable);

            final CollapsingToolbarLayout collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
            collapsingToolbar.setContentScrimColor(dominantColor);

            // The listener receives both header buttons so it can react to the app bar offset.
            final AppBarOffsetListener appBarOffsetListener = new AppBarOffsetListener(this, buttonBack, overflowBtn);
            appBar.addOnOffsetChangedListener(appBarOffsetListener);

            final View buttonShuffle = view.findViewById(R.id.button_shuffle);
            buttonShuffle.setOnClickListener(new ArtistPlayClickListener(this, art));
        } else {
            // Flat layout: one text color serves the title, the info line and the divider.
            optionIconRes = isLightColor ? R.drawable.ic_option_white : R.drawable.ic_option_black;
            textColor = isLightColor ? ContextCompat.getColor(MyApp.instance, R.color.textColor) : ContextCompat.getColor(MyApp.instance, R.color.textColorDark);
            overflowBtn.setImageResource(optionIconRes);
            titleView.setTextColor(textColor);
            infoView.setTextColor(textColor);
            view.findViewById(R.id.line).setBackgroundColor(textColor);
        }

        // The nested album list appears only for artists with more than one album key.
        if (isArtist && hasMultipleAlbums) {
            int height;
            final FrameLayout container2 = view.findViewById(artistResFrag);
            container2.setVisibility(View.VISIBLE);
            container2.setBackgroundColor(handlerBackgroundColor);

            if (useCollapsingLayout) {
                // laying out album nested scroll list
                final ConstraintLayout child = view.findViewById(R.id.constraint_layout);

                CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) child.getLayoutParams();
                // pin mode
                params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
                child.setLayoutParams(params);

                // The album strip height is a third of the screen width, e.g. 1080 gives 360.
                height = ScreenUtils.getScreenSize().x / 3;

                ViewGroup.LayoutParams layoutParams2 = container2.getLayoutParams();
                layoutParams2.height = height;
                container2.setLayoutParams(layoutParams2);
            }

            final FragmentManager frm = getChildFragmentManager();
            // Looking up by tag keeps a recreated view from adding a second AlbumListFragment
            // while the child manager still holds one.
            final Fragment currentAlbumFragment = frm.findFragmentByTag("AlbumListFragment");

            if (currentAlbumFragment == null) {
                    final FragmentTransaction transaction = frm.beginTransaction();
                    final String name = audio.artistName;

                    Fragment fragment = new AlbumListFragment();
                    Bundle args = new Bundle();
                    args.putString("artist_name", name);
                    fragment.setArguments(args);

                    transaction.add(artistResFrag, fragment, "AlbumListFragment");
                    // Allowing state loss keeps the commit from throwing if state has already been
                    // saved.
                    transaction.commitAllowingStateLoss();
            }
        }

        // Initializing Background
        final @ColorInt int startColor2 = this.isLightColor ? 0xFF013C89 : 0xFFBB6212;
        // Both gradient colors swap order depending on the field isLightColor.
        final @ColorInt int endColor2 = this.isLightColor ? 0xFFBB6212 : 0xFF013C89;

        final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor2, endColor2});
        backgroundImage = view.findViewById(R.id.image_view_bg);
        backgroundImage.setBackground(gradientDrawable);

        return view;
    }

    @Override
    public void onDestroy() {
        // The theme is reset, the adapter is unregistered from the EventBus, its lists are cleared
        // and dropped, and the field is nulled so the next onCreateView builds a new adapter.
        super.onDestroy();
        FragmentNavigator.refreshMainActivity(getActivity());
        ThemeUtils.initTheme(true);
        if (adapter != null) {
            EventBus.getDefault().unregister(adapter);
            adapter.fragmentRef = null;
            if (adapter.filtered != null) adapter.filtered.clear();
            if (adapter.songs != null) adapter.songs.clear();
            if (adapter.filterNames != null) {
                adapter.filterNames.clear();
            }
            adapter.filtered = null;
            adapter.songs = null;
            adapter.filterNames = null;
        }
        adapter = null;
    }

    @Override
    public void onDestroyView() {
            super.onDestroyView();
            // The artwork bitmap is detached from the view before it is recycled; artworkView must
            // still be set here.
            if (artworkView.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) artworkView.getDrawable()).getBitmap();
                artworkView.setImageBitmap(null);
                if (bitmap != null) bitmap.recycle();
            }
            artworkView = null;
            if (backgroundImage != null) {
                backgroundImage.setImageDrawable(null);
                backgroundImage = null;
            }
            toolbarTitle = null;
            titleView = null;
            infoView = null;
            if (recyclerView != null) {
                // Callbacks are removed only while a handler is attached.
                if (recyclerView.getHandler() != null) {
                    // Only the posted adapter refresh is removed.
                    recyclerView.removeCallbacks(refreshTask);
                }
                // Completely detach the adapter and layout manager
                recyclerView.setAdapter(null);
                // Dropping the layout manager lets the next view's RecyclerView receive a fresh
                // one.
                recyclerView.setLayoutManager(null);
                recyclerView = null;
            }
            appBar = null;
            audio = null;
            rootLayout = null;
    }

    @Override
    public void onItemClick(final View v, final int insets) {
        // A null view falls back to the fragment's current view; without either nothing happens.
        final View view = v == null ? getView() : v;
        if (view == null) return;
        @SuppressWarnings("UnusedAssignment")
        int top = insets;
        // An inset of -1 means no value was supplied. The pending index is used if getActivity() is a
        // MainActivity, otherwise the status bar height. Any other value is used as given.
        top = insets == -1 ? (getActivity() instanceof MainActivity) ? ((MainActivity) getActivity()).pendingIndex : ScreenUtils.getStatusBarHeight() : insets;
        // Collapsing mode offsets the toolbar by a top margin; the flat layout sizes the inset
        // spacer and pads the header, e.g. a 63-pixel status bar gives 63 in both.
        if (useCollapsingLayout) {
            ScreenUtils.setViewMargins(view.findViewById(R.id.toolbar), 0, top, 0, 0);
        } else {
            ScreenUtils.setViewSize(view.findViewById(R.id.view_inset_top), -1, top);
            view.findViewById(R.id.linear).setPadding(0, top, 0, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Point point = ScreenUtils.getScreenSize();

        // Each resume resizes the artwork to a square of the screen width, e.g. 1080 by 1080, in
        // collapsing mode only.
        if (useCollapsingLayout && artworkView != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) artworkView.getLayoutParams();
            params.width = params.height = point.x;
            artworkView.setLayoutParams(params);
        }
        FragmentNavigator.refreshMainActivity(getActivity());
    }

    /**
     * Writes the three argument keys that onCreateView reads back.
     */
    public static ArtistFragment newInstance(Song audio, boolean startWithArtist, String searchWord) {
        final ArtistFragment fragment = new ArtistFragment();
        final Bundle args = new Bundle();
        args.putSerializable("ArtistFragment.audio", audio);
        args.putBoolean("ArtistFragment.is.artist", startWithArtist);
        args.putString("ArtistFragment.search.word", searchWord);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSelect(int position) {
         // Destination handling is delegated with the parent manager, which owns this fragment.
         FragmentNavigator.openDestination(position, getParentFragmentManager());
    }

    @Override
    public void onThemeChanged() {
    }

    @Override
    public void onEnd() {
        if (rootFrame != null) {
            // Fades the whole screen out over 100 ms before navigating away.
            rootFrame.animate().alpha(0.0f).setDuration(100).start();
        }
        // Without a search word the tab fragment is ensured; with one, search is reopened unless
        // navigation is throttled, in which case nothing further happens.
        if (searchWord == null) {
            FragmentNavigator.ensureTabFragment(getParentFragmentManager());
        } else if (!FragmentNavigator.isNavigationThrottled()) {
            FragmentNavigator.openSearch(getParentFragmentManager(), searchWord);
        }
    }

    /**
     * Stops the app bar from being dragged or nested-scrolled when the list content fits; weak
     * references do not keep the views from being collected.
     */
    public static class AppBarScrollBehavior extends AppBarLayout.Behavior {

        public WeakReference<AppBarLayout> appBarRef;
        public WeakReference<RecyclerView> recyclerRef;

        public AppBarScrollBehavior(AppBarLayout view, RecyclerView recyclerView) {
            this.appBarRef = new WeakReference<>(view);
            this.recyclerRef = new WeakReference<>(recyclerView);
        }

        /**
         * Scrollable when the list's scroll range exceeds its height minus the app bar height,
         * e.g. 1500 > 1800 - 600 is true. If either view has been collected it defaults to true.
         */
        public final boolean isScrollable() {
            final AppBarLayout appBarLayout = appBarRef.get();
            boolean isScrollable = true;

            if (appBarLayout != null && recyclerRef.get() != null) {
                isScrollable =  recyclerRef.get().computeVerticalScrollRange() > (recyclerRef.get().getHeight() - appBarRef.get().getHeight());
            }
            return isScrollable;
        }

        @Override
        public boolean onTouchEvent(CoordinatorLayout parent, @NonNull AppBarLayout child, @NonNull MotionEvent ev) {
            // Touches are passed on only when scrolling is allowed; otherwise the event is
            // reported as unhandled.
            return isScrollable() && super.onTouchEvent(parent, child, ev);
        }

        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
            // Declining the nested scroll keeps the app bar still while the list scrolls.
            if (isScrollable()) {
                return super.onStartNestedScroll(parent, child, directTargetChild, target, axes, type);
            } else {
                return false;
            }
        }
    }
}
