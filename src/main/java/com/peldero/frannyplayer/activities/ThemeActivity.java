/*
 * Shows a theme picker: a horizontal row of theme palettes above a scaled preview of the song list
 * and mini player. onCreate binds the views, builds the tabs, the song preview list and the
 * palette list, then centers the selected palette and fills the mini player from the current song.
 * Because the activity registers with the default EventBus, UI events on the main thread can
 * update the seek bar or redraw the whole mini player. onDestroy writes the palette adapter's
 * static theme and gradient indices to the default shared preferences, then detaches both adapters
 * and clears the two preview images.
 */
package com.peldero.frannyplayer.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import app.ui.handler.ThemedActivity;
import app.ui.listeners.ThemeFinishClickListener;
import app.ui.listeners.ThemeChangeListener;
import app.ui.listeners.InsetsListener;
import app.ui.listeners.ThemeLayoutRunnable;
import app.ui.listeners.ThemePaletteAdapter;
import app.event.UiEvent;
import app.audio.library.Song;
import app.audio.library.AudioRepository;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;
import app.artwork.ArtworkLoader;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.common.PrefsWriter;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Orientation is read once in onCreate into portrait, which then picks the tab layout, the palette
 * size and the dominant color passed to the mini player.
 */
public class ThemeActivity extends ThemedActivity {

    /**
     * The Orientation of the Device. <code>true</code> if Portrait.
     */
    public boolean portrait;

    /**
     * These view fields stay null until onCreate assigns them, so the public methods below check
     * for null before using them.
     */
    public RelativeLayout miniPlayLayout;
    public ImageView thumbImgView;
    public ImageButton playButton;
    public ImageButton prevButton;
    public ImageButton nextButton;
    public TextView titleText;
    public TextView artistText;
    public ConstraintLayout rootLayout;
    public LinearLayout appBarLayout;
    public FrameLayout scaledSongFrameLayout;
    public ImageView rootImageView;
    public ImageView scaledImageView;
    public RecyclerView scaledSongRecyclerView;
    public RecyclerView paletteRecyclerView;
    public ThemePaletteAdapter paletteAdapter;
    public ContentLoadingProgressBar songProgressBar;

    /**
     * Center the currently selected theme palette.
     *
     * @param windowWidth The thumbnail width passed to the Adapter.
     */
    public final void centerPalette(final int windowWidth) {
        // Returns early if this is called before onCreate has created the list and its adapter.
        if (paletteRecyclerView == null || paletteAdapter == null) {
            return;
        }

        // The selected index is a static field on the adapter, shared by every adapter instance
        // rather than held by this activity.
        int themeIndex = ThemePaletteAdapter.selectedIndex;

        // Scroll to the currently selected palette. This may or may not be on screen.
        paletteRecyclerView.scrollToPosition(themeIndex);

        // This lookup returns null until a layout pass has bound a holder at that position, which
        // often happens right after scrollToPosition.
        ThemePaletteAdapter.ThemeViewHolder viewHolder =
            (ThemePaletteAdapter.ThemeViewHolder) paletteRecyclerView
                .findViewHolderForLayoutPosition(themeIndex);

        // Retries through postDelayed every 10 ms, calling itself with the same width until the
        // holder exists.
        if (viewHolder == null) {
            // Unable to load ViewHolder palette. Post this after ViewHolder has been created.
            paletteRecyclerView.postDelayed(
                () -> centerPalette(windowWidth), 10);
            return;
        }

        // Center the palette within the parent view.
        int offset = (paletteRecyclerView.getWidth() - windowWidth) / 2;
        offset -= ScreenUtils.dpToPx(10.0F);

        LinearLayoutManager layoutManager =
            (LinearLayoutManager) paletteRecyclerView.getLayoutManager();
        // getLayoutManager returns null when no manager is set, so the final scroll is skipped in
        // that case.
        if (layoutManager != null) {
            layoutManager
                .scrollToPositionWithOffset(themeIndex, offset);
        }
    }

