/*
 * Drives a bottom-sheet mini player that shows the current PlaybackQueue song's artwork, title,
 * artist and progress, with prev/play/next buttons wired to listener objects. Between onStart and
 * onStop it receives UiEvents from EventBus on the main thread and routes them to
 * refreshNowPlaying, seek-bar updates, a theme refresh or adding the child content fragment.
 * refreshNowPlaying fills the views and derives a background color from the song's dominant color
 * (black in dark theme), either animating toward it through a ValueAnimator or applying it at once
 * when colorChangePending is set. updateMiniPlayerTheme then picks light or dark icon, text and
 * progress resources from lightBackground. A single child fragment under the "ContentFragment" tag
 * can be swapped between BottomSheetContent and LyricFragment.
 */
package com.peldero.frannyplayer.fragments.bottomsheet;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;

import app.player.listeners.FragmentAnimatorListener;
import app.player.listeners.BackgroundColorUpdater;
import app.player.listeners.ApplyDisplayRunnable;
import app.player.listeners.VoiceSearchLongClickListener;
import app.player.listeners.BottomSheetContent;
import app.player.listeners.BottomSheetCloseListener;
import app.player.listeners.UpdateRunnable;
import app.player.listeners.RewindClickListener;
import app.player.listeners.SkipClickListener;
import app.player.listeners.LyricFragment;
import app.player.listeners.PlaybackToggleListener;
import app.player.listeners.FragmentRunnable;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;
import app.playback.ServiceBindingFragment;
import app.artwork.ScreenUtils;
import app.artwork.ArtworkLoader;
import app.artwork.ThemeUtils;
import app.artwork.ItemViewHelper;
import app.audio.library.Song;
import app.event.UiEvent;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bottom-sheet host that shows the mini player (artwork, title, artist, progress, prev/play/next)
 * and the content fragment stacked under the "ContentFragment" tag. Views are nulled in onDestroyView, so
 * every later access is null-checked.
 */
public class BSContainerFragment  extends ServiceBindingFragment {
    public LinearLayout rootLayout;
    public ContentLoadingProgressBar loadingBar;
    public FrameLayout cardView;
    public ImageView imageView;
    public TextView titleText, artistText;
    public View miniPlayControlLayout;
    public ImageButton prevButton, playButton, nextButton;

    public Handler handler;
    public BottomSheetContent contentFragment;

    /**
     * Starting background and the start color for the first animateColorChange; refreshNowPlaying
     * also applies this value when there is no current song.
     */
    public int currentBackgroundColor = 0xFFCE98CE;
    /**
     * scaleAnimationEnabled is true in portrait and selects scale rather than fade transitions,
     * seek-bar padding and spacer tinting; contentSwapped is true while LyricFragment holds the
     * container; voiceGuideShown records whether artistText shows the voice-search hint instead of
     * the artist.
     */
    public boolean scaleAnimationEnabled, miniPlayerShown, contentSwapped = false, voiceGuideShown = false;

    /**
     * colorChangePending makes the next refreshNowPlaying apply the color directly and is cleared
     * there; themeChanged forces updateMiniPlayerTheme past its early return.
     */
    public boolean colorChangePending = false, themeChanged = false;
    /**
     * lightBackground as of the last full updateMiniPlayerTheme pass, compared against it to skip
     * redundant work.
     */
    public boolean lastLightTheme;
    /**
     * Static, so shared by every instance; holds the isDarkColor result for the dominant color and
     * is forced true when no song exists. Combined with dark theme to choose the "light" resource
     * variants.
     */
    public static boolean lightBackground;
    public static boolean contentFragmentAdded;

    /**
     * Full mini-player height in pixels; updateSlideProgress scales it, e.g. d = 0.25 gives 75% of
     * it.
     */
    public int miniPlayHeight = ScreenUtils.dpToPx(59.0f);

    public boolean colorAnimationFlag;
    /**
     * Posted with a 10 ms delay on each UPDATE_UI event and removed again in onDestroyView.
     */
    public Runnable uiUpdateRunnable = new UpdateRunnable(this);

    /**
     * Created lazily because onDestroy sets handler to null; later posts get a fresh one.
     */
    public final Handler getHandler() {
        if (handler == null)
            handler = new Handler();

        return handler;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.bs_container, container, false);

