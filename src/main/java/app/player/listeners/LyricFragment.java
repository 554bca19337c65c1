/*
 * Shows the lyric and playback-control panel. onCreateView inflates the layout, caches its views
 * in public fields and wires click, swipe and seek listeners, then sizes parts for one of two
 * layouts chosen by isTabletLayout. Work that depends on measured views or a known inset (notch
 * padding, bottom row alignment, lyric minimum height) retries on a lazily made main-thread
 * Handler until it can finish. While started, the fragment receives sticky UiEvents and updates
 * buttons, seek bar and lyric, with refreshes coalesced through scheduleUpdate. The listener
 * classes read its fields directly.
 */
package app.player.listeners;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.artwork.ArtworkLoader;
import app.artwork.AppStatePrefs;
import app.artwork.AppUtils;
import app.artwork.LyricsLoader;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.audio.library.Song;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.playback.PlaybackQueue;

import androidx.fragment.app.Fragment;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.views.BSLyricFrame;
import com.peldero.frannyplayer.views.MyScrollView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Views are null before onCreateView and after onDestroyView(), so every handler and runnable must
 * null-check them.
 */
public class LyricFragment extends Fragment {
  public static final int DEFAULT_FLAG = 0;

  /**
   * Lyric font sizes indexed by AppStatePrefs.nextLyricFontSize; index 0 means size 16 and the
   * label "x1".
   */
  public final int[] textSizes = {16, 18, 20};

  /**
   * Cleared to null on a theme-change event just before an update is scheduled.
   */
  public Song currentSong;
  
  /**
   * Set once in onCreateView from ScreenUtils.isPortrait(); it picks between the bottom_layout
   * branch and the lyric_frame width sizing branch.
   */
  public boolean isTabletLayout;

  public int backgroundColor = -3237682;

  /**
   * LyricFadeUpdateListener fades the title only while this is true; artistVisible does the same
   * for the artist line.
   */
  public boolean titleVisible;

  public boolean artistVisible;

  /**
   * When true, like a dark theme, this selects the light icon variants; for the shuffle button it
   * is the only thing that does.
   */
  public boolean lightIcons;

  /**
   * Counts alignBottomLayout attempts made before the shuffle button has a position.
   */
  public int scrollRetryCount = 0;

  public AppCompatImageView imageView;

  public View overlapView;

  public View rootView;

  public TextView elapsedTime;

  public TextView totalTime;

  public TextView titleText;

  public TextView artistText;

  public TextView lyricText;

  public MyScrollView scrollView;

  public ImageButton repeatButton;

  public ImageButton shuffleButton;

  public ImageButton lyricButton;

  public ImageButton prevButton;

  public ImageButton playButton;

  public ImageButton nextButton;

  public ImageButton favoriteButton;

  public TextView editLyricButton;

  public TextView sizeButton;

  public SeekBar seekBar;

  public View notchCover;

  public LinearLayout bottomLayout;

  public TextView playingFromText;

  public TextView orderText;

  /**
   * Created by getMainHandler and nulled in onDestroy; every delayed retry and update is posted on
   * it.
   */
  public Handler handler;

  public String currentLyric = "";

  /**
   * Holds the flag passed to the latest scheduleUpdate call.
   */
  public boolean pendingScrollReset;

  /**
   * One shared instance, so scheduleUpdate can remove a still-pending post before adding a new
   * one.
   */
  public final Runnable updateRunnable = new UpdateNowPlayingTask(this);