    /**
     * Updates the mini player controls for the current song.
     */
    public final void refreshMiniPlayer() {
        // Nothing to update before onCreate has found the mini player layout.
        if (miniPlayLayout == null) {
            return;
        }

        Song currentSong = PlaybackQueue.getCurrentSong();
        // With no current song in the queue, the whole mini player is hidden instead of showing
        // stale data.
        if (currentSong == null) {
            miniPlayLayout.setVisibility(View.GONE);
            return;
        }

        miniPlayLayout.setVisibility(View.VISIBLE);

        // The dominant artwork color becomes the bar background, and its brightness picks every
        // icon, text color and progress drawable below.
        int bgColor = ArtworkLoader.getDominantColor(currentSong, portrait);
        boolean isBgDark = ArtworkLoader.isDarkColor(bgColor);
        miniPlayLayout.setBackgroundColor(bgColor);

        ArtworkLoader.showThumbnail(currentSong, thumbImgView);

        // Light icons are used on a dark background and dark icons on a light one. The play or
        // pause image follows PlaybackController.isPlaying().
        int playImgResId = PlaybackController.isPlaying() ?
            (isBgDark ? R.drawable.ic_play_mini_button_pause_light
                : R.drawable.ic_play_mini_button_pause_dark) :
            (isBgDark ? R.drawable.ic_play_mini_button_play_light
                : R.drawable.ic_play_mini_button_play_dark);

        int prevImgResId = isBgDark ? R.drawable.ic_play_mini_button_prev_light
            : R.drawable.ic_play_mini_button_prev_dark;

        int nextImgResId = isBgDark ? R.drawable.ic_play_mini_button_next_light
            : R.drawable.ic_play_mini_button_next_dark;

        // The two arrays are matched by index, so the buttons and resource ids must stay in the
        // same order.
        ArtworkLoader.setButtonImages(
            new ImageView[] {playButton, prevButton, nextButton},
            new int[] {playImgResId, prevImgResId, nextImgResId});

        // TextView colors to match background brightness.
        int titleColor = ContextCompat
            .getColor(MyApp.instance, isBgDark ? R.color.textColor : R.color.textColorDark);

        int artistColor = ContextCompat
            .getColor(MyApp.instance,
                isBgDark ? R.color.subTextColor : R.color.subTextColorDark);

        // Colors and texts are set only when both text views exist, so title and artist are always
        // updated together.
        if (titleText != null && artistText != null) {
            titleText.setTextColor(titleColor);
            artistText.setTextColor(artistColor);
            titleText.setText(currentSong.title);
            artistText.setText(currentSong.artistName);
        }

        if (songProgressBar != null) {
            int progressResId = isBgDark ? R.drawable.bs_container_progress_light
                : R.drawable.bs_container_progress_dark;
            Drawable progressDrawable = getResources().getDrawable(progressResId, null);

            songProgressBar.setProgressDrawable(progressDrawable);
            // The maximum is set before the progress because ProgressBar clamps progress to the
            // current maximum.
            songProgressBar.setMax(currentSong.trackNumber);
            songProgressBar.setProgress(PlaybackController.getPosition());
        }

        if (scaledSongRecyclerView == null) {
            return;
        }

        // Scrolls the preview list to the queue's current position and rebinds every row so the
        // current song is reflected.
        scaledSongRecyclerView
            .scrollToPosition(PlaybackQueue.getCurrentPosition());
        if (scaledSongRecyclerView.getAdapter() != null) {
            scaledSongRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Called when the Activity is created.
     *
     * @param savedInstanceState The saved Instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        // Registration is what lets onUIUpdate receive events; it must happen before any event is
        // posted for this screen.
        EventBus.getDefault().register(this);

        portrait = ScreenUtils.isPortrait();

        ImageButton backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(new ThemeFinishClickListener(this));

        ImageButton doneButton = findViewById(R.id.button_done);
        doneButton.setOnClickListener(new ThemeChangeListener(this));

        appBarLayout = findViewById(R.id.appBarLinear);

        rootLayout = findViewById(R.id.root);

        scaledSongFrameLayout = findViewById(R.id.frame_scaled);

        rootImageView = findViewById(R.id.image_view_root);

        scaledImageView = findViewById(R.id.image_view_scaled);

        songProgressBar = findViewById(R.id.loading_bar);

        miniPlayLayout = findViewById(R.id.mini_play_control_layout);

        thumbImgView = findViewById(R.id.image_view);

        playButton = findViewById(R.id.button_play);

        prevButton = findViewById(R.id.button_prev);

        nextButton = findViewById(R.id.button_next);

        titleText = findViewById(R.id.text_title);

        artistText = findViewById(R.id.text_artist);

        // Removing the window background means only the layout draws behind the content.
        getWindow().setBackgroundDrawable(null);
        // These flags lay the content out under the system bars; the insets listener on rootLayout
        // then receives the bar sizes.
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new InsetsListener(this));

        ScreenUtils.setLightNavigationBar(this, true);
        getWindow().setNavigationBarColor(Color.BLACK);

        ScreenUtils.setLightStatusBar(this, true);

        // In landscape the app bar title is hidden to leave room for the tabs.
        if (!portrait) {
            findViewById(R.id.text_app_bar_title).setVisibility(View.GONE);
        }

        // Each orientation uses its own tab layout from activity_theme; only the chosen one is
        // made visible.
        TabLayout tabLayout = findViewById(portrait ?
            R.id.tab_layout_port : R.id.tab_layout_land);
        tabLayout.setVisibility(View.VISIBLE);

        // Tabs are added in this array's order, so tab index 0 is the full list and index 4 is
        // playlists.
        int[] titleIds = {
            R.string.all_list, R.string.album, R.string.artist, R.string.folder, R.string.playlist
        };

        for (int titleId : titleIds) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(titleId);
            tabLayout.addTab(tab);
        }