        if (getActivity() != null) {
            Window window = getActivity().getWindow();
            if (window != null) {
                // ADJUST_NOTHING keeps the window from resizing when the soft keyboard opens.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
        }

        scaleAnimationEnabled = ScreenUtils.isPortrait();
        miniPlayerShown = false;

        rootLayout = view.findViewById(R.id.root);
        miniPlayControlLayout = view.findViewById(R.id.mini_play_control_layout);

        loadingBar = view.findViewById(R.id.loading_bar);

        cardView = view.findViewById(R.id.card_view);
        imageView = view.findViewById(R.id.image_view);

        titleText = view.findViewById(R.id.text_title);
        artistText = view.findViewById(R.id.text_artist);
        // Above normal font scale, both texts get ScreenUtils pixel sizes built from 16 and 13
        // instead of the layout sizes.
        if (ScreenUtils.getFontScale() > 1.0) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getLargeTextSize(16));
            artistText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getLargeTextSize(13));
        }

        prevButton = view.findViewById(R.id.button_prev);
        playButton = view.findViewById(R.id.button_play);
        nextButton = view.findViewById(R.id.button_next);

        if (scaleAnimationEnabled) { /* increases seek bar length on both sides */
            final int padding = -ScreenUtils.dpToPx(3.0f);
            loadingBar.setPadding(padding, 0, padding, 0);
        }

        miniPlayControlLayout.setOnClickListener(new BottomSheetCloseListener(this));
        // Stays invisible until the first full updateMiniPlayerTheme pass makes it visible.
        miniPlayControlLayout.setVisibility(View.INVISIBLE);

        miniPlayControlLayout.setOnLongClickListener(new VoiceSearchLongClickListener(this));

        // A TextView with marquee ellipsizing only scrolls while selected; setTextViewsSelected
        // toggles this later.
        titleText.setSelected(true);
        artistText.setSelected(true);

        prevButton.setOnClickListener(new RewindClickListener(this));
        // One shared listener instance rather than one bound to this fragment like the prev and
        // next listeners.
        playButton.setOnClickListener(PlaybackToggleListener.INSTANCE);
        nextButton.setOnClickListener(new SkipClickListener(this));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this getHandler builds a fresh Handler on demand; by Android lifecycle order
        // onStop has already unregistered from EventBus.
        uiUpdateRunnable = null;
        handler = null;
        contentFragment = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register in onStart, so events arrive only while the fragment is started.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);

        // Skipped while the main activity is still loading, so nothing here runs until the next
        // onStart.
        if (!MainActivity.loading) {
            // Makes refreshNowPlaying apply the color at once instead of animating, and that call
            // clears the flag again.
            colorChangePending = true;
            refreshNowPlaying();

            // Recomputed here so lightBackground is current before updateMiniPlayerTheme reads it.
            final int color = ArtworkLoader.getDominantColor(PlaybackQueue.getCurrentSong(), scaleAnimationEnabled);
            lightBackground = ArtworkLoader.isDarkColor(color);

            final int currentColor = ThemeUtils.isDarkTheme() ? Color.BLACK : color;
            applyBackgroundColor(currentColor);
            updateMiniPlayerTheme();

            // Stored so the next animateColorChange starts its animation from this color.
            currentBackgroundColor = currentColor;

            if (loadingBar != null)
                loadingBar.setProgress(PlaybackController.getPosition());

            getHandler().postDelayed(new ApplyDisplayRunnable(this), 100);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override public void onDestroyView(){
        super.onDestroyView();

        if (titleText != null)
            titleText.setSelected(false);

        if (artistText != null)
            artistText.setSelected(false);

        if (rootLayout != null) {
            // The runnable is removed both from the view's queue and from the view's Handler.
            rootLayout.removeCallbacks(uiUpdateRunnable);
            final Handler uiHandler = rootLayout.getHandler();
            if (uiHandler != null) {
                uiHandler.removeCallbacks(uiUpdateRunnable);
            }
            rootLayout.setClickable(false);
            rootLayout.setFocusable(false);
        }

        // Clears everything queued on the fragment Handler, including retries from
        // applyNavigationBarSpacer and waitForContentReady.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        rootLayout = null;
        loadingBar = null;
        cardView = null;
        imageView = null;

        titleText = null;
        artistText = null;

        if (miniPlayControlLayout != null) miniPlayControlLayout.setOnClickListener(null);
        if (prevButton != null) prevButton.setOnClickListener(null);
        if (playButton != null) playButton.setOnClickListener(null);
        if (nextButton != null) nextButton.setOnClickListener(null);

        miniPlayControlLayout = null;
        prevButton = null;
        playButton = null;
        nextButton = null;
    }

    /**
     * Sticky delivery replays the last sticky event on register; only BUTTON_STATE_CHANGE removes
     * its event afterwards, so it is not replayed on the next onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPlaybackStateChanged(UiEvent event) {
        switch (event.name) {
            case "EventsToUI.BUTTON_STATE_CHANGE":
                // Same light rule as updateMiniPlayerTheme: a light background or dark theme
                // selects the "light" icons.
                boolean lightTheme = lightBackground || ThemeUtils.isDarkTheme();
                int resId;
                // Any text other than PLAYING shows the play icon.
                if (event.text.equals("EventsToUI.PLAYING"))
                    resId = lightTheme ? R.drawable.ic_play_mini_button_pause_light : R.drawable.ic_play_mini_button_pause_dark;
                else
                    resId = lightTheme ? R.drawable.ic_play_mini_button_play_light : R.drawable.ic_play_mini_button_play_dark;
                ArtworkLoader.setButtonImage(playButton, resId);
                EventBus.getDefault().removeStickyEvent(event);
                break;
            case "EventsToUI.UPDATE_UI": {
                // Removing before posting collapses a burst of UPDATE_UI events within 10 ms into
                // one run.
                getHandler().removeCallbacks(uiUpdateRunnable);
                getHandler().postDelayed(uiUpdateRunnable, 10);
                break;
            }
            // themeChanged lets the next updateMiniPlayerTheme redo icons and colors even when
            // lightBackground is unchanged.
            case "EventsToUI.UPDATE_UI_THEME_CHANGED": themeChanged = true; refreshNowPlaying(); break;
            case "EventsToUI.ADD_BOTTOM_SHEET_CONTENT": addContentFragment(); break;
            // The next refreshNowPlaying applies the color directly instead of animating.
            case "EventsToUI.CEASE_COLOR_ANIMATION": colorChangePending = true; break;
            case "EventsToUI.REFRESH_SEEK_BAR":
                final int progress = event.level;
                if (loadingBar == null)
                    return;

                loadingBar.setProgress(progress);
                loadingBar.setEnabled(true);

                // The hint alternates with the artist name only when the help-text index is 0.
                // Example: max 200000, progress 40000 gives 0.2, inside 0.15–0.3, so the hint
                // shows; at 0.35 the artist returns. The bounds are exclusive, so exactly 0.3
                // counts as outside.
                if (ItemViewHelper.getHelpTextIndex() == 0) {
                    final float percent = progress / (float) loadingBar.getMax();
                    boolean showGuide = (percent > 0.15f && percent < 0.3f) || (percent > 0.5f && percent < 0.65f) || (percent > 0.8f && percent < 0.95f);
                    // Text is written only when the show state flips, not on every progress tick.
                    if (voiceGuideShown != showGuide) {
                        voiceGuideShown = showGuide;

                        final String text = showGuide ?
                                getString(R.string.voice_search_guide_text) :
                                PlaybackQueue.getCurrentSong().artistName;

                        if (artistText != null)
                            artistText.setText(text);
                    }
                }
                else if (voiceGuideShown) {
                    // Help index is no longer 0 while the hint is up, so the flag is cleared and
                    // the artist name restored.
                    voiceGuideShown = !voiceGuideShown;
                    if (artistText != null)
                        artistText.setText(PlaybackQueue.getCurrentSong().artistName);
                }
                break;
        }
    }

    public void addContentFragment() {
        // With the tag lookup below, this keeps at most one content fragment in the container.
        if (getActivity() == null || contentFragment != null)
            return;

        final FragmentManager ft = getChildFragmentManager();
        if (ft.findFragmentByTag("ContentFragment") == null) {
            // Static flag set before the commit; the code here never resets it.
            contentFragmentAdded = true;
            contentFragment = new BottomSheetContent();
            FragmentTransaction transaction = ft.beginTransaction();
            transaction.add(R.id.container, contentFragment, "ContentFragment");
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, instead of throwing.
            transaction.commitAllowingStateLoss();
        }
    }

    public void swapContentFragment() {
        FragmentManager ft = getChildFragmentManager();
        Fragment f = ft.findFragmentByTag("ContentFragment");
        FragmentTransaction transaction;
        // Toggles the container: BottomSheetContent becomes LyricFragment and back; with any other
        // fragment or none, nothing happens.
        if (f instanceof BottomSheetContent) {
            final int open = this.scaleAnimationEnabled ? R.anim.popup_scale_up : R.anim.fade_in;
            transaction = ft.beginTransaction();
            // Only an enter animation is given, scale-up in portrait and fade-in otherwise.
            transaction.setCustomAnimations(open, 0, 0, 0);
            transaction.replace(R.id.container, new LyricFragment(), "ContentFragment");
            transaction.commit();

            // Cleared because the content fragment is being replaced; addContentFragment still
            // adds nothing since the tag stays taken by the lyric fragment.
            contentFragment = null;
            contentSwapped = true;
        }
        else if (f instanceof LyricFragment) {
            // Going back, portrait scales the lyric fragment down on exit while other orientations
            // fade the new content in.
            final int enter = this.scaleAnimationEnabled ? 0 : R.anim.fade_in;
            final int exit = this.scaleAnimationEnabled ? R.anim.popup_scale_down : 0;
            contentFragment = new BottomSheetContent();
            transaction = ft.beginTransaction();
            transaction.setCustomAnimations(enter, exit, 0, 0);
            transaction.replace(R.id.container, contentFragment, "ContentFragment");
            transaction.commit();

            contentSwapped = false;
        }
    }

    public void updateSlideProgress(float d) {
        // Progress outside 0..1 is ignored.
        if (d > 1 || d < 0)
            return;

        // Only resizes while BottomSheetContent.noMusicShown is true.
        if (!BottomSheetContent.noMusicShown)
            return;

        if (miniPlayControlLayout != null) {
            // Alpha fades three times faster than the slide: d = 0.2 gives 0.4, and d of one third
            // or more gives 0.
            miniPlayControlLayout.setAlpha(1 < 3 * d ? 0 : 1 - 3 * d);
            ViewGroup.LayoutParams layoutParams = miniPlayControlLayout.getLayoutParams();
            layoutParams.height = (int)(miniPlayHeight * (1 - d));
            miniPlayControlLayout.setLayoutParams(layoutParams);
        }
    }

    public final void onBottomSheetShown() {
        addContentFragment();

        // With noMusicShown false, a FragmentRunnable runs on the root view after 100 ms;
        // otherwise the activity expands the sheet directly.
        if (!BottomSheetContent.noMusicShown) {
            if (rootLayout != null)
                rootLayout.postDelayed(new FragmentRunnable(this), 100);
        }
        else {
            MainActivity activity = (MainActivity)getActivity();
            if (activity != null)
                activity.expandBottomSheet();
        }
    }

    public void waitForContentReady() {
        // Polls every 300 ms until noMusicShown is true, then collapses the mini player fully
        // (alpha 0, height 0).
        if (BottomSheetContent.noMusicShown)
            updateSlideProgress(1);
        else
            getHandler().postDelayed(this::waitForContentReady, 300);
    }

    public final void applyNavigationBarSpacer(final int navigationBarHeight) {
        // Retries every 50 ms until getView() is non-null.
        if (getView() == null)
            getHandler().postDelayed(() -> applyNavigationBarSpacer(navigationBarHeight), 50);
        else {
            // Sets the spacer height, then reruns the theme update because the spacer tint is
            // applied there.
            final View view = getView().findViewById(R.id.spacer_navigation_bar);
            ScreenUtils.setViewSize(view, ViewGroup.LayoutParams.MATCH_PARENT, navigationBarHeight);
            updateMiniPlayerTheme();
        }
    }

    public final void updateMiniPlayerTheme() {
        boolean light = lightBackground || ThemeUtils.isDarkTheme();

        // On Android 11 and later in portrait, sets the status-bar icon style and tints the spacer
        // with a low-alpha white or black; this part runs on every call, before the early return.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && scaleAnimationEnabled) {
            ScreenUtils.setLightStatusBar(getActivity(), light);

            final int navigationBarColor = light ? 0x10FFFFFF : 0x10000000;

            if (getView() != null) {
                final View spacerView = getView().findViewById(R.id.spacer_navigation_bar);
                spacerView.setBackgroundColor(navigationBarColor);
            }
        }

        Resources resources = MyApp.instance.getResources();

        // Icon, text and drawable work is skipped when no theme change is flagged, lightBackground
        // matches the last pass and the player is already visible.
        if (!themeChanged && lastLightTheme == lightBackground && miniPlayerShown)
            return;

        // The first full pass reveals the controls hidden in onCreateView.
        if (!miniPlayerShown && miniPlayControlLayout != null) {
            miniPlayControlLayout.setVisibility(View.VISIBLE);
        }

        miniPlayerShown = true;
        themeChanged = false;
        lastLightTheme = lightBackground;

        String title = PlaybackQueue.allListTitle;

        int resId1, resId2, resId3;
        int resourceId;
        // The play button's icon and content description follow the controller's current playing
        // state.
        if (PlaybackController.isPlaying()) {
            resId1 = light ? R.drawable.ic_play_mini_button_pause_light : R.drawable.ic_play_mini_button_pause_dark;
            resourceId = R.string.content_description_button_pause;
        }
        else {
            resId1 = light ? R.drawable.ic_play_mini_button_play_light : R.drawable.ic_play_mini_button_play_dark;
            resourceId = R.string.content_description_button_play;
        }

        if (playButton != null)
            playButton.setContentDescription(resources.getString(resourceId));

        resId2 = light ? R.drawable.ic_play_mini_button_prev_light : R.drawable.ic_play_mini_button_prev_dark;
        resId3 = light ? R.drawable.ic_play_mini_button_next_light : R.drawable.ic_play_mini_button_next_dark;

        // Arrays are paired by index: play, prev, next with their resources.
        ArtworkLoader.setButtonImages(new ImageView[] { playButton, prevButton, nextButton }, new int[] { resId1, resId2, resId3 });

        final int textColor = light ? ContextCompat.getColor(MyApp.instance, R.color.textColor) : ContextCompat.getColor(MyApp.instance, R.color.textColorDark);
        final int subTextColor = light ? ContextCompat.getColor(MyApp.instance, R.color.subTextColor) : ContextCompat.getColor(MyApp.instance,R.color.subTextColorDark);

        if (titleText != null)
            titleText.setTextColor(textColor);
        if (artistText != null)
            artistText.setTextColor(subTextColor);

        int drawableId = light ? R.drawable.bs_container_progress_light : R.drawable.bs_container_progress_dark;
        // The progress drawable is replaced so the bar matches the light or dark variant.
        Drawable loadingScaleDrawable = resources.getDrawable(drawableId, null);
        if (loadingBar != null)
            loadingBar.setProgressDrawable(loadingScaleDrawable);
    }

    public void setTextViewsSelected(boolean selected) {
        if (titleText != null && artistText != null) {
            // Deselecting always applies; selecting is skipped when the title is already selected.
            // Nothing happens unless both views exist.
            if (!selected || !titleText.isSelected()) {
                titleText.setSelected(selected);
                artistText.setSelected(selected);
            }
        }
    }

    /**
     * Covers artwork card, texts and progress bar but not the buttons; refreshNowPlaying sets 0
     * before an animated song change.
     */
    public final void setContentAlpha(float f) {
        if (cardView != null) cardView.setAlpha(f);
        if (titleText != null) titleText.setAlpha(f);
        if (artistText != null) artistText.setAlpha(f);
        if (loadingBar != null) loadingBar.setAlpha(f);
    }

    public void setContentSelected(boolean selected) {
        // Forwards selection to the content fragment's own text views when they exist.
        if (contentFragment != null) {
            if (contentFragment.titleText != null) {
                Log.d("BSDebug", "content Title selected =" + selected);
                contentFragment.titleText.setSelected(selected);
            }
            if (contentFragment.artistText != null) {
                Log.d("BSDebug", "content Artist selected =" + selected);
                contentFragment.artistText.setSelected(selected);
            }
        }
    }

    public final void animateColorChange(boolean animate) {
        final int fromColor = currentBackgroundColor;
        // currentBackgroundColor is updated before the animation runs, so a call arriving
        // mid-animation starts from the new target.
        final int color = ArtworkLoader.getDominantColor(PlaybackQueue.getCurrentSong(), scaleAnimationEnabled);
        lightBackground = ArtworkLoader.isDarkColor(color);
        final int toColor = ThemeUtils.isDarkTheme() ? Color.BLACK : color;
        currentBackgroundColor = toColor;

        // The navigation-bar icon style is only changed while the sheet is expanded.
        if (MainActivity.bottomSheetExpanded)
            ScreenUtils.setLightNavigationBar(getActivity(), lightBackground);

        // With the lyric view showing on an expanded sheet, the animation is skipped: theme, alpha
        // and color are applied at once.
        if (contentSwapped && MainActivity.bottomSheetExpanded) {
            updateMiniPlayerTheme();
            setContentAlpha(1);
            applyBackgroundColor(toColor);
            return;
        }

        // Reset before each animation; a 350 ms 0-to-1 animator then hands progress to
        // BackgroundColorUpdater with both colors, and FragmentAnimatorListener gets the target
        // color.
        colorAnimationFlag = false;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new BackgroundColorUpdater(this, animate, fromColor, toColor));
        animator.addListener(new FragmentAnimatorListener(this, toColor));
        animator.setDuration(350);
        animator.start();
    }

    public final void applyBackgroundColor(int color) {
        if (rootLayout != null)
            rootLayout.setBackgroundColor(color);

        final MainActivity activity = (MainActivity)getActivity();
        if (activity == null) return;

        if (MainActivity.bottomSheetExpanded) {
            // The flag comes from the current song's dominant color rather than from the color
            // argument, so a black dark-theme background still gets the song-based style.
            ScreenUtils.setLightNavigationBar(activity, ArtworkLoader.isDarkColor(ArtworkLoader.getDominantColor(PlaybackQueue.getCurrentSong(), scaleAnimationEnabled)));
        }
    }

    public final void refreshNowPlaying() {
        final Song song = PlaybackQueue.getCurrentSong();
        if (song != null) {
            // queueChanged is true when either the shown title or artist differs from the song,
            // e.g. same title with a new artist.
            boolean queueChanged = titleText != null && !titleText.getText().toString().equals(song.title);

            if (artistText != null && !artistText.getText().toString().equals(song.artistName))
                queueChanged = true;

            ArtworkLoader.showThumbnail(song, imageView);

            if (titleText != null)
                titleText.setText(song.title);

            if (artistText != null)
                artistText.setText(song.artistName);

            if (loadingBar != null)
                loadingBar.setMax(song.trackNumber);

            // Normal path: a changed song hides the content and animates with animate true, an
            // unchanged one animates with animate false.
            if (!colorChangePending) {
                if (queueChanged)
                    setContentAlpha(0);

                animateColorChange(queueChanged);
            }
            else {
                // Consumes the pending flag: sets the color without animating and posts
                // UPDATE_UI_COLOR.
                colorChangePending = false;

                int color = ThemeUtils.isDarkTheme() ? Color.BLACK : ArtworkLoader.getDominantColor(song, scaleAnimationEnabled);
                applyBackgroundColor(color);
                UiEvent.post("EventsToUI.UPDATE_UI_COLOR");
            }
        }
        else {
            // No song: placeholder artwork and no-music texts, with alpha restored to 1 in case an
            // earlier change left it at 0.
            if(imageView != null) {
                imageView.setImageBitmap(ArtworkLoader.loadPlaceholder("small_placeholder"));
                imageView.setAlpha(1f);
            }

            if(titleText != null) {
                titleText.setAlpha(1f);
                titleText.setText(getString(R.string.alert_no_music));
            }

            if(artistText != null) {
                artistText.setAlpha(1f);
                artistText.setText(getString(R.string.alert_no_music_instruction));
            }

            if(loadingBar != null)
                loadingBar.setAlpha(1f);

            // Forced true so the no-music state always uses the "light" resource variants.
            lightBackground = true;

            applyBackgroundColor(0xFFCE98CE);

            updateMiniPlayerTheme();
        }

        // Reset so the next seek-bar event reevaluates the hint against the freshly written artist
        // text.
        voiceGuideShown = false;
    }
}