  public final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekView, int progress, boolean user) {
      // Only user changes are forwarded; a programmatic setProgress reports false here, so
      // REFRESH_SEEK_BAR does not echo a seek back to the player.
      if (user) {
        TextView timeText = LyricFragment.this.elapsedTime;
        if (timeText != null) {
          timeText.setText(AppUtils.formatDuration(progress));
        }
        // Every progress step during a drag posts its own seek event.
        EventBus.getDefault().post(new PlaybackEvent("EventsToPlayer.MEDIA_PLAYER_SEEK_TO", progress));
      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar p1) {}

    @Override
    public void onStopTrackingTouch(SeekBar p1) {}
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layoutView = inflater.inflate(R.layout.bs_lyric, container, false);
    isTabletLayout = ScreenUtils.isPortrait();
    rootView = layoutView.findViewById(R.id.root);
    notchCover = layoutView.findViewById(R.id.notch_cover);
    titleText = layoutView.findViewById(R.id.text_title);
    artistText = layoutView.findViewById(R.id.text_artist);
    lyricText = layoutView.findViewById(R.id.text_lyric);
    scrollView = layoutView.findViewById(R.id.scroll_view);
    imageView = layoutView.findViewById(R.id.image_view);
    overlapView = layoutView.findViewById(R.id.overlap_view);
    editLyricButton = layoutView.findViewById(R.id.button_edit_lyric);
    sizeButton = layoutView.findViewById(R.id.button_size);
    elapsedTime = layoutView.findViewById(R.id.elapsed_time);
    totalTime = layoutView.findViewById(R.id.total_time);
    seekBar = layoutView.findViewById(R.id.seek_bar);
    lyricButton = layoutView.findViewById(R.id.button_lyric);
    prevButton = layoutView.findViewById(R.id.button_prev);
    playButton = layoutView.findViewById(R.id.button_play);
    nextButton = layoutView.findViewById(R.id.button_next);
    favoriteButton = layoutView.findViewById(R.id.button_favorite);
    playingFromText = layoutView.findViewById(R.id.text_playing_from);
    orderText = layoutView.findViewById(R.id.text_order);
    shuffleButton = layoutView.findViewById(R.id.button_shuffle);
    repeatButton = layoutView.findViewById(R.id.button_repeat);
    seekBar.setOnSeekBarChangeListener(seekListener);
    shuffleButton.setOnLongClickListener(NoOpLongClickListener.INSTANCE);
    layoutView.findViewById(R.id.root_frame).setOnClickListener(NoOpClickListener2.INSTANCE);
    lyricButton.setOnClickListener(new BottomSheetClickListener(this));
    prevButton.setOnClickListener(RewindClickListener2.INSTANCE);
    playButton.setOnClickListener(TogglePlaybackClickListener.INSTANCE);
    nextButton.setOnClickListener(SkipClickListener2.INSTANCE);
    favoriteButton.setOnClickListener(FavoriteToggleListener.instance);
    shuffleButton.setOnClickListener(new ClearQueueClickListener(this));
    repeatButton.setOnClickListener(ShuffleClickListener2.INSTANCE);
    lyricButton.setImageResource(R.drawable.ic_common_close);

    layoutView.findViewById(R.id.frame_edit)
          .setOnClickListener(new EditLyricButtonListener(this));
    layoutView.findViewById(R.id.frame_size)
          .setOnClickListener(new ExpandClickListener(this));
    View playingList = layoutView.findViewById(R.id.playing_list);
    playingList.setOnClickListener(new PlayingListClickListener(this));
    playingList.setOnLongClickListener(new PlaylistLongClickListener(this));

    lyricText.setTypeface(Typeface.SANS_SERIF);
    // Runs after lyricText and sizeButton are looked up, because it writes to both and does
    // nothing without lyricText.
    updateTextSize(false);

    BSLyricFrame frame = layoutView.findViewById(R.id.root_frame);
    boolean fromBottom = isTabletLayout;
    SeekBar progress = seekBar;
    frame.swipeFromBottom = fromBottom;
    // The weak reference lets the seek bar be collected even though the frame outlives
    // onDestroyView().
    frame.anchorRef = new WeakReference<>(progress);
    // The edge tolerance depends on the swipe direction chosen above: minSwipe/6 for the bottom
    // case (120 gives 20), otherwise the full minSwipe.
    if (fromBottom) {
      frame.edgeTolerance = frame.minSwipe / 6;
    } else {
      frame.edgeTolerance = frame.minSwipe;
    }

    frame.setOnSwipeListener(new LyricFrameListener(this));
    frame.setOnClickListener(NoOpClickListener.instance);
    if (isTabletLayout) {
      // bottom_layout is looked up only in this branch, so bottomLayout stays null in the other
      // layout.
      bottomLayout = (LinearLayout) layoutView.findViewById(R.id.bottom_layout);
      alignBottomLayout();
    } else {
      // The control row gets half the navigation bar height as left and right padding; a 126 px
      // bar gives 63 px on each side.
      int navBarHeight = ScreenUtils.getNavigationBarHeight();
      int pad = navBarHeight / 2;
      View controlPad = layoutView.findViewById(R.id.play_control_layout_large);
      if (controlPad != null) {
        controlPad.setPadding(pad, 0, pad, 0);
      }
      int screenWidth = ScreenUtils.getWindowSize(this.getActivity(), false).x;
      int width = 0;
      // On a phone whose window is narrower than twice (nav bar + 300 dp), the lyric frame gets a
      // fixed width of the window minus that sum. For example, a 126 px bar at 3x density gives a
      // limit of 1026, and a 2000 px window, being under 2052, gets a 974 px frame.
      if (AppUtils.isPhone()) {
        int limit = navBarHeight + ScreenUtils.dpToPx(300.0F);
        if (screenWidth < limit * 2) {
          width = screenWidth - limit;
          LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
          layoutView.findViewById(R.id.lyric_frame)
              .setLayoutParams(params);
        }
      }

      // A width of 0 means no fixed width was set, and the scroll view width falls back to half
      // the window, e.g. 1000 for 2000.
      int measured = width;
      if (width == 0) {
        measured = screenWidth / 2;
      }
      frame.setScrollViewWidth(measured);
    }

    // The freshly inflated view is not laid out yet, so the scroll view height is still 0 and this
    // posts the first retry.
    adjustLyricMinHeight();
    return layoutView;
  }

  /**
   * Reads the top inset from MainActivity.pendingIndex, where -1 means not known yet, and re-runs
   * through ApplyInsetRunnable every 50 ms until it is known. Outside MainActivity it does
   * nothing.
   */
  public final void applyNotchPadding() {
    if (this.getActivity() instanceof MainActivity) {
      int topInset = ((MainActivity) this.getActivity()).pendingIndex;
      if (topInset == -1) {
        Handler mainHandler = this.getMainHandler();
        ApplyInsetRunnable runnable = new ApplyInsetRunnable(this);
        mainHandler.postDelayed(runnable, 50L);
      } else {
        applyInsetPadding(topInset);
      }
    }
  }

  public final void applyInsetPadding(int insetTop) {
    // getView() is null until the view exists, so this keeps re-posting every 50 ms with the same
    // inset.
    if (this.getView() == null) {
      Handler mainHandler = this.getMainHandler();
      Runnable runnable = () -> this.applyInsetPadding(insetTop);
      mainHandler.postDelayed(runnable, 50L);
    } else {
      if (isTabletLayout) {
        // A bottomOffset of -1 means unset, and the navigation bar height is used instead.
        int bottomPx = BottomSheetContent.bottomOffset;
        if (bottomPx == -1) {
          bottomPx = ScreenUtils.getNavigationBarHeight();
        }
        View root = this.rootView;
        if (root != null) {
          root.setPadding(0, insetTop, 0, bottomPx);
        }
        // Devices that are not phones also lift the seek bar frame with 45 dp of bottom padding.
        if (!AppUtils.isPhone()) {
          this.getView().findViewById(R.id.seek_bar_frame)
            .setPadding(0, 0, 0, ScreenUtils.dpToPx(45.0F));
        }
      } else {
        int paddingBottom;
        ViewGroup lyricFrame =
                (ConstraintLayout) this.getView().findViewById(R.id.lyric_frame_land);
        // On a phone the bottom padding mirrors the top inset; otherwise it is the navigation bar
        // height.
        if (AppUtils.isPhone()) {
          paddingBottom = insetTop;
        } else {
          paddingBottom = ScreenUtils.getNavigationBarHeight();
        }
        if (lyricFrame != null) {
          lyricFrame.setPadding(0, insetTop, 0, paddingBottom);
        }
      }
      // The notch cover's height is the inset plus 1 dp; an 80 px inset at 3x density gives 83 px.
      int barHeight = insetTop + ScreenUtils.dpToPx(1.0F);
      ScreenUtils.setViewSize(this.notchCover, 0, barHeight);
    }
  }

  /**
   * Uses the shuffle button's x position as equal left and right padding of bottomLayout; only the
   * isTabletLayout layout has that row.
   */
  public final void alignBottomLayout() {
    if (isTabletLayout) {
      ImageButton shuffle = this.shuffleButton;
      int pad;
      // An x of 0 is taken as not laid out yet. Past 5 retries no further try is posted.
      if (shuffle != null && shuffle.getX() != 0.0F && bottomLayout != null) {
        // For example, a shuffle x of 40 px on a phone at 3x density gives padding 40, 30, 40, 0.
        pad = (int) this.shuffleButton.getX();
        int shiftY = ScreenUtils.dpToPx(AppUtils.isPhone() ? 10.0F : 50.0F);
        this.bottomLayout.setPadding(pad, shiftY, pad, 0);
      } else {
        // Not laid out yet: try again later, waiting a bit longer each time.
        Runnable trigger = new ControllerRunnable(this);
        pad = this.scrollRetryCount;
        Handler handler = this.getMainHandler();
        if (pad <= 5) {
          // The delay grows by 25 ms per try: 10, 35, 60, 85, 110 and 135 ms for counts 0 to 5,
          // and at 6 nothing is posted.
          handler.postDelayed(trigger, (25 * pad) + 10);
        }
        // The count still rises when no retry is posted.
        this.scrollRetryCount = pad + 1;
      }
    }
  }

  /**
   * Keeps the lyric text at least as tall as the scroll view minus 50 dp when isTabletLayout is
   * true, or minus 90 dp otherwise.
   */
  public final void adjustLyricMinHeight() {
    if (lyricText != null) {
      ScrollView scroller = scrollView;
      // Height is 0 before layout. Any missing view or zero height re-posts after 50 ms, and only
      // onDestroy() clearing the handler stops that.
      if (scroller != null && scroller.getHeight() != 0) {
        // For example, a 1200 px scroll view at 2x density with isTabletLayout false gives 1200 -
        // 180 = 1020 px.
        float padding = isTabletLayout ? 50.0F : 90.0F;
        int minHeight = ScreenUtils.dpToPx(padding);
        lyricText.setMinHeight(scrollView.getHeight() - minHeight);
        return;
      }
    }
    Handler handler = getMainHandler();
    UpdateTimeRunnable ticker = new UpdateTimeRunnable(this);
    handler.postDelayed(ticker, 50L);
  }

  public final void updateTextSize(boolean increase) {
    if (lyricText != null) {
      // The returned index must be 0 to 2, since it indexes textSizes.
      int index = AppStatePrefs.nextLyricFontSize(increase);
      float sizeSp = ScreenUtils.getSmallTextSize(textSizes[index]);
      // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the value from getSmallTextSize is applied as
      // pixels.
      lyricText.setTextSize(0, sizeSp);
      StringBuilder label = new StringBuilder().append("x");
      // The label is one-based: index 2 shows "x3".
      label.append(index + 1);
      if (sizeButton != null) {
        sizeButton.setText(label.toString());
      }
    }
  }

  /**
   * With no current song the outlined light icon is used whatever the theme, and the content
   * description is left unchanged.
   */
  public final void updateFavoriteButton() {
    Song song = PlaybackQueue.getCurrentSong();
    // A dark theme or lightIcons selects the light drawables.
    int darkMode = (ThemeUtils.isDarkTheme() || lightIcons) ? 1 : 0;
    int iconRes = R.drawable.ic_play_favorite_outlined_light;
    if (song != null) {
      int iconState;
      boolean isFavorite = song.checked;
      if (isFavorite) {
        if (darkMode != 0) {
          iconRes = R.drawable.ic_play_favorite_filled_light;
        } else {
          iconRes = R.drawable.ic_play_favorite_filled_dark;
        }
        iconState = R.string.content_description_button_favorite_state_on;
      } else {
        if (darkMode == 0) {
          iconRes = R.drawable.ic_play_favorite_outlined_dark;
        }
        iconState = R.string.content_description_button_favorite_state_off;
      }
      if (favoriteButton != null) {
        String description = MyApp.getResourceString(iconState);
        favoriteButton.setContentDescription(description);
      }
    }
    int buttonIcon = iconRes;
    ArtworkLoader.setButtonImage(favoriteButton, buttonIcon);
  }

  public final void updateRepeatButton() {
    int darkMode = (ThemeUtils.isDarkTheme() || lightIcons) ? 1 : 0;
    int modeIcon;
    int modeDescription;
    // 0 means repeat all, 1 means repeat one, and any other value means repeat off.
    int mode = PlaybackQueue.repeatMode;
    if (mode == 0) {
      if (darkMode != 0) {
        modeIcon = R.drawable.ic_play_button_repeat_all_light;
      } else {
        modeIcon = R.drawable.ic_play_button_repeat_all_dark;
      }
      modeDescription = R.string.content_description_button_repeat_all;
    } else if (mode == 1) {
      if (darkMode != 0) {
        modeIcon = R.drawable.ic_play_button_repeat_one_light;
      } else {
        modeIcon = R.drawable.ic_play_button_repeat_one_dark;
      }
      modeDescription = R.string.content_description_button_repeat_one;
    } else {
      if (darkMode != 0) {
        modeIcon = R.drawable.ic_play_button_repeat_none_light;
      } else {
        modeIcon = R.drawable.ic_play_button_repeat_none_dark;
      }
      modeDescription = R.string.content_description_button_repeat_off;
    }
    if (repeatButton != null) {
      String description = MyApp.getResourceString(modeDescription);
      repeatButton.setContentDescription(description);
    }
    ArtworkLoader.setButtonImage(repeatButton, modeIcon);
  }

  public final void updateShuffleButton(Resources res) {
    // A null Resources falls back to the application's resources.
    if (res == null) {
      res = MyApp.instance.getResources();
    }
    int iconRes;
    int descRes;
    // Only lightIcons picks the light variant here; a dark theme alone does not.
    if (PlaybackQueue.shuffled) {
      if (lightIcons) {
        iconRes = R.drawable.ic_play_button_shuffle_on_light;
      } else {
        iconRes = R.drawable.ic_play_button_shuffle_on_dark;
      }
      descRes = R.string.content_description_button_shuffle_on;
    } else {
      if (lightIcons) {
        iconRes = R.drawable.ic_play_button_shuffle_off_light;
      } else {
        iconRes = R.drawable.ic_play_button_shuffle_off_dark;
      }
      descRes = R.string.content_description_button_shuffle_off;
    }
    if (shuffleButton != null) {
      String description = res.getString(descRes);
      shuffleButton.setContentDescription(description);
    }
    ArtworkLoader.setButtonImage(shuffleButton, iconRes);
  }

  @Override
  public void onDestroyView() {
    // Handler posts are not removed here, so pending retries can still run afterwards and find
    // these fields null.
    super.onDestroyView();
    rootView = null;
    elapsedTime = null;
    totalTime = null;
    lyricText = null;
    titleText = null;
    artistText = null;
    orderText = null;
    playingFromText = null;
    scrollView = null;
    // Listeners are detached before the fields are nulled, because afterwards the views can no
    // longer be reached.
    if (playButton != null) {playButton.setOnClickListener(null);}
    if (lyricButton != null) {lyricButton.setOnClickListener(null);}
    if (editLyricButton != null) {editLyricButton.setOnClickListener(null);}
    if (sizeButton != null) {sizeButton.setOnClickListener(null);}
    if (nextButton != null) {nextButton.setOnClickListener(null);}
    if (prevButton != null) {prevButton.setOnClickListener(null);}
    if (favoriteButton != null) {favoriteButton.setOnClickListener(null);}
    if (seekBar != null) {seekBar.setOnSeekBarChangeListener(null);}
    if (shuffleButton != null) {shuffleButton.setOnClickListener(null);}
    if (repeatButton != null) {repeatButton.setOnClickListener(null);}
    shuffleButton = null;
    repeatButton = null;
    seekBar = null;
    lyricButton = null;
    editLyricButton = null;
    sizeButton = null;
    prevButton = null;
    playButton = null;
    nextButton = null;
    favoriteButton = null;
    // clearImage needs the view, so it runs before imageView is nulled.
    ArtworkLoader.clearImage(imageView);
    imageView = null;
    overlapView = null;
    bottomLayout = null;
    notchCover = null;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Locks the bottom sheet while this fragment is resumed; the inset padding that follows
    // retries until MainActivity has a value.
    if (getActivity() instanceof MainActivity) {
      ((MainActivity) getActivity()).setBottomSheetLocked(true);
    }
    applyNotchPadding();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registration here must be matched by the unregister in onStop. Sticky events are delivered
    // as soon as it registers.
    EventBus.getDefault().register(this);

    // Queues a refresh on every start without resetting the scroll.
    scheduleUpdate(false);
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  /**
   * ThreadMode.MAIN runs this on the main thread, so views are changed directly. event.name must
   * be non-null for the string switch, and unknown names are ignored.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onPlaybackStateChanged(UiEvent event) {
    String eventName = event.name;
    int iconRes;
    switch(eventName) {
      case "EventsToUI.UPDATE_UI_THEME_CHANGED":
        // There is no break, so after clearing currentSong this falls through to the UPDATE_UI
        // case and schedules an update.
        currentSong = null;
      case "EventsToUI.UPDATE_UI":
        // The scroll is reset only when MainActivity reports the bottom sheet as expanded.
        boolean alreadyVisible = MainActivity.bottomSheetExpanded;
        scheduleUpdate(alreadyVisible);
        break;
      case "EventsToUI.SET_NOTCH_COVER_VISIBILITY":
        int visibility;
        if (event.enabled) {
          // 0 is View.VISIBLE and 8 is View.GONE.
          visibility = 0;
        } else {
          visibility = 8;
        }
        if (notchCover != null) {
          notchCover.setVisibility(visibility);
        }
        break;
      case "EventsToUI.RELOAD_LYRIC":
        reloadLyric();
        break;
      case "EventsToUI.UPDATE_BOTTOM_SHEET_BUTTONS":
        updateRepeatButton();
        updateFavoriteButton();
        break;
      case "EventsToUI.BUTTON_STATE_CHANGE":
        boolean darkMode;
        if (ThemeUtils.isDarkTheme() || lightIcons) {
          darkMode = true;
        } else {
          darkMode = false;
        }
        String mediaAction = event.text;
        // event.text must be non-null here. "EventsToUI.PLAYING" shows the pause icon, and any
        // other text shows play.
        if (mediaAction.equals("EventsToUI.PLAYING")) {
          if (darkMode) {
            iconRes = R.drawable.ic_play_button_pause_light;
          } else {
            iconRes = R.drawable.ic_play_button_pause_dark;
          }
        } else if (darkMode) {
          iconRes = R.drawable.ic_play_button_play_light;
        } else {
          iconRes = R.drawable.ic_play_button_play_dark;
        }
        ArtworkLoader.setButtonImage(playButton, iconRes);
        break;
      case "EventsToUI.REFRESH_SEEK_BAR":
        int timeMs = event.level;
        if (seekBar != null) {
          // Progress is set 3 above the reported level while the label shows the level itself; a
          // level of 1000 gives progress 1003 and the formatted 1000.
          seekBar.setProgress(timeMs + 3);
          seekBar.setEnabled(true);
        }
        if (elapsedTime != null) {
          elapsedTime.setText(AppUtils.formatDuration(timeMs));
        }
        break;
    }
  }

  /**
   * Fetches the current song's lyrics through LyricsLoader and shows them scrolled to the top.
   */
  public final void reloadLyric() {
    Song changedSong = PlaybackQueue.getCurrentSong();
    String newLyric = LyricsLoader.getLyrics(changedSong);
    if (lyricText != null) {
      lyricText.setText(newLyric);
    }
    if (scrollView != null) {
      scrollView.scrollTo(0, 0);
    }
  }

  /**
   * Created lazily, and created again if onDestroy() has nulled it.
   */
  public final Handler getMainHandler() {
    if (handler == null) {
      handler = new Handler(Looper.getMainLooper());
    }
    return handler;
  }

  /**
   * Removing the pending post first coalesces bursts: several calls within 10 ms lead to one run,
   * and the resetScroll of the last call stays in pendingScrollReset.
   */
  public final void scheduleUpdate(boolean resetScroll) {
    pendingScrollReset = resetScroll;
    Handler activeHandler = getMainHandler();
    Runnable updatePass = updateRunnable;
    activeHandler.removeCallbacks(updatePass);
    handler.postDelayed(updateRunnable, 10L);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (handler != null) {
      // A null token removes every pending callback and message, which ends the retry loops; any
      // later getMainHandler call builds a fresh handler.
      handler.removeCallbacksAndMessages(null);
    }
    handler = null;
  }
}