        scaledSongRecyclerView = findViewById(R.id.scaled_recycler_view);
        scaledSongRecyclerView.setLayoutManager(new LinearLayoutManager(this,
            LinearLayoutManager.VERTICAL, false));
        scaledSongRecyclerView.setAdapter(new ScaledSongAdapter());

        paletteRecyclerView = findViewById(R.id.palette_recycler_view);
        // In landscape the palette list's height is set from its width at a 7:1 ratio, matching
        // the divisor of 7 used below.
        if (!portrait) {
            final ConstraintLayout.LayoutParams lp =
                (ConstraintLayout.LayoutParams) paletteRecyclerView.getLayoutParams();
            lp.dimensionRatio = "h, 7:1";
            paletteRecyclerView.setLayoutParams(lp);
        }

        paletteRecyclerView.setLayoutManager(new LinearLayoutManager(this,
            LinearLayoutManager.HORIZONTAL, false));
        paletteRecyclerView.setHasFixedSize(true);

        // Palette height from the screen width; the width is two thirds of it.
        int screenWidth = ScreenUtils.getScreenSize().x;
        final int PALETTE_WIDTH = ((screenWidth / (portrait ? 3 : 7))
            - ScreenUtils.dpToPx(20.0F)); // 20 dp
        // Worked example: portrait, screen width 1080, dpToPx(20) = 60 gives PALETTE_WIDTH = 360 -
        // 60 = 300 and thumbWidth = 600 / 3 = 200, so thumbSize is (200, 300).
        int thumbWidth = (PALETTE_WIDTH + PALETTE_WIDTH) / 3;
        Point thumbSize = new Point(thumbWidth, PALETTE_WIDTH);

        paletteAdapter = new ThemePaletteAdapter(this, thumbSize);
        // Stable ids must be enabled before the adapter is attached, because setHasStableIds
        // throws once observers are registered.
        paletteAdapter.setHasStableIds(true);
        paletteRecyclerView.setAdapter(paletteAdapter);

        // The thumbnail width passed here is the same one given to the adapter, so the centering
        // math matches the item width.
        centerPalette(thumbSize.x);

        refreshMiniPlayer();

