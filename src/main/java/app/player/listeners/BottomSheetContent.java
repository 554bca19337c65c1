/*
 * Builds and drives the expanded player panel: a pager of artwork pages, title and artist text, a
 * seek bar, transport buttons and an optional lyrics pane. Between onStart and onStop, UI events
 * arrive on the main thread through EventBus, and most handlers reread PlaybackQueue and
 * PlaybackController to refresh text, icons and colors. User actions go the other way, as
 * PlaybackEvent posts or direct PlaybackQueue changes. Several layout steps need measured views,
 * so while sizes are still zero they post a runnable a short delay later on a lazily created
 * main-thread Handler. The fields skippingTrack, pageIndex and sheetState tie pager callbacks to
 * track skips, so a page change caused by playback is not played a second time.
 */
package app.player.listeners;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import app.artwork.AppStatePrefs;
import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.LyricsLoader;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.audio.library.Song;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.views.BSContentLinear;
import com.peldero.frannyplayer.views.MyScrollView;
import com.peldero.frannyplayer.views.MyViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottomSheetContent extends Fragment {
    
    /**
     * Created on first use by getHandler and cleared in onDestroyView after its pending callbacks
     * are removed; call getHandler rather than reading this field, which can be null.
     */
    public Handler handler;
    public ConstraintLayout viewPagerFrame;
    public FrameLayout frameLayout;
    public MyScrollView scrollView;
    public ConstraintLayout lyricLayout;
    public TextView lyricText;
    public TextView sizeButton;
    public TextView elapsedTime;
    public TextView totalTime;
    public SeekBar seekBar;
    public TextView titleText;
    public TextView artistText;
    public ImageButton shuffleButton;
    public ImageButton prevButton;
    public ImageButton playButton;
    public ImageButton nextButton;
    public ImageButton repeatButton;
    public ConstraintLayout bottomLayout;
    public TextView playingFromText;
    public TextView orderText;
    public ImageButton lyricToggleButton;
    public ImageButton favoriteButton;
    public View notchCover;
    public ImagePagerAdapter pagerAdapter;
    public MyViewPager viewPager;
    /**
     * Built with 0, so its stored factor is 1.0; it is installed on the pager in onCreateView and
     * released in onDestroy.
     */
    public ParallaxPageTransformer pageTransformer = new ParallaxPageTransformer(0);
    /**
     * Read once when the fragment object is created, defaulting to true; updateShadow applies
     * whatever value it holds.
     */
    public boolean shadowEnabled = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getBoolean("shared_pref_lyric_shadow_enabled", true);
    /**
     * Indexed by the value from AppStatePrefs.nextLyricFontSize, so that value must be 0, 1 or 2;
     * the chosen entry goes through ScreenUtils.getSmallTextSize before being applied in pixels.
     */
    public final int[] lyricTextSizes = new int[]{16, 18, 20};
    /**
     * Set just before a skip or rewind is posted, so the page selection that follows is consumed
     * once instead of being played again; cleared on that selection or whenever the pager goes
     * idle.
     */
    public boolean skippingTrack = false;
    /**
     * Last page the pager reported as selected; playCurrentPage plays the song at this index.
     */
    public int pageIndex = 0;
    /**
     * Static, so a value measured on an isTablet layout outlives this fragment; stays -1 until
     * measureBottomOffset finds a positive gap.
     */
    public static int bottomOffset = -1;
    /**
     * Static flag set when the empty-queue text is shown; updateSongInfo uses it to pick which
     * animator listener ends the title fade.
     */
    public static boolean noMusicShown;
    /**
     * Holds the pager's latest scroll state, written by onPageScrollStateChanged; playCurrentPage
     * waits until it is SCROLL_STATE_IDLE.
     */
    public int sheetState;
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            sheetState = state;
            // Reaching idle clears a skip flag that no page selection consumed, so it cannot
            // swallow a later manual swipe.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                skippingTrack = false;
            }

            // While the pager is dragging or settling, the bottom sheet is told it may not
            // intercept touches, so a horizontal swipe on the artwork is not taken as a sheet
            // drag; idle allows interception again.
            UiEvent.postWithFlag("EventsToUI.SET_BS_BEHAVIOR_INTERCEPTABLE", state == ViewPager.SCROLL_STATE_IDLE);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Recorded before any early return, so playCurrentPage, which may be retried later,
            // reads the latest page.
            pageIndex = position;

            // The queue already points at this page, as it does after updateSongInfo moves the
            // pager to match playback, so there is nothing to play.
            if (PlaybackQueue.getCurrentPosition() == position) {
                return;
            }

            // A skip or rewind made this change; consume the flag once and leave playback to the
            // player.
            if (skippingTrack) {
                skippingTrack = false;
            } else {
                // While the sheet is collapsed, swipes only move the pager and do not change the
                // song.
                if (!MainActivity.bottomSheetExpanded) {
                    return;
                }

                // Starts the song for the selected page and resets the bar until the player
                // reports a new position.
                playCurrentPage();

                if (seekBar != null) {
                    seekBar.setProgress(0);
                }
            }
        }
    };
    public boolean viewInitialized;

    public boolean lyricVisible = false;
    public boolean lastNightMode;
    public boolean needsRefresh = false;
    public boolean isTablet;
    public boolean guideShown = false;
    public boolean swipeGuideShown = false;
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; progress set from REFRESH_SEEK_BAR arrives with fromUser false
            // and posts nothing, which keeps player updates from seeking back. Every progress step
            // during a drag posts its own seek event.
            if (fromUser) {
                // SeekBar据点发生了改变
                if (elapsedTime != null) {
                    elapsedTime.setText(AppUtils.formatDuration(progress));
                }

                // 使用EventBus发送事件给Player (MEDIA_PLAYER_SEEK_TO)
                EventBus.getDefault().post(new PlaybackEvent("EventsToPlayer.MEDIA_PLAYER_SEEK_TO", progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
        }
    };
    /**
     * When set, seek-bar ticks inside a hint window return early; any tick outside a window clears
     * it.
     */
    public boolean guideScheduled = false;
    /**
     * Counts scheduleLayoutCheck attempts; onStart resets it to 0.
     */
    public int layoutRetries = 0;

    /**
     * Inflates the panel, binds views and listeners, and fits the artwork to the window. isTablet
     * layouts taller than twice their width get a square of half the window height. Narrow phone
     * layouts get a reduced artwork width. The swipe area follows the chosen artwork size.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bs_content, container, false);
        // Stores the result of ScreenUtils.isPortrait(); the layout branches below and the
        // adapter's vertical flag follow it.
        isTablet = ScreenUtils.isPortrait();
        // Reset so the next refreshTheme applies every themed drawable instead of returning after
        // the shuffle and favorite icons.
        viewInitialized = false;

        notchCover = view.findViewById(R.id.notch_cover);
        viewPager = view.findViewById(R.id.view_pager);
        viewPagerFrame = view.findViewById(R.id.view_pager_frame);
        frameLayout = view.findViewById(R.id.frame_layout);
        scrollView = view.findViewById(R.id.scroll_view);
        lyricLayout = view.findViewById(R.id.constraint_lyric);
        lyricText = view.findViewById(R.id.text_lyric);
        sizeButton = view.findViewById(R.id.button_size);
        elapsedTime = view.findViewById(R.id.elapsed_time);
        totalTime = view.findViewById(R.id.total_time);
        seekBar = view.findViewById(R.id.seek_bar);
        titleText = view.findViewById(R.id.text_title);
        artistText = view.findViewById(R.id.text_artist);
        shuffleButton = view.findViewById(R.id.button_shuffle);
        prevButton = view.findViewById(R.id.button_prev);
        playButton = view.findViewById(R.id.button_play);
        nextButton = view.findViewById(R.id.button_next);
        repeatButton = view.findViewById(R.id.button_repeat);
        bottomLayout = (ConstraintLayout) view.findViewById(R.id.bottom_layout);
        playingFromText = view.findViewById(R.id.text_playing_from);
        orderText = view.findViewById(R.id.text_order);
        lyricToggleButton = view.findViewById(R.id.button_lyric);
        favoriteButton = view.findViewById(R.id.button_favorite);

        // The adapter is created only once per fragment, so a recreated view reattaches the same
        // adapter and its HostCallback.
        if (this.pagerAdapter == null) {
            this.pagerAdapter = new ImagePagerAdapter();
            pagerAdapter.listener = new HostCallback(this);
        }

        // A static adapter setting, shared by all ImagePagerAdapter instances.
        ImagePagerAdapter.vertical = isTablet;
        viewPager.setAdapter(pagerAdapter);
        // Set before the page change listener is added, so this initial jump triggers no playback.
        viewPager.setCurrentItem(PlaybackQueue.getCurrentPosition());
        viewPager.setPageTransformer(false, pageTransformer);
        viewPager.addOnPageChangeListener(pageChangeListener);
        seekBar.setOnSeekBarChangeListener(seekListener);
        shuffleButton.setOnLongClickListener(ResetLongClickListener.INSTANCE);
        view.findViewById(R.id.frame_edit).setOnClickListener(new EditLyricClickListener(this));

        TextView shadowButton = view.findViewById(R.id.button_shadow);
        // Needs lyricText to be found already, otherwise updateShadow does nothing.
        updateShadow(shadowButton);
        view.findViewById(R.id.frame_shadow).setOnClickListener(new ShadowToggleListener(this, shadowButton));

        view.findViewById(R.id.frame_size).setOnClickListener(new PlayerNextClickListener(this));
        shuffleButton.setOnClickListener(ShuffleClickListener.instance);
        prevButton.setOnClickListener(new FavoriteClickListener(this));
        playButton.setOnClickListener(TogglePlayClickListener.INSTANCE);
        nextButton.setOnClickListener(new ContainerNextListener(this));
        repeatButton.setOnClickListener(DefaultClickListener.instance);
        lyricToggleButton.setOnClickListener(new LyricsToggleListener(this));
        favoriteButton.setOnClickListener(FavoriteClickListener2.INSTANCE);
        View playingListButton = view.findViewById(R.id.playing_list);
        playingListButton.setOnClickListener(new NowPlayingClickListener(this));
        playingListButton.setOnLongClickListener(new PlaylistLongClickListener2(this));

        final BSContentLinear root = view.findViewById(R.id.root);
        root.setOnSwipeListener(new PlayerSlideListener(this));
        root.setSeekBar(seekBar);

        lyricText.setTypeface(Typeface.SANS_SERIF);
        // Applies the size index from AppStatePrefs with invert false and writes its label, such
        // as x2, to the size button.
        updateLyricSize(false);
        sizeButton.setBackground(ArtworkLoader.createRoundedDrawableWithStroke(0, 20, 1, -2302756));
        shadowButton.setBackground(ArtworkLoader.createRoundedDrawableWithStroke(0, 20, 1, -2302756));
        view.findViewById(R.id.button_edit_lyric).setBackground(ArtworkLoader.createRoundedDrawableWithStroke(0, 20, 1, -2302756));
        // May run before MainActivity knows the notch height; in that case it posts a runnable 50
        // ms later.
        applyNotchPadding();

        // Same view as root above, used under a second name for the swipe parameter calls.
        final BSContentLinear l = view.findViewById(R.id.root);
        Point p = ScreenUtils.getWindowSize(getActivity(), false);
        int width = p.x;
        int height = p.y;

        // Tall isTablet window, for example 1080 x 2400: the square artwork grows to half the
        // height instead of the width.
        if (isTablet && height > width * 2 && viewPager != null && viewPagerFrame != null) {
            ViewGroup.LayoutParams lp = viewPagerFrame.getLayoutParams();
            // With width 1080 and height 2400, h is 1200 and offset is 60, so the 1200 x 1200
            // frame sits at x = -60 and overhangs both screen edges by 60.
            int h = height / 2;
            float offset = ((float) (h - width)) / 2f;
            lp.height = h;
            lp.width = h;
            viewPagerFrame.setX(-offset);
            viewPagerFrame.setLayoutParams(lp);
            lp = viewPager.getLayoutParams();
            lp.height = h;
            lp.width = h;
            viewPager.setLayoutParams(lp);
            // The overhang in whole pixels; the time labels and lyric pane are inset by the same
            // amount so they stay inside the screen width.
            int paddingOffset = (int) offset;

            if (elapsedTime != null) {
                elapsedTime.setPadding(paddingOffset, 0, 0, 0);
            }

            if (totalTime != null) {
                totalTime.setPadding(0, 0, paddingOffset, 0);
            }

            ScreenUtils.setViewMargins(lyricLayout, paddingOffset, 0, paddingOffset, 0);

            if (titleText != null) {
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
            }

            if (artistText != null) {
                artistText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            }

            // The swipe area matches the enlarged square artwork.
            l.setSwipeParams(isTablet, h);
        } else {
            if (!isTablet) {
                // The default swipe width is half the window width; narrow phones override it
                // below.
                l.setSwipeParams(false, width / 2);
                int navHeight = ScreenUtils.getNavigationBarHeight();
                // Half the navigation bar height is padded on each side of the large controls.
                int navOffset = navHeight / 2;
                View playControl = view.findViewById(R.id.play_control_layout_large);

                if (playControl != null) {
                    playControl.setPadding(navOffset, 0, navOffset, 0);
                }

                if (AppUtils.isPhone()) {
                    int margin = ScreenUtils.dpToPx(5);

                    // At 3 px per dp with a 126 px bar, the threshold is (126 + 900) * 2 = 2052; a
                    // 2000 px width qualifies and gives 2000 - 126 - 900 - 15 = 959 px of artwork.
                    if (width < (navHeight + ScreenUtils.dpToPx(300)) * 2) {
                        int imageDiameter = width - navHeight - ScreenUtils.dpToPx(300) - margin;
                        // -1 is MATCH_PARENT, so the artwork frame gets a fixed width and full
                        // height.
                        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(imageDiameter, -1);

                        if (viewPagerFrame != null) {
                            viewPagerFrame.setLayoutParams(lp);
                        }

                        l.setSwipeParams(false, imageDiameter);
                    }
                }

                // Runs only on this branch; isTablet layouts call it from scheduleLayoutCheck once
                // the buttons are positioned.
                updateLyricMinHeight();
            } else {
                // isTablet but not taller than twice the width: swipes span the full window width.
                l.setSwipeParams(true, width);
            }
        }

        return view;
    }

    /**
     * Sizes the notch cover and pads the lyric pane from the value MainActivity exposes as
     * pendingIndex, used here as the notch height. -1 means the height is not known yet; in that
     * case, or while lyricLayout is missing, a PlayerPrepareRunnable is posted 50 ms later. Does
     * nothing for other host activities.
     */
    public final void applyNotchPadding() {
        if (getActivity() instanceof MainActivity) {
            int notchHeight = ((MainActivity) getActivity()).pendingIndex;

            if (notchHeight != -1 && lyricLayout != null) {
                // The cover is the notch height plus 1 dp.
                ScreenUtils.setViewSize(notchCover, 0, ScreenUtils.dpToPx(1) + notchHeight);

                if (lyricLayout != null) {
                    int smallPadding = ScreenUtils.dpToPx(8);
                    // On isTablet layouts the bottom padding mirrors the notch height; otherwise
                    // it is a fixed 48 dp.
                    int bottomPadding = isTablet ? notchHeight : ScreenUtils.dpToPx(48);
                    lyricLayout.setPadding(smallPadding, notchHeight, smallPadding, bottomPadding);
                }
            } else {
                getHandler().postDelayed(new PlayerPrepareRunnable(this), 50);
            }
        }
    }

    /**
     * True when the current song's dominant artwork color is dark; combined with the app theme to
     * pick light or dark icon variants. updateSongInfo forces it true when the queue is empty.
     */
    public boolean isDarkTheme;

    /**
     * Reloads the shuffle and favorite icons on every call. The seek bar drawable, text colors,
     * transport icons and repeat icon are reloaded only on the first call after a view is created,
     * after a theme-change event sets needsRefresh, or when isDarkTheme differs from the last
     * applied value.
     */
    public final void refreshTheme() {
        Resources resources = MyApp.instance.getResources();
        // Recomputed from the current song's artwork on each call, so it must run after the queue
        // points at the new song.
        isDarkTheme = ArtworkLoader.isDarkColor(ArtworkLoader.getDominantColor(PlaybackQueue.getCurrentSong(), isTablet));
        boolean dark = ThemeUtils.isDarkTheme() || isDarkTheme;
        int shuffleResId;
        int shuffleDescResId;

        if (PlaybackQueue.shuffled) {
            // A dark background selects the _light drawable variants and a light one the _dark
            // variants, here and in the icon choices below.
            shuffleResId = dark ? R.drawable.ic_play_button_shuffle_on_light : R.drawable.ic_play_button_shuffle_on_dark;
            shuffleDescResId = R.string.content_description_button_shuffle_on;
        } else {
            shuffleResId = dark ? R.drawable.ic_play_button_shuffle_off_light : R.drawable.ic_play_button_shuffle_off_dark;
            shuffleDescResId = R.string.content_description_button_shuffle_off;
        }

        if (shuffleButton != null) {
            shuffleButton.setContentDescription(resources.getString(shuffleDescResId));
        }

        ArtworkLoader.setButtonImage(shuffleButton, shuffleResId);
        updateFavoriteButton();

        if (!needsRefresh && lastNightMode == isDarkTheme && viewInitialized) {
            return;
        }

        // Remembers what was applied, so the next call can skip this block when nothing changed.
        lastNightMode = isDarkTheme;
        viewInitialized = true;
        needsRefresh = false;
        Drawable progressDrawable = resources.getDrawable(dark ? R.drawable.bs_content_seekbar_light : R.drawable.bs_content_seekbar_dark, null);

        if (seekBar != null) {
            seekBar.setProgressDrawable(progressDrawable);
        }

        updateTextColors();
        int prevResId;
        int playResId;
        int playDescResId;
        int nextResId;
        int captionResId = dark ? R.drawable.ic_play_closed_caption_light : R.drawable.ic_play_closed_caption_dark;
        prevResId = dark ? R.drawable.ic_play_button_prev_light : R.drawable.ic_play_button_prev_dark;

        // The play icon reflects PlaybackController at this moment; later changes arrive through
        // BUTTON_STATE_CHANGE.
        if (PlaybackController.isPlaying()) {
            playResId = dark ? R.drawable.ic_play_button_pause_light : R.drawable.ic_play_button_pause_dark;
            playDescResId = R.string.content_description_button_pause;
        } else {
            playResId = dark ? R.drawable.ic_play_button_play_light : R.drawable.ic_play_button_play_dark;
            playDescResId = R.string.content_description_button_play;
        }

        if (playButton != null) {
            playButton.setContentDescription(resources.getString(playDescResId));
        }

        nextResId = dark ? R.drawable.ic_play_button_next_light : R.drawable.ic_play_button_next_dark;
        // Views and drawables are paired by index, so each button must stay aligned with its
        // resource.
        ArtworkLoader.setButtonImages(new ImageView[]{
                prevButton,
                playButton,
                nextButton,
                lyricToggleButton
        }, new int[]{
                prevResId,
                playResId,
                nextResId,
                captionResId
        });

        updateRepeatButton();
    }

    /**
     * Asks the player for the next track. Repeat mode 2, drawn with the repeat-none icon, blocks
     * this on the last item: in a 10-song queue at position 9 nothing happens. Otherwise the
     * artwork and lyrics are hidden, and skippingTrack marks the coming page change as caused by
     * playback.
     */
    public void skipNext() {
        // 如果重复模式为不重复，且当前播放的音乐是最后一首，则不进行任何操作（禁止下一首音乐）
        if (PlaybackQueue.repeatMode == 2
                && PlaybackQueue.getCurrentPosition() == PlaybackQueue.getActiveQueue().size() - 1) {
            return;
        }

        skippingTrack = true;
        hideViewPager();
        PlaybackEvent.post("EventsToPlayer.SKIP");
    }

    /**
     * Alpha 0 hides the old artwork and lyrics while the player switches. UPDATE_UI_COLOR fades
     * the pager back to 1, and so does the empty-queue path in updateSongInfo.
     */
    public void hideViewPager() {
        if (viewPager != null) {
            viewPager.setAlpha(0);
        }

        if (lyricText != null) {
            lyricText.setAlpha(0);
        }
    }

    /**
     * Mirror of skipNext for the previous track; in repeat mode 2, position 0 is the lower bound.
     */
    public void rewind() {
        // 不重复模式+当前是第一首音乐（禁用上一首音乐）
        if (PlaybackQueue.repeatMode == 2 && PlaybackQueue.getCurrentPosition() == 0) {
            return;
        }

        skippingTrack = true;
        hideViewPager();
        PlaybackEvent.post("EventsToPlayer.REWIND");
    }

    /**
     * Only for isTablet layouts: stores in bottomOffset how far root's bottom edge lies below
     * bottomLayout's; a root bottom of 2000 and a bottomLayout bottom of 1850 give 150. If
     * bottomLayout is not laid out yet (bottom 0) or the view is gone, it posts RefreshRunnable2
     * 50 ms later. Gaps that are not positive leave the previous value.
     */
    public final void measureBottomOffset() {
        if (!isTablet) {
            return;
        }

        if (bottomLayout != null && bottomLayout.getBottom() != 0 && getView() != null) {
            LinearLayout root = getView().findViewById(R.id.root);
            if (root == null) {
                return;
            }

            int rootBottom = root.getBottom();
            int bottom = bottomLayout.getBottom();

            if (bottom > 0 && rootBottom > bottom) {
                bottomOffset = rootBottom - bottom;
            }
        } else {
            getHandler().postDelayed(new RefreshRunnable2(this), 50);
        }
    }

    /**
     * Shrinks the artwork frame when the screen lacks vertical room for a width-sized square plus
     * title, artist and 168 dp of controls. It needs both text views measured; otherwise it posts
     * PlayerStopRunnable 50 ms later.
     */
    public final void adjustViewPagerPosition() {
        if (titleText == null
                || artistText == null
                || titleText.getHeight() == 0
                || artistText.getHeight() == 0
                || frameLayout == null
                || viewPager == null) {

            getHandler().postDelayed(new PlayerStopRunnable(this), 50);

            return;
        }

        Point size = ScreenUtils.getScreenSize();
        int width = size.x;
        int height = size.y;
        int titleHeight = titleText.getHeight();
        int artistHeight = artistText.getHeight();
        int contentHeight = titleHeight + artistHeight;

        // At 3 px per dp with 200 px of text, the room needed is 704; a 1080 x 1700 screen has
        // only 620, so the frame becomes 996 tall and the gap is (1080 - 996) / 2 = 42.
        if (height - width < contentHeight + ScreenUtils.dpToPx(168)) {
            // 图像过大，调整大小
            int size1 = height - (contentHeight + ScreenUtils.dpToPx(168));
            ScreenUtils.setViewSize(frameLayout, width, size1);
            ScreenUtils.setViewSize(viewPager, width, width);
            int gap = (width - size1) / 2;
            // A negative Y moves the square pager up by half the difference, centering it
            // vertically in the shorter frame.
            viewPager.setY(-gap);
        }
    }

    /**
     * With no current song, the outlined light icon is shown and the content description is left
     * as it was; otherwise song.checked selects the filled or outlined icon.
     */
    public final void updateFavoriteButton() {
        Song song = PlaybackQueue.getCurrentSong();
        boolean dark = ThemeUtils.isDarkTheme() || isDarkTheme;
        int favoriteResId = R.drawable.ic_play_favorite_outlined_light;

        if (song != null) {
            int favoriteDescResId;

            if (song.checked) {
                favoriteResId = dark ? R.drawable.ic_play_favorite_filled_light : R.drawable.ic_play_favorite_filled_dark;
                favoriteDescResId = R.string.content_description_button_favorite_state_on;
            } else {
                favoriteResId = dark ? R.drawable.ic_play_favorite_outlined_light : R.drawable.ic_play_favorite_outlined_dark;
                favoriteDescResId = R.string.content_description_button_favorite_state_off;
            }

            if (favoriteButton != null) {
                favoriteButton.setContentDescription(MyApp.getResourceString(favoriteDescResId));
            }
        }

        ArtworkLoader.setButtonImage(favoriteButton, favoriteResId);
    }

    /**
     * Repeat modes 0, 1 and 2 map to the all, one and none icons; any other value falls back to
     * the none icon and the off description.
     */
    public final void updateRepeatButton() {
        boolean dark = ThemeUtils.isDarkTheme() || isDarkTheme;
        int repeatResId;
        int repeatDescResId;
        switch (PlaybackQueue.repeatMode) {
            case 0:
                repeatResId = dark ? R.drawable.ic_play_button_repeat_all_light : R.drawable.ic_play_button_repeat_all_dark;
                repeatDescResId = R.string.content_description_button_repeat_all;
                break;
            case 1:
                repeatResId = dark ? R.drawable.ic_play_button_repeat_one_light : R.drawable.ic_play_button_repeat_one_dark;
                repeatDescResId = R.string.content_description_button_repeat_one;
                break;
            case 2:
                repeatResId = dark ? R.drawable.ic_play_button_repeat_none_light : R.drawable.ic_play_button_repeat_none_dark;
                repeatDescResId = R.string.content_description_button_repeat_off;
                break;
            default:
                repeatResId = dark ? R.drawable.ic_play_button_repeat_none_light : R.drawable.ic_play_button_repeat_none_dark;
                repeatDescResId = R.string.content_description_button_repeat_off;
                break;
        }

        if (repeatButton != null) {
            repeatButton.setContentDescription(MyApp.getResourceString(repeatDescResId));
        }

        ArtworkLoader.setButtonImage(repeatButton, repeatResId);
    }

    /**
     * Keeps the lyric text at least as tall as the pager minus 90 dp on isTablet layouts or 72 dp
     * otherwise: a 1080 px pager at 3 px per dp gives 1080 - 216 = 864 px. Until the pager is
     * measured, it posts RefreshRunnable 50 ms later instead.
     */
    public final void updateLyricMinHeight() {
        if (lyricText != null && viewPager != null && viewPager.getHeight() != 0) {
            int toolbarHeight = isTablet ? 90 : 72;
            lyricText.setMinHeight(viewPager.getHeight() - ScreenUtils.dpToPx(toolbarHeight));
        } else {
            getHandler().postDelayed(new RefreshRunnable(this), 50);
        }
    }

    /**
     * Runs after onDestroyView and releases what outlives a view: the listeners, the adapter's
     * host callback and EventBus subscription, and the transformer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pageChangeListener = null;
        seekListener = null;

        if (pagerAdapter != null) {
            pagerAdapter.listener = null;
            EventBus.getDefault().unregister(pagerAdapter);
        }

        pagerAdapter = null;
        pageTransformer = null;
    }

    /**
     * Fills the texts and the seek range from PlaybackQueue, fades only the fields whose text
     * changed, and snaps the pager to the current song. It needs both the title and artist views,
     * so it does nothing after onDestroyView.
     */
    public final void updateSongInfo() {
        if (artistText != null && titleText != null) {
            String originalArtistName = artistText.getText().toString();
            String originalSongName = titleText.getText().toString();
            Song song = PlaybackQueue.getCurrentSong();

            if (song != null) {
                if (playingFromText != null) {
                    playingFromText.setText(PlaybackQueue.sourceTitle);
                }

                titleText.setText(song.title);
                artistText.setText(song.artistName);
                // The int addition runs before string concatenation, so index 2 in a 10-song queue
                // shows 3 / 10.
                String pos = PlaybackQueue.indexOfCurrentSong() + 1 + " " + '/' + " "
                        + PlaybackQueue.queueSize();
                if (orderText != null) {
                    orderText.setText(pos);
                }

                if (seekBar != null) {
                    // The bar's range and the total-time label both use song.trackNumber, and
                    // REFRESH_SEEK_BAR positions are set against that range.
                    seekBar.setMax(song.trackNumber);
                }

                if (totalTime != null) {
                    totalTime.setText(AppUtils.formatDuration(song.trackNumber));
                }

                // Compared against the text shown before this call, so AlphaUpdateListener fades
                // only the fields that changed.
                boolean artistNameChanged = !originalArtistName.equals(song.artistName);
                boolean songNameChanged = !originalSongName.equals(song.title);
                ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                animator.setDuration(500);
                animator.addUpdateListener(new AlphaUpdateListener(this, songNameChanged, artistNameChanged));

                // This class only ever sets noMusicShown to true, so after one empty-queue display
                // the reset listener is chosen here from then on.
                if (!noMusicShown) {
                    animator.addListener(new FadeInAnimatorListener(this));
                } else {
                    animator.addListener(new AlphaResetAnimatorListener(this));
                }

                animator.start();

                if (lyricVisible) {
                    loadLyrics();
                }

                if (viewPager != null) {
                    // A factor of 0 makes the jump to the playing page instant; the 0.2 factor is
                    // restored afterwards unless AppUtils reports a rapid click.
                    viewPager.setScrollDurationFactor(0);
                    viewPager.setCurrentItem(PlaybackQueue.getCurrentPosition());

                    if (!AppUtils.isRapidClick()) {
                        viewPager.setScrollDurationFactor(0.2D);
                    }
                }
            } else {
                // Empty queue: forces the dark-artwork flag and shows placeholder text with zeroed
                // times; the pager is made visible again in case a skip had hidden it.
                isDarkTheme = true;
                titleText.setText(getString(R.string.alert_no_music));
                artistText.setText(getString(R.string.alert_no_music_instruction));

                if (orderText != null) {
                    orderText.setText("");
                }

                if (playingFromText != null) {
                    playingFromText.setText("");
                }

                if (seekBar != null) {
                    seekBar.setProgress(0);
                }

                if (totalTime != null) {
                    totalTime.setText("0:00");
                }

                if (elapsedTime != null) {
                    elapsedTime.setText("0:00");
                }

                if (viewPager != null) {
                    viewPager.setAlpha(1.0F);
                }

                noMusicShown = true;
            }
        }
    }

    /**
     * First removes pending handler callbacks, so delayed layout runnables do not run after the
     * view references below are nulled. Then it detaches the pager and listeners. Null checks
     * throughout this class rely on these fields being null from here on.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (handler != null) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }

        handler = null;

        if (artistText != null) {
            artistText.setSelected(false);
        }

        if (titleText != null) {
            titleText.setSelected(false);
        }

        if (viewPager != null) {
            // Detaching the adapter, transformer and listeners lets the kept pagerAdapter be
            // attached to a new pager in the next onCreateView.
            viewPager.setAdapter(null);
            viewPager.setPageTransformer(false, null);
            viewPager.clearOnPageChangeListeners();
            viewPager = null;
        }

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
        }

        seekBar = null;
        viewPagerFrame = null;
        frameLayout = null;
        scrollView = null;
        lyricLayout = null;
        sizeButton = null;
        elapsedTime = null;
        totalTime = null;
        titleText = null;
        artistText = null;

        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(null);
        }

        if (prevButton != null) {
            prevButton.setOnClickListener(null);
        }

        if (playButton != null) {
            playButton.setOnClickListener(null);
        }

        if (nextButton != null) {
            nextButton.setOnClickListener(null);
        }

        if (repeatButton != null) {
            repeatButton.setOnClickListener(null);
        }

        shuffleButton = null;
        prevButton = null;
        playButton = null;
        nextButton = null;
        repeatButton = null;
        bottomLayout = null;
        playingFromText = null;
        orderText = null;
        if (lyricToggleButton != null) {
            lyricToggleButton.setOnClickListener(null);
        }
        if (favoriteButton != null) {
            favoriteButton.setOnClickListener(null);
        }
        lyricToggleButton = null;
        favoriteButton = null;
        notchCover = null;
    }

    /**
     * Each time the panel resumes inside MainActivity, it asks the activity to lock the bottom
     * sheet.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBottomSheetLocked(true);
        }
    }

    /**
     * Registers for UI events, which also delivers the latest sticky UiEvent at once. It then
     * syncs the text before the icons and colors, posts a fade-in, and starts the isTablet layout
     * check with a fresh retry budget.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        updateSongInfo();
        refreshTheme();

        getHandler().post(new FadeInRunnable(this));
        layoutRetries = 0;
        scheduleLayoutCheck();

        if (lyricVisible) {
            if (scrollView != null) {
                scrollView.setVisibility(View.VISIBLE);
            }

            loadLyrics();
        } else {
            if (scrollView != null) {
                scrollView.setVisibility(View.GONE);
            }

            updateTextColors();
        }

        if (seekBar != null) {
            // Starts the bar at the player's current position; REFRESH_SEEK_BAR keeps it moving
            // afterwards.
            seekBar.setProgress(PlaybackController.getPosition());
        }
    }

    /**
     * Only for isTablet layouts: waits until the shuffle button has a nonzero X, then uses that X
     * as the left and right margins of bottomLayout, with 26 dp below it, and runs the lyric and
     * artwork sizing. While not ready, attempts 0 to 5 post PlayerPauseRunnable after 10, 35, 60,
     * 85, 110 and 135 ms.
     */
    public final void scheduleLayoutCheck() {
        if (!isTablet) {
            return;
        }

        if (shuffleButton == null || shuffleButton.getX() == 0 || bottomLayout == null) {
            // After the sixth try no further check is posted.
            if (layoutRetries <= 5) {
                getHandler().postDelayed(new PlayerPauseRunnable(this), 10 + layoutRetries * 25);
            }
            // Counted even when nothing is posted, which is why onStart resets it before a new
            // series of attempts.
            layoutRetries++;
            return;
        }

        int x = (int) shuffleButton.getX();
        int bottom = ScreenUtils.dpToPx(26);
        ScreenUtils.setViewMargins(bottomLayout, x, 0, x, bottom);
        updateLyricMinHeight();
        adjustViewPagerPosition();
    }

    /**
     * Pairs with the registration in onStart, so UI events stop arriving while the panel is
     * stopped; the latest sticky event is replayed on the next onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Dispatches UI events by name on the main thread; because delivery is sticky, the most recent
     * UiEvent is handled again right after each registration.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN,
            sticky = true
    )
    public void onPlaybackStateChanged(UiEvent event) {
        int position;

        switch (event.name) {
            case "EventsToUI.SET_NOTCH_COVER_VISIBILITY":
                View view = notchCover;
                if (view != null) {
                    view.setVisibility(event.enabled ? View.VISIBLE : View.GONE);
                }

                break;
            // Falls through to UPDATE_UI; needsRefresh makes the next refreshTheme reapply all
            // themed resources.
            case "EventsToUI.UPDATE_UI_THEME_CHANGED":
                needsRefresh = true;
            case "EventsToUI.UPDATE_UI":
                updateSongInfo();
                break;
            // The bar gets the reported position plus 3 and is re-enabled, while the elapsed label
            // shows the position itself.
            case "EventsToUI.REFRESH_SEEK_BAR":
                // 设置进度条
                position = event.level;

                if (seekBar != null) {
                    // 设置当前进度
                    seekBar.setProgress(position + 3);
                    seekBar.setEnabled(true);
                }

                // 设置已播放的时的文字说明
                if (elapsedTime != null) {
                    elapsedTime.setText(AppUtils.formatDuration(position));
                }

                // 如果用户没有完成手势指导
                if (AppStatePrefs.getUserGuideState() < 7) {
                    // 如果处于介绍时间
                    float rate = (float) position / seekBar.getMax();
                    // Hint windows cover 0-15%, 42.5-57.5% and 85-100% of the track, all with open
                    // bounds: position 20000 of max 200000 gives 0.1 and counts, while exactly
                    // 0.15 does not. A max of 0 gives a non-finite rate that matches no window.
                    boolean intro = (rate > 0.0F && rate < 0.15F)
                            || (rate > 0.425F && rate < 0.575F) || (rate > 0.85F && rate < 1.0F);

                    // 如果进入接近介绍时间点
                    if (intro && guideScheduled) {
                        break;
                    }

                    // 如果离开介绍时间点
                    guideScheduled = false;

                    // Text is rewritten only when the position enters or leaves a window, not on
                    // every tick.
                    if (guideShown != intro) {
                        guideShown = intro;
                        String label = "";

                        if (intro) {
                            swipeGuideShown = false;
                            int userGuideState = AppStatePrefs.getUserGuideState();
                            int guideResId;

                            // Guide state bits are checked in order. Bit 4 clear picks the
                            // bs_content_guide_tab hint. Bits 4 and 2 set with bit 1 clear pick
                            // the swipe hint, shown in the artist line. Bit 4 set with bit 2 clear
                            // picks the long-tap hint. State 6 therefore selects the swipe hint,
                            // and state 4 the long-tap one.
                            if ((userGuideState & 4) != 4) {
                                guideResId = R.string.bs_content_guide_tab;
                                label = MyApp.getResourceString(guideResId);
                            } else if ((userGuideState & 2) == 2) {
                                if ((userGuideState & 1) != 1) {
                                    guideResId = R.string.bs_content_guide_swipe;
                                    label = MyApp.getResourceString(guideResId);
                                    swipeGuideShown = true;
                                }
                            } else {
                                guideResId = R.string.bs_content_guide_long_tab;
                                label = MyApp.getResourceString(guideResId);
                            }

                            // Turns a null resource string into an empty label.
                            if (label == null) {
                                label = "";
                            }
                        } else {
                            // Leaving a window restores the line the hint replaced: the artist
                            // name if the swipe hint was shown, otherwise the source title.
                            if (swipeGuideShown) {
                                label = PlaybackQueue.getCurrentSong().artistName;
                            } else {
                                label = PlaybackQueue.sourceTitle;
                            }
                        }

                        // The swipe hint goes to the artist line; every other hint goes to the
                        // playing-from line.
                        if (swipeGuideShown) {
                            if (artistText != null) {
                                artistText.setText(label);
                            }
                        } else {
                            if (playingFromText != null) {
                                playingFromText.setText(label);
                            }
                        }
                    }
                } else {
                    // Guide finished (state 7 or more): restores, once, the line a hint may still
                    // be occupying.
                    if (guideShown) {
                        guideShown = false;
                        if (swipeGuideShown) {
                            if (artistText != null) {
                                artistText.setText(PlaybackQueue.getCurrentSong().artistName);
                            }
                        } else {
                            if (playingFromText != null) {
                                playingFromText.setText(PlaybackQueue.sourceTitle);
                            }
                        }
                    }
                }
                break;
            case "EventsToUI.BUTTON_STATE_CHANGE":
                // Only the play icon changes here; its content description is updated by
                // refreshTheme.
                boolean dark = ThemeUtils.isDarkTheme() || isDarkTheme;
                int playImageResId;

                // Any text other than EventsToUI.PLAYING shows the play icon.
                if (event.text.equals("EventsToUI.PLAYING")) {
                    playImageResId = dark ? R.drawable.ic_play_button_pause_light : R.drawable.ic_play_button_pause_dark;
                } else {
                    playImageResId = dark ? R.drawable.ic_play_button_play_light : R.drawable.ic_play_button_play_dark;
                }

                ArtworkLoader.setButtonImage(playButton, playImageResId);
                break;
            case "EventsToUI.UPDATE_UI_COLOR":
                if (viewPager != null) {
                    // Fades the pager back in after hideViewPager, then reapplies colors for the
                    // new song's artwork.
                    viewPager.animate().setDuration(300).alpha(1.0F).setListener(new AlphaAnimatorListener(this)).start();
                }

                refreshTheme();
                break;
            case "EventsToUI.UPDATE_BOTTOM_SHEET_BUTTONS":
                updateRepeatButton();
                updateFavoriteButton();
                break;
            case "EventsToUI.RELOAD_LYRIC":
                if (lyricVisible) {
                    loadLyrics();
                }

                break;
        }
    }

    /**
     * Applies one foreground color to the header texts and, outside isTablet layouts, to the seek
     * thumb. On isTablet layouts the time labels depend only on isDarkTheme or visible lyrics, not
     * on the app theme; elsewhere they use the foreground color.
     */
    public final void updateTextColors() {
        boolean dark = ThemeUtils.isDarkTheme() || isDarkTheme;
        int foregroundColor = dark ? -1 : -15514801;

        if (playingFromText != null) {
            playingFromText.setTextColor(foregroundColor);
        }

        if (titleText != null) {
            titleText.setTextColor(foregroundColor);
        }

        if (artistText != null) {
            artistText.setTextColor(foregroundColor);
        }

        if (orderText != null) {
            orderText.setTextColor(foregroundColor);
        }

        if (!isTablet && seekBar != null) {
            // SRC_IN recolors the thumb with the foreground color while keeping its shape.
            seekBar.getThumb().setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
        }

        int timeColor = isTablet ? isDarkTheme || lyricVisible ? -1 : -15514801 : foregroundColor;

        if (elapsedTime != null) {
            elapsedTime.setTextColor(timeColor);
        }

        if (totalTime != null) {
            totalTime.setTextColor(timeColor);
        }
    }

    /**
     * Lazily creates a main-looper handler, so delayed retries run on the UI thread; after
     * onDestroyView, the next call makes a new handler.
     */
    public final Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }

    /**
     * Fetches the lyrics for the current song and shows them from the top. On isTablet layouts the
     * time labels switch to the same color updateTextColors uses while lyrics are visible.
     */
    public final void loadLyrics() {
        String lyric = LyricsLoader.getLyrics(PlaybackQueue.getCurrentSong());
        if (lyricText != null) {
            lyricText.setText(lyric);
        }

        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }

        if (isTablet) {
            if (elapsedTime != null && totalTime != null) {
                elapsedTime.setTextColor(-1);
                totalTime.setTextColor(-1);
            }
        }
    }

    /**
     * Acts only once the pager is idle: it sets the queue's song to the one at pageIndex, then
     * asks the player through PLAY_VIEW_PAGER. While the pager is still scrolling, it posts
     * PlayerRefreshRunnable 10 ms later.
     */
    public final void playCurrentPage() {
        if (sheetState == ViewPager.SCROLL_STATE_IDLE) {
            PlaybackQueue.setCurrentSong(PlaybackQueue.getSongAt(pageIndex));
            PlaybackEvent.post("EventsToPlayer.PLAY_VIEW_PAGER");
        } else {
            getHandler().postDelayed(new PlayerRefreshRunnable(this), 10);
        }
    }

    /**
     * Gets an index from AppStatePrefs.nextLyricFontSize, passing invert through, sizes the lyrics
     * from lyricTextSizes and labels the size button x1, x2 or x3; index 1 gives 18 and x2.
     */
    public final void updateLyricSize(boolean invert) {
        if (lyricText != null) {
            int sizeId = AppStatePrefs.nextLyricFontSize(invert);
            float size = ScreenUtils.getSmallTextSize(lyricTextSizes[sizeId]);
            lyricText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            String length = "x" + (sizeId + 1);

            if (sizeButton != null) {
                sizeButton.setText(length);
            }
        }
    }

    /**
     * Needs both the button and the lyric text. When enabled, the shadow has radius 3 and a 1.5 px
     * offset and the button is bold; when disabled, radius 0 removes the shadow layer and the
     * button is regular.
     */
    public final void updateShadow(TextView button) {
        if (button != null && lyricText != null) {
            if (shadowEnabled) {
                lyricText.setShadowLayer(3, 1.5F, 1.5F, -15132391);
                button.setTextColor(-1);
                button.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                lyricText.setShadowLayer(0, 0, 0, -15132391);
                button.setTextColor(-2302756);
                button.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    public static class ParallaxPageTransformer implements ViewPager.PageTransformer {
        public final float offset;

        /**
         * Stores 1 minus the given value; the pager's instance is built with 0, so it holds 1.0.
         */
        public ParallaxPageTransformer(float offset) {
            this.offset = 1.0F - offset;
        }

        @Override
        public void transformPage(@NonNull View page, float position) {
        }
    }
}