        if (scaledSongFrameLayout != null) {
            // Posting delays the layout work until the frame has been measured and laid out.
            scaledSongFrameLayout.post(new ThemeLayoutRunnable(this));
        }
    }

    /**
     * Called before the Activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Context context = MyApp.instance;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // The two indices are stored under these keys each time the activity is destroyed, whether
        // or not the done button was pressed.
        editor.putInt("app_theme_info_0",
            ThemePaletteAdapter.themeIndex);

        editor.putInt("app_theme_info_1",
            ThemePaletteAdapter.gradientIndex);

        // apply writes asynchronously, so destruction is not blocked on disk.
        editor.apply();

        // Detaching the adapters drops their references to the row views.
        if (scaledSongRecyclerView != null) {
            scaledSongRecyclerView.setAdapter(null);
        }

        if (paletteRecyclerView != null) {
            paletteRecyclerView.setAdapter(null);
        }

        ArtworkLoader.clearImage(rootImageView);
        ArtworkLoader.clearImage(scaledImageView);
    }

    /**
     * Message Events that require the UI to update.
     *
     * @param event The UiEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIUpdate(UiEvent event) {
        // Only these two event names are handled; any other UiEvent is ignored.
        switch (event.name) {
            case "EventsToUI.REFRESH_SEEK_BAR":
                if (songProgressBar != null) {
                    // The event's level is used directly as the progress value, against the
                    // maximum set in refreshMiniPlayer.
                    songProgressBar.setProgress(event.level);
                }
                break;
            case "EventsToUI.UPDATE_UI":
                refreshMiniPlayer();
                break;
        }
    }

    /**
     * Called when Activity is started.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * A Recycler Adapter that displays all Songs inside the scaled preview
     * ({@link #scaledSongRecyclerView}).
     */
    public static class ScaledSongAdapter extends RecyclerView.Adapter {

        /**
         * View Holder for the Song Views.
         */
        public static class SongViewHolder extends RecyclerView.ViewHolder {
            /**
             * Each field is looked up once in the constructor so binding does not repeat
             * findViewById.
             */
            public ImageView thumbnail;
            public TextView artistText;
            public TextView titleText;
            public ImageButton favoriteButton;

            public SongViewHolder(@NonNull View v) {
                super(v);

                FrameLayout frameLayout = v.findViewById(R.id.frame_layout);

                thumbnail = v.findViewById(R.id.image_view);
                artistText = v.findViewById(R.id.text_artist);
                titleText = v.findViewById(R.id.text_title);
                favoriteButton = v.findViewById(R.id.button_favorite);
            }
        }

        /**
         * Returns the Item Count of the RecyclerView Adapter.
         *
         * @return The Item Count.
         */
        @Override
        public int getItemCount() {
            // The count comes from the shared AudioRepository.songs list, the same list
            // onBindViewHolder indexes into.
            return AudioRepository.songs.size();
        }

        /**
         * Called to bind Item data with a UI View Holder.
         *
         * @param viewHolder The ViewHolder.
         * @param position   The position within th Recycler View.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            // The cast holds because onCreateViewHolder only ever creates SongViewHolder
            // instances.
            SongViewHolder songViewHolder = (SongViewHolder) viewHolder;

            // The position indexes the list directly, so it must stay within the size reported by
            // getItemCount.
            Song currentSong = AudioRepository.songs.get(position);

            ArtworkLoader.showThumbnail(currentSong, songViewHolder.thumbnail);

            ThemeUtils.bindSongView(currentSong, songViewHolder.favoriteButton,
                songViewHolder.titleText, songViewHolder.artistText);
        }

        /**
         * Called to create a UI Item View Holder.
         *
         * @param parent   The parent ViewGroup.
         * @param viewType The viewType.
         * @return The RecyclerView ViewHolder.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row inflates R.layout.vh_main whatever the viewType, so all rows share one
            // holder type.
            View songView = PrefsWriter.inflate(parent, R.layout.vh_main, parent, false);
            return new SongViewHolder(songView);
        }
    }
}
