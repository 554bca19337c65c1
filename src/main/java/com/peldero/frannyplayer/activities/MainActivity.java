/*
 * Runs the player's main screen: a five-tab pager of library lists, a navigation drawer and a
 * draggable bottom sheet that holds the player, tied together mostly by static flags and EventBus
 * events. onCreate wires the views, then either shows the permission intro or calls
 * onStoragePermissionChanged, which loads the library and fades the content in once the playlist
 * is ready. A drawer choice is only recorded when it is picked and is carried out after the drawer
 * has finished closing. Playback intents from outside become a queue source plus a sticky play
 * event. onStop saves the queue, custom equalizer presets and lyric size, and onDestroy tells
 * finishing apart from recreation through the static recreating flag that the next instance reads.
 */
package com.peldero.frannyplayer.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import app.ui.handler.DeleteResultHandler;
import app.ui.handler.ItemActionListener;
import app.ui.listeners.BottomSheetCollapseRunnable;
import app.ui.listeners.BottomSheetExpandRunnable;
import app.ui.listeners.BottomSheetOpenRunnable;
import app.ui.listeners.DrawerCloseRunnable;
import app.player.core.main.MainPagerAdapter;
import app.ui.listeners.MainRefreshRunnable;
import app.ui.listeners.MainSetupRunnable;
import app.ui.listeners.PagerChangeListener;
import app.ui.listeners.TabSelectedListener;
import app.ui.listeners.ThemePaletteAdapter;
import app.ui.listeners.TripleSwitchListener;
import app.ui.listeners.WindowInsetsListener;
import app.event.AppEvent;
import app.event.CallbackEvent;
import app.event.ComplexEvent;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.ui.listeners2.IntroDialogFragment;
import app.library.list.AlbumsFragment;
import app.library.list.PlaylistAdapter;
import app.library.list.SongAdapter;
import app.ui.dialog.SelectionDialog;
import app.ui.dialog.SleepTimerDialog;
import app.favorite.EqualizerFragment;
import app.favorite.SearchFragment;
import app.audio.library.AudioRepository;
import app.audio.library.EqualizerPreset;
import app.audio.library.Playlist;
import app.audio.library.Album;
import app.audio.library.Song;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;
import app.library.LongTaskThread;
import app.library.PlaylistLoader;
import app.library.ThumbnailTask;
import app.artwork.AlbumArtCache;
import app.artwork.AppStatePrefs;
import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.AsusSettingsClickListener;
import app.artwork.AutoStartHelper;
import app.artwork.EvenwellSettingsClickListener;
import app.artwork.FragmentNavigator;
import app.artwork.HuaweiSettingsClickListener;
import app.artwork.LetvSettingsClickListener;
import app.artwork.MiuiSettingsClickListener;
import app.artwork.OppoSettingsClickListener;
import app.artwork.PermissionPrefs;
import app.artwork.PlaylistSaver;
import app.artwork.ScreenUtils;
import app.artwork.SettingsPrefs;
import app.artwork.ThemeUtils;
import app.player.core.utils.VivoSettingsClickListener;
import app.artwork.ItemViewHelper;
import app.player.util.PlaybackUtils;
import app.player.core.widgets.SnackBarHolder;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.abstracts.BaseActivity;
import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;
import com.peldero.frannyplayer.views.BSBehavior;
import com.peldero.frannyplayer.views.MainViewPager;
import com.peldero.frannyplayer.views.TripleSwitch;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives UiEvent posts through the EventBus registration made in onCreate and dropped in
 * onDestroy. Fields used here but not declared here, such as coordinatorLayout, navigationView,
 * bottomSheetBehavior, dataHolder and mainHandler, are inherited. The static fields below outlive
 * an instance, so a recreated activity starts from the values its predecessor left behind.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /* data */
    public static boolean subFragmentShowing;
    /**
     * Becomes true when onDestroy runs without finishing. The next
     * onStoragePermissionChanged(false) then shows the existing content instead of reloading the
     * library, and sets it back to false.
     */
    public static boolean recreating;
    /**
     * Starts true and becomes false only when the spinner's fade-out in showMainContent ends.
     * While it is true, onCreate defers the launch intent and initLibrary shows the spinner.
     */
    public static boolean loading = true;
    /**
     * Set in the bottom sheet callback to whether the latest state is 3 (expanded).
     */
    public static boolean bottomSheetExpanded;
    /**
     * Pager page index shared across instances. onCreate applies it to the new pager, and
     * updateLayoutForFragment uses it to scroll the tab strip.
     */
    public static int selectedTab;
    /**
     * True from onStop until the next onStart.
     */
    public static boolean stopped;
    /**
     * Reset to false in every onCreate and set to true only by onStoragePermissionChanged.
     */
    public static boolean permissionGranted;

    /* views */
    public MainViewPager viewPager;
    public AppBarLayout appBar;
    public TabLayout tabLayout;
    public View spacerBottom;
    public ProgressBar loadingSpinner;
    public BSContainerFragment bottomSheetFragment;
    public ImageView rootImage;
    public View rootOverlap;
    public View topLayer;
    public View navTopLayer;

    /* variables */
    public DrawerLayout drawerLayout;
    /**
     * Last slide offset reported by onSlide. Each new offset is compared with it to work out the
     * slide direction.
     */
    public float sheetOffset;
    /**
     * True when the latest slide offset went up, or when expandBottomSheet forces it. It lets the
     * state callback treat state 2 like expansion when the sheet is moving up.
     */
    public boolean sheetSlidingUp;
    public int pendingIndex = -1;
    /**
     * Collapsed sheet height in pixels for 59 dp. It is applied whenever the sheet collapses and
     * when permission is granted; the permission prompt sets the peek height to 0 instead.
     */
    public int peekHeight = ScreenUtils.dpToPx(59.0F);
    /**
     * Posted one second after the sheet settles expanded or collapsed. Every state change removes
     * the pending copy first, so only the most recent settle runs it.
     */
    public final Runnable overlayRunnable = new BottomSheetExpandRunnable(this);
    public int pendingState = 0;
    /**
     * One-shot flag set by onBackPressed. The next expanded or upward state uses it up instead of
     * setting FLAG_LAYOUT_NO_LIMITS.
     */
    public boolean skipFlagClear = false;
    /**
     * Drawer item picked in onNavigationItemSelected and acted on in onDrawerClosed. The drawer
     * layout id means nothing is pending, because no branch there matches it.
     */
    public int pendingMenuId = R.id.drawer_layout;
    public MenuItem sleepTimerItem = null;
    /**
     * End time of the sleep timer in wall-clock milliseconds, read from preferences in onStart, or
     * -1 when none is stored. A negative value stops startSleepTimerDisplay from starting the
     * countdown.
     */
    public long alarmTime;
    /**
     * Built once by startSleepTimerDisplay and reused. onDrawerClosed removes it, so the countdown
     * only ticks while the drawer is open or moving.
     */
    public Runnable sleepTimerRunnable;
    /**
     * Added next to the drawer toggle. It starts the sleep-timer countdown when the drawer settles
     * and runs the recorded menu action only after the drawer has closed, so dialogs and new
     * activities open once the drawer is out of the way.
     */
    public DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            /* the drawer is settling */
            if (newState == 2) startSleepTimerDisplay();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // Read once here and reset at the end, so a later close with no new selection does
            // nothing.
            int menuId = pendingMenuId;
            if (menuId == R.id.search) {
                // Clears the static search word before the navigator switches the player mode.
                SearchFragment.searchWord = null;
                FragmentNavigator.setPlayerMode(getSupportFragmentManager(), 105);
            } else if (menuId == R.id.media_scan) {
                startActivityFade(MainActivity.this, MediaScanActivity.class);
            } else if (menuId == R.id.sleep_timer) {
                // Resets the shared click timestamp before the dialog is shown, as onCreate also
                // does.
                AppUtils.lastClickTime = 0L;
                AppCompatDialogFragment fragment = new SleepTimerDialog();
                PlaybackUtils.replaceFragment(getSupportFragmentManager(), "DialogSleepTimer", fragment);
            } else if (menuId == R.id.duplicate) {
                FragmentNavigator.setPlayerMode(getSupportFragmentManager(), 104);
            } else if (menuId == R.id.last_played_list) {
                int resId;
                // Rebuilds the saved queue from the songs that are still in the library. A saved
                // song missing from AudioRepository.songs is dropped: if the saved songs are A, B
                // and C and B was deleted, the recovered queue is A, C.
                ArrayList<Song> songs = new ArrayList<>();
                for (Song savedSong : PlaybackQueue.savedQueue) {
                    int index = AudioRepository.songs.indexOf(savedSong);
                    if (index != -1) songs.add(savedSong);
                }
                // An empty result restores nothing and only shows the "not exist" toast.
                if (songs.size() > 0) {
                    // stateSaved stays true only around setSource and the optional seek.
                    PlaybackQueue.stateSaved = true;
                    // hasSourceId is worked out again from the saved id. -7777 is the value onStop
                    // writes when the queue had no source id, so it maps back to false.
                    PlaybackQueue.hasSourceId = false;
                    PlaybackQueue.sourceId = PlaybackQueue.savedSourceId;
                    PlaybackQueue.hasSourceId = PlaybackQueue.sourceId != -7777L;
                    PlaybackQueue.shuffled = PlaybackQueue.savedShuffled;
                    // If the saved current song was dropped, the first recovered song becomes
                    // current.
                    int index = songs.indexOf(PlaybackQueue.savedCurrentSong);
                    PlaybackQueue.setCurrentSong(index != -1 ? PlaybackQueue.savedCurrentSong : songs.get(0));
                    // setSource clears hasSourceId, so a saved playlist source is restored with its id.
                    if (PlaybackQueue.hasSourceId)
                        PlaybackQueue.setSourceWithId(songs, PlaybackQueue.savedSourceTitle, PlaybackQueue.sourceId, true);
                    else
                        PlaybackQueue.setSource(songs, PlaybackQueue.savedSourceTitle, PlaybackQueue.savedSourceType, true);
                    // A seek to the saved position is posted only when something is already
                    // playing; this branch never starts playback itself.
                    if (PlaybackController.isPlaying())
                        EventBus.getDefault().post(new PlaybackEvent("EventsToPlayer.PLAY_AT_POSITION", PlaybackQueue.savedPosition));
                    PlaybackQueue.stateSaved = false;
                    resId = R.string.last_played_list_recovered;
                } else resId = R.string.last_played_list_not_exist;
                // One toast reports either outcome, using the string chosen above.
                UiEvent.showToast(MyApp.getResourceString(resId));
            } else if (menuId == R.id.exit) {
                // Stops playback and closes the app, as the sleep timer's finish-app path does.
                PlaybackEvent.post("EventsToPlayer.STOP");
                finishAffinity();
            } else if (menuId == R.id.settings) {
                startActivityFade(MainActivity.this, SettingActivity.class);
            } else if (menuId == R.id.theme) {
                startActivityFade(MainActivity.this, ThemeActivity.class);
            } else if (menuId == R.id.equalizer) {
                // The type is chosen in onCreate when none is stored: 0 when the system
                // audio-effect panel can be resolved, otherwise 3. Type 0 shows the selection
                // dialog, 1 and 3 both go through openEqualizerWhenReady, and 2 opens the
                // equalizer directly. Any other value does nothing.
                int eqType = SettingsPrefs.getEqualizerType();
                switch (eqType) {
                    case 0:
                        AppUtils.lastClickTime = 0L;
                        AppCompatDialogFragment fragment = new SelectionDialog();
                        PlaybackUtils.replaceFragment(getSupportFragmentManager(), "DialogEQ", fragment);
                        break;
                    case 1:
                        openEqualizerWhenReady();
                        break;
                    case 2:
                        openEqualizer();
                        break;
                    case 3:
                        openEqualizerWhenReady();
                        break;
                }
            }
            // Put back to the "nothing pending" marker, so the next close without a new selection
            // does nothing.
            pendingMenuId = R.id.drawer_layout;
            ViewGroup layout = coordinatorLayout;
            // Stops the sleep-timer countdown once the drawer is closed.
            if (layout != null) layout.removeCallbacks(sleepTimerRunnable);
        }
    };
    /**
     * Posted 100 ms after a sub fragment appears. It moves the pager to the navigator's current
     * tab only when that differs from selectedTab.
     */
    public final Runnable tabSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.selectedTab != FragmentNavigator.currentTabIndex) {
                if (viewPager != null) viewPager.setCurrentItem(FragmentNavigator.currentTabIndex);
            }
        }
    };

    /* static methods */
    public static void selectTab(MainActivity activity, int index) {
        boolean recentSetAction = SystemClock.elapsedRealtime() - FragmentNavigator.lastOpenTime < 500;
        if (!recentSetAction && !subFragmentShowing) {
            selectedTab = index;
            UiEvent.post("EventsToUI.MAIN_VIEW_PAGER_TAB_SELECTED");
            if (activity.viewPager != null) activity.viewPager.setCurrentItem(index);
        }
    }

    public static void startActivityFade(MainActivity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        activity.startActivity(intent);
        // The fade transition is applied only on API 26 and above; older versions keep the default
        // transition.
        if (Build.VERSION.SDK_INT >= 26) activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /* activity lifecycle callbacks */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared so a value left by an earlier instance does not count for this one until the
        // permission check below.
        permissionGranted = false;
        // Paired with the unregister in onDestroy, which also removes the sticky UiEvent and
        // ComplexEvent.
        EventBus.getDefault().register(this);
        AppUtils.lastClickTime = 0L;

        /* detect equalizer type */
        if (SettingsPrefs.equalizerType < 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.instance);
            SettingsPrefs.equalizerType = prefs.getInt("settings_equalizer_type", -1);
            if (SettingsPrefs.equalizerType == -1) {
                Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                // Type 0 when some app can handle the system audio-effect panel intent, otherwise
                // 3. The drawer's equalizer branch acts on this value.
                int type = AppUtils.canResolveIntent(intent, getPackageManager()) ? 0 : 3;
                SettingsPrefs.setEqualizerType(type);
            }
        }

        // When the library already finished loading in this process, the launch intent is played
        // right away. On a first load, loading is still true, so it is left for a later
        // HANDLE_PLAYBACK_INTENT event.
        if (!MainActivity.loading) handlePlaybackIntent();
        setContentView(R.layout.activity_main);
        // Keeps the root image view and applies the theme palette to it in one step.
        ThemePaletteAdapter.applyThemeToImage(rootImage = findViewById(R.id.image_view_root));

        /* setup toolbar */
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Orientation decides the title visibility, which tab layout is used and how the window
        // lays out under the system bars.
        boolean portrait = ScreenUtils.isPortrait();

        /* hide the title on landscape mode */
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayShowTitleEnabled(false);
        if (!portrait) findViewById(R.id.text_title).setVisibility(View.GONE);
        volumeTextView = findViewById(R.id.text_volume);

        /* setup navigation drawer */
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle draws the drawer button in the toolbar and follows the drawer through its
        // listener. syncState then matches its icon to the drawer's current state.
        ActionBarDrawerToggle navMenuButton = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(navMenuButton);
        drawerLayout.addDrawerListener(drawerListener);

        /* sync the drawer toggle state */
        navMenuButton.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        float fontScale = ScreenUtils.getFontScale();
        // Drawer text size follows the system font scale: 1.3 or more gives the large style, 1.1
        // up to below 1.3 the medium one, anything lower the normal one. A scale of 1.2 therefore
        // gets the medium style.
        int styleResId = fontScale >= 1.3F ? R.style.DrawerTextStyleLarge : fontScale >= 1.1F ? R.style.DrawerTextStyleMedium : R.style.DrawerTextStyleNormal;
        navigationView.setItemTextAppearance(styleResId);

        /* setup drawer view item */
        View actionView = navigationView.getMenu().findItem(R.id.dark_mode).getActionView();
        TripleSwitch tripleSwitch = actionView.findViewById(R.id.triple_switch);
        int theme = ThemeUtils.getAppTheme();
        tripleSwitch.setSwitchState(theme, true);
        tripleSwitch.setOnStateChangeListener(new TripleSwitchListener(this));

        /* setup navigation header */
        headerTrackView = navigationView.getHeaderView(0).findViewById(R.id.text_track);
        headerAlbumView = navigationView.getHeaderView(0).findViewById(R.id.text_album);
        headerArtistView = navigationView.getHeaderView(0).findViewById(R.id.text_artist);

        /* setup main layout widgets */
        appBar = findViewById(R.id.appBar);
        coordinatorLayout = findViewById(R.id.root);
        rootOverlap = findViewById(R.id.root_overlap);
        loadingSpinner = findViewById(R.id.loading_spinner);
        topLayer = findViewById(R.id.top_layer_view);
        navTopLayer = findViewById(R.id.nav_top_layer);
        spacerBottom = findViewById(R.id.spacerBottom);

        /* setup view pager */
        viewPager = findViewById(R.id.pager);
        // With five pages, a limit of four keeps every page alive whichever page is current.
        viewPager.setOffscreenPageLimit(4);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        // Replaces the app bar's behavior with the base activity's non-scrolling one.
        params.setBehavior(new BaseActivity.AppBarNotScrollBehavior());

        int tabLayoutId = portrait ? R.id.tab_layout_port : R.id.tab_layout_land;
        // On API 30 and above in portrait, the window draws edge to edge and the insets listener
        // registered below pads the views. Otherwise the legacy fullscreen layout flags are used,
        // with a black navigation bar and a black window background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && portrait) {
            getWindow().setDecorFitsSystemWindows(false);
            getWindow().setBackgroundDrawable(null);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setNavigationBarColor(Color.BLACK);
            ScreenUtils.setLightStatusBar(this, true);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }

        /* setup tabs */
        tabLayout = findViewById(tabLayoutId);
        tabLayout.setVisibility(View.VISIBLE);
        ScreenUtils.setTabLayoutFontSize(tabLayout, 15);
        if (tabLayout != null && viewPager != null) {
            TabLayout.Tab tab1 = tabLayout.newTab();
            tab1.setText(getString(R.string.all_list));
            // addTab selects a tab only when the strip is still empty, so the first tab starts
            // selected. The pager is then moved to selectedTab, and the page listener below moves
            // the indicator to match.
            tabLayout.addTab(tab1, tabLayout.getTabCount() == 0);
            TabLayout.Tab tab2 = tabLayout.newTab();
            tab2.setText(getString(R.string.album));
            tabLayout.addTab(tab2, tabLayout.getTabCount() == 0);
            TabLayout.Tab tab3 = tabLayout.newTab();
            tab3.setText(getString(R.string.artist));
            tabLayout.addTab(tab3, tabLayout.getTabCount() == 0);
            TabLayout.Tab tab4 = tabLayout.newTab();
            tab4.setText(getString(R.string.folder));
            tabLayout.addTab(tab4, tabLayout.getTabCount() == 0);
            TabLayout.Tab tab5 = tabLayout.newTab();
            tab5.setText(getString(R.string.playlist));
            tabLayout.addTab(tab5, tabLayout.getTabCount() == 0);
            // The adapter gets one page per tab, which is five.
            MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(MainActivity.selectedTab);
            TabSelectedListener tabSelectedListener = new TabSelectedListener(this);
            tabLayout.addOnTabSelectedListener(tabSelectedListener);
            // One listener keeps the tab indicator following pager swipes, the other reacts to
            // page changes for the activity.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            viewPager.addOnPageChangeListener(new PagerChangeListener(this));
        }

        /* setup bottomSheetBehavior */
        bottomSheetFragment = (BSContainerFragment) getSupportFragmentManager().findFragmentById(R.id.bottom_sheet_fragment);
        View sheetContainer = findViewById(R.id.bottom_sheet_fragment);
        ViewGroup.LayoutParams layoutParams = sheetContainer.getLayoutParams();
        // Checks that the sheet container sits in a CoordinatorLayout and carries a bottom-sheet
        // behavior, throwing otherwise. The cast that follows also requires that behavior to be a
        // BSBehavior.
        if (!(layoutParams instanceof CoordinatorLayout.LayoutParams))
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        CoordinatorLayout.LayoutParams coordinatorLayoutParams = (CoordinatorLayout.LayoutParams) layoutParams;
        CoordinatorLayout.Behavior behavior = coordinatorLayoutParams.getBehavior();
        if (!(behavior instanceof BottomSheetBehavior))
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
        BSBehavior sheetBehavior = (BSBehavior) behavior;
        bottomSheetBehavior = sheetBehavior;

        /* bottom sheet callback */
        final BottomSheetBehavior.BottomSheetCallback bottomSheetCallBack = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float slideOffset) {
                // Direction comes from comparing the offsets: going from 0.4 to 0.5 gives sliding
                // up, going from 0.5 to 0.4 gives sliding down.
                sheetSlidingUp = MainActivity.this.sheetOffset < slideOffset;
                MainActivity.this.sheetOffset = slideOffset;
                if (MainActivity.this.bottomSheetFragment != null) {
                    // On every slide the container is asked to add its content and is then given
                    // the offset for its progress.
                    MainActivity.this.bottomSheetFragment.addContentFragment();
                    MainActivity.this.bottomSheetFragment.updateSlideProgress(slideOffset);
                }
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                /* 2: dragging, 3: expanded, 4: collapsed */
                if ((newState != 3) && !(newState == 2 && sheetSlidingUp)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    ThemeUtils.applyActivityTheme(MainActivity.this);
                } else {
                    if (skipFlagClear) skipFlagClear = false;
                    else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                            MainActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    }
                }
                // On collapse, the peek height and collapsed state are applied again. The mini
                // player's height is put back to the container's miniPlayHeight and its alpha to
                // 1, but only when its height differs.
                if (newState == 4) {
                    if (bottomSheetBehavior != null) {
                        bottomSheetBehavior.setPeekHeight(peekHeight);
                        bottomSheetBehavior.setState(4);
                    }
                    if (MainActivity.this.bottomSheetFragment != null) {
                        View bsMiniPlayLayout = MainActivity.this.bottomSheetFragment.miniPlayControlLayout;
                        if (bsMiniPlayLayout != null) {
                            /* restore the mini player height */
                            int bsMiniPlayLayoutHeight = bsMiniPlayLayout.getHeight();
                            if (bsMiniPlayLayoutHeight != MainActivity.this.bottomSheetFragment.miniPlayHeight) {
                                ViewGroup.LayoutParams params = bsMiniPlayLayout.getLayoutParams();
                                params.height = MainActivity.this.bottomSheetFragment.miniPlayHeight;
                                bsMiniPlayLayout.setLayoutParams(params);
                                bsMiniPlayLayout.invalidate();
                                bsMiniPlayLayout.setAlpha(1f);
                            }
                        }
                    }
                } else if (newState == 3) {
                    if (MainActivity.this.bottomSheetFragment != null) {
                        MainActivity.this.bottomSheetFragment.waitForContentReady();
                        ScreenUtils.setLightNavigationBar(MainActivity.this, BSContainerFragment.lightBackground);
                    }
                }
                // Only an expanded or collapsed state schedules the overlay runnable. Any other
                // state deselects the container's text views and content instead.
                bottomSheetExpanded = newState == 3;
                getMainHandler().removeCallbacks(overlayRunnable);
                if (bottomSheetExpanded || newState == 4)
                    getMainHandler().postDelayed(overlayRunnable, 1000);
                else if (MainActivity.this.bottomSheetFragment != null) {
                    MainActivity.this.bottomSheetFragment.setTextViewsSelected(false);
                    MainActivity.this.bottomSheetFragment.setContentSelected(false);
                }
            }
        };
        sheetBehavior.addBottomSheetCallback(bottomSheetCallBack);

        /* check the storage permission */
        String permissionName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permissionName) != PackageManager.PERMISSION_GRANTED) {
            // Without permission, a peek height of 0 hides the collapsed sheet while the intro
            // dialog and permission snackbar are shown.
            if (bottomSheetBehavior != null) bottomSheetBehavior.setPeekHeight(0);
            PlaybackUtils.replaceFragment(getSupportFragmentManager(), "DialogIntro", new IntroDialogFragment());
            showPermissionSnackbar();
            updateNavigationIcons();
        } else {
            // With permission already granted, the library path runs with a false argument and the
            // never-ask-again preference is cleared.
            onStoragePermissionChanged(false);
            PermissionPrefs.setNeverAskAgain(false);
        }

        /* apply theme */
        applyTheme(false);

        /* handle the insets */
        Toolbar finalToolbar = findViewById(R.id.toolbar);
        ViewCompat.setOnApplyWindowInsetsListener(coordinatorLayout, new WindowInsetsListener(this, finalToolbar));

        /* register the intent sender launcher */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intentSenderLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new DeleteResultHandler(this));
        }
    }

    /**
     * Loads the database, then either shows the spinner, hides the content and starts waiting in
     * showMainContent on a first load, or adds the sheet content and refreshes the drawer icons
     * when loading has already finished. The media observer watches external audio including child
     * URIs and is unregistered only when the activity finishes.
     */
    private void initLibrary() {
        AudioRepository.loadDatabase(false);
        if (loading) {
            if (loadingSpinner != null) loadingSpinner.setVisibility(View.VISIBLE);
            if (coordinatorLayout != null) coordinatorLayout.setVisibility(View.INVISIBLE);
            showMainContent();
        } else {
            if (bottomSheetFragment != null) bottomSheetFragment.addContentFragment();
            updateNavigationIcons();
        }
        MyApp.instance.getContentResolver()
                .registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, AudioRepository.mediaObserver);
    }

    /**
     * Waits for both the root layout and the playlist by reposting MainSetupRunnable every 100 ms.
     * If the playlist becomes ready 350 ms after the first call, the checks at 0, 100, 200 and 300
     * ms fail and the one at 400 ms continues.
     */
    public final void showMainContent() {
        /* show the main content */
        if (coordinatorLayout == null || !LongTaskThread.playlistUpdated) {
            /* wait for playlist */
            getMainHandler().postDelayed(new MainSetupRunnable(this), 100);
            return;
        }
        // Alpha is set to 0 before the view becomes visible, so the 500 ms fade starts from
        // transparent. The end listener sets alpha to 1 once more.
        coordinatorLayout.setAlpha(0f);
        coordinatorLayout.setVisibility(View.VISIBLE);
        coordinatorLayout.animate().alpha(1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (coordinatorLayout != null) coordinatorLayout.setAlpha(1f);
            }
        });

        /* hide the loading spinner */
        if (loadingSpinner != null)
            loadingSpinner.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loading = false;
                    if (loadingSpinner != null)
                        loadingSpinner.setVisibility(View.GONE);
                    UiEvent.post("EventsToUI.MAIN_VIEW_PAGER_STATE_IDLE");
                    AppEvent.post("EventsToAdapter.LOAD_TAB_ITEMS");
                    PlaylistAdapter.getPlaylists(false);
                    MainActivity.this.updateNavigationIcons();
                    MainActivity.this.scheduleUpdateCheck();
                    /* offer the auto start settings on first run */
                    if (AudioRepository.firstRun) {
                        AudioRepository.firstRun = false;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            AutoStartHelper helper = new AutoStartHelper();
                            // The brand is lower-cased so that it matches the lower-case case
                            // labels.
                            String brand = android.os.Build.BRAND.toLowerCase();
                            switch (brand) {
                                case "xiaomi":
                                    if (helper.isPackageInstalled(MainActivity.this, "com.miui.securitycenter"))
                                        helper.showAutoStartDialog(MainActivity.this, new MiuiSettingsClickListener(helper, MainActivity.this));
                                    break;
                                case "asus":
                                    if (helper.isPackageInstalled(MainActivity.this, "com.asus.mobilemanager"))
                                        helper.showAutoStartDialog(MainActivity.this, new AsusSettingsClickListener(helper, MainActivity.this));
                                    break;
                                case "letv":
                                    if (helper.isPackageInstalled(MainActivity.this, "com.letv.android.letvsafe"))
                                        helper.showAutoStartDialog(MainActivity.this, new LetvSettingsClickListener(helper, MainActivity.this));
                                    break;
                                case "oppo":
                                    if (helper.isPackageInstalled(MainActivity.this, "com.coloros.safecenter") ||
                                            helper.isPackageInstalled(MainActivity.this, "com.oppo.safe"))
                                        helper.showAutoStartDialog(MainActivity.this, new OppoSettingsClickListener(helper, MainActivity.this));
                                    break;
                                case "vivo":
                                    if (helper.isPackageInstalled(MainActivity.this, "com.iqoo.secure") ||
                                            helper.isPackageInstalled(MainActivity.this, "com.vivo.permissionmanager"))
                                        helper.showAutoStartDialog(MainActivity.this, new VivoSettingsClickListener(helper, MainActivity.this));
                                    break;
                                case "honor":
                                    if (helper.isPackageInstalled(MainActivity.this, "com.huawei.systemmanager"))
                                        helper.showAutoStartDialog(MainActivity.this, new HuaweiSettingsClickListener(helper, MainActivity.this));
                                    break;
                                case "nokia":
                                    if (helper.isPackageInstalled(MainActivity.this, "com.evenwell.powersaving.g3"))
                                        helper.showAutoStartDialog(MainActivity.this, new EvenwellSettingsClickListener(helper, MainActivity.this));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            });
    }

    /**
     * Handles five kinds of intent: a media search, a data URI, and playlist, album or artist
     * directory MIME types. Whenever playbackStarted is set, a sticky play event is posted and the
     * activity's intent is replaced with an empty one, so a later call through onCreate or
     * HANDLE_PLAYBACK_INTENT does not replay it.
     */
    public final void handlePlaybackIntent() {
        Intent intent = getIntent();
        boolean playbackStarted = false;
        if (intent != null) {
            Uri data = intent.getData();
            String mimeType = intent.getType();
            // A media search with extras is always treated as started, even when the fallbacks
            // below end with the whole library.
            if (intent.getAction() != null && intent.getAction().equals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH) && intent.getExtras() != null) {
                playbackStarted = true;
                Bundle extras = intent.getExtras();
                String query = extras.getString("query", null);
                String artist = extras.getString("android.intent.extra.artist", null);
                String album = extras.getString("android.intent.extra.album", null);
                String track = extras.getString("android.intent.extra.title", null);
                // Title, album and artist extras are tried first. After that, the free query is
                // compared exactly, ignoring case, with each song's artistName, then its artist,
                // then its title, and in the end the whole library is used. A query "blue" that
                // matches no artist but matches the title "Blue" queues the songs with that title.
                ArrayList<Song> songs = PlaybackUtils.searchTracks(track, album, artist);
                if (songs.isEmpty()) {
                    for (Song song : AudioRepository.songs) {
                        if (song.artistName.toLowerCase().equals(query.toLowerCase()))
                            songs.add(song);
                    }
                    if (songs.isEmpty()) {
                        for (Song song : AudioRepository.songs) {
                            if (song.artist.toLowerCase().equals(query.toLowerCase()))
                                songs.add(song);
                        }
                        if (songs.isEmpty()) {
                            for (Song song : AudioRepository.songs) {
                                if (song.title.toLowerCase().equals(query.toLowerCase()))
                                    songs.add(song);
                            }
                            if (songs.isEmpty()) songs = AudioRepository.songs;
                        }
                    }
                }
                // The first match becomes current, and the queue keeps the current queue title
                // with the "PLAYING FROM" label.
                if (songs != null && songs.size() > 0) {
                    PlaybackQueue.setCurrentSong(songs.get(0));
                    PlaybackQueue.setSource(songs, PlaybackQueue.queueTitle, "PLAYING FROM", true);
                }
            } else if (data != null && data.toString().length() > 0) {
                String idSegment = null;
                ArrayList<Song> songs = new ArrayList<>();
                // Only content URIs give a song key. For the media documents provider the id is
                // the part after the colon, so "audio:123" gives "123"; for any other authority
                // containing "media" it is the last path segment. Non-digits are stripped before
                // the value is compared with each song.key.
                if (data.getScheme() != null && (data.getAuthority() != null) && data.getScheme().equals("content")) {
                    if (data.getAuthority().equals("com.android.providers.media.documents")) {
                        idSegment = DocumentsContract.getDocumentId(data).split(":")[1];
                    } else if (data.getAuthority().equals("media") || data.getAuthority().contains("media"))
                        idSegment = data.getLastPathSegment();
                    if (idSegment != null) {
                        idSegment = idSegment.replaceAll("[^0-9]", "");
                        if (!idSegment.isEmpty()) {
                            try {
                                long key = Long.parseLong(idSegment);
                                for (Song song : AudioRepository.songs) {
                                    if (song.key == key)
                                        songs.add(song);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // When no key matched, the URI path is compared with each song's album field.
                if (songs.size() == 0) {
                    File mediaFile = null;
                    if (data.getPath() != null) mediaFile = new File(data.getPath());
                    if (mediaFile != null) {
                        for (Song song : AudioRepository.songs) {
                            if (mediaFile.getAbsolutePath().equals(song.album))
                                songs.add(song);
                        }
                    }
                }
                // A match only picks the current song; the queue source is the whole library with
                // its all-list titles. playbackStarted is set for any non-empty URI, even when
                // nothing matched.
                if (!songs.isEmpty()) {
                    PlaybackQueue.setCurrentSong(songs.get(0));
                    PlaybackQueue.setSource(AudioRepository.songs, SongAdapter.allListTitle, PlaybackQueue.allListTitle, true);
                }
                playbackStarted = true;
            } else if ("vnd.android.cursor.dir/playlist".equals(mimeType)) {
                // The id is read through a helper that is given two extra names. A negative result
                // skips playlist handling.
                int playlistId = (int) PlaybackUtils.readLongExtra(intent, "playlistId", "playlist");
                if (playlistId >= 0) {
                    ArrayList<Song> songs;
                    long key;
                    String playlistName = "Playlist";
                    int position = intent.getIntExtra("position", 0);
                    key = playlistId;
                    songs = PlaylistLoader.getTracksInPlaylist(key);
                    // The position falls back to 0 when out of range, so position 7 in a five-song
                    // playlist starts at the first song. The name is found by scanning the
                    // MediaStore playlists for the matching id, stopping at the first hit, and
                    // stays "Playlist" when there is none.
                    if (songs != null && !songs.isEmpty()) {
                        playbackStarted = true;
                        if (!AppUtils.isValidIndex(songs.size(), position)) position = 0;
                        String[] projection = {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
                        ContentResolver resolver = MyApp.instance.getContentResolver();
                        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
                                if (key == id) {
                                    playlistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                                    break;
                                }
                                cursor.moveToNext();
                            }
                            cursor.close();
                        }
                        PlaybackQueue.setCurrentSong(songs.get(position));
                        // The playlist id goes with the queue source so it can be saved and
                        // restored as a playlist source.
                        PlaybackQueue.setSourceWithId(songs, playlistName, key, true);
                    }
                }
            } else if ("vnd.android.cursor.dir/albums".equals(mimeType)) {
                // The album name is looked up from the id, and the album's songs are found by that
                // name. Any id of zero or more counts as started, even when no songs were found.
                int id = (int) PlaybackUtils.readLongExtra(intent, "albumId", "album");
                if (id >= 0) {
                    int position = intent.getIntExtra("position", 0);
                    String albumName = PlaybackUtils.findTrackName(id, false);
                    ArrayList<Song> songs = PlaybackUtils.searchTracks(null, albumName, null);
                    if (!songs.isEmpty()) {
                        if (!AppUtils.isValidIndex(songs.size(), position)) position = 0;
                        PlaybackQueue.setCurrentSong(songs.get(position));
                        PlaybackQueue.setSource(songs, albumName, PlaybackQueue.albumTitle, true);
                    }
                    playbackStarted = true;
                }
            } else if ("vnd.android.cursor.dir/artists".equals(mimeType)) {
                // The same steps as the album branch, with the artist lookup flag set to true and
                // the artist name passed to the search.
                int id = (int) PlaybackUtils.readLongExtra(intent, "artistId", "artist");
                if (id >= 0) {
                    int position = intent.getIntExtra("position", 0);
                    String artistName = PlaybackUtils.findTrackName(id, true);
                    ArrayList<Song> songs = PlaybackUtils.searchTracks(null, null, artistName);
                    if (!songs.isEmpty()) {
                        if (!AppUtils.isValidIndex(songs.size(), position)) position = 0;
                        PlaybackQueue.setCurrentSong(songs.get(position));
                        PlaybackQueue.setSource(songs, artistName, PlaybackQueue.artistTitle, true);
                    }
                    playbackStarted = true;
                }
            }
        }
        if (playbackStarted) {
            // Sticky, so a subscriber that registers after this post still receives the play
            // request.
            EventBus.getDefault().postSticky(new PlaybackEvent("EventsToPlayer.PLAY_FROM_INTENT"));
            setIntent(new Intent());
        }
    }

    /**
     * A drawer item only records its id and closes the drawer; the drawer listener acts on it once
     * the drawer has closed. The dark mode row is driven by its switch.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false leaves the dark-mode row unselected; every other item returns true after
        // recording its id.
        if (item.getItemId() == R.id.dark_mode) return false;
        pendingMenuId = item.getItemId();
        if (drawerLayout != null) drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Does nothing while no alarm is stored. The runnable subtracts the current time from
     * alarmTime; with 125,000 ms left, it shows the sleep-timer title, a space and the formatted
     * time, with the time in yellow at 0.8 size, and posts itself again one second later. Once the
     * time is negative or alarmTime is 0, it shows the plain title and stops.
     */
    public final void startSleepTimerDisplay() {
        if (alarmTime < 0) return;
        if (sleepTimerItem == null && navigationView != null) {
            sleepTimerItem = navigationView.getMenu().findItem(R.id.sleep_timer);
        }
        if (sleepTimerRunnable == null) {
            sleepTimerRunnable = new Runnable() {
                @Override
                public void run() {
                    int alarmRemain = (int) (alarmTime - System.currentTimeMillis());
                    if (alarmRemain >= 0 && alarmTime > 0) {
                        /* use SpannableString to change text color */
                        String sleepTimerTitle = getString(R.string.sleep_timer);
                        int sleepTimerTitleLength = sleepTimerTitle.length();
                        String timerText = sleepTimerTitle + " " + AppUtils.formatDuration(alarmRemain);
                        SpannableString title = new SpannableString(timerText);
                        title.setSpan(new ForegroundColorSpan(Color.YELLOW), sleepTimerTitleLength + 1, title.length(), 0);
                        title.setSpan(new RelativeSizeSpan(0.8f), sleepTimerTitleLength + 1, title.length(), 0);
                        if (sleepTimerItem != null) sleepTimerItem.setTitle(title);
                        /* re execute the runnable */
                        getMainHandler().postDelayed(this, 1000);
                    } else if (sleepTimerItem != null) sleepTimerItem.setTitle(getString(R.string.sleep_timer));
                }
            };
        }
        // The earlier post is removed before posting again, so repeated calls keep a single
        // countdown loop.
        getMainHandler().removeCallbacks(sleepTimerRunnable);
        getMainHandler().post(sleepTimerRunnable);
    }

    @Override
    public void onStoragePermissionChanged(boolean showYouTube) {
        if (bottomSheetBehavior != null) bottomSheetBehavior.setPeekHeight(peekHeight);
        permissionGranted = true;
        EventBus.getDefault().post(new CallbackEvent("TaskRouter.PERMISSION_GRANTED"));
        EventBus.getDefault().post(new ComplexEvent("TaskRouter.PERMISSION_GRANTED"));
        if (showYouTube) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("DialogIntro");
            if (fragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
            }
            initLibrary();
            AppEvent.post("EventsToAdapter.RELOAD_PLAYLIST");
        } else {
            if (!recreating) {
                initLibrary();
                AudioRepository.scheduleUpdate();
            } else {
                if (coordinatorLayout != null)
                    coordinatorLayout.setVisibility(View.VISIBLE);
                if (loadingSpinner != null)
                    loadingSpinner.setVisibility(View.GONE);
                recreating = false;
                AudioRepository.publishSongs();
                updateNavigationIcons();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (bottomSheetBehavior.getState() == 3) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && getWindow() != null)
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            ThemeUtils.applyActivityTheme(this);
            skipFlagClear = true;
            getMainHandler().postDelayed(new BottomSheetCollapseRunnable(this), 50);
        } else {
            Fragment dialogFragment = FragmentNavigator.findPlayerFragment(getSupportFragmentManager());
            boolean hit = false;
            if (dialogFragment != null) {
                hit = true;
                ((ItemActionListener) dialogFragment).onEnd();
            }
            if (!hit) {
                if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == 3) {
                    bottomSheetBehavior.setState(4);
                } else super.onBackPressed();
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onChange(UiEvent event) {
        switch (event.name) {
            case "EventsToUI.UPDATE_SNACK_BAR": {
                String text = event.message;
                int progress = event.level;
                SnackBarHolder holder = dataHolder;
                if (holder != null) {
                    TextView textView = holder.textView;
                    if (textView == null) break;
                    textView.setText(text);
                    // A level of -102 is a special value: the holder runnable is scheduled for two
                    // seconds later and the progress bar is left unchanged.
                    if (progress == -102) {
                        if (holder.handler == null) holder.handler = new Handler(Looper.getMainLooper());
                        holder.handler.postDelayed(holder, 2000L);
                        break;
                    }
                    // Progress is scaled to 0–1000 against the holder's max: 30 of 120 gives 250.
                    // Any running animation is cancelled, so the bar animates from where it
                    // currently stands.
                    int target = (int) ((float) progress / holder.max * 1000.0F);
                    if (holder.animator != null && holder.animator.isRunning()) holder.animator.cancel();
                    ProgressBar progressBar = holder.progressBar;
                    holder.animator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), target);
                    // Reaching 1000 animates in 200 ms; any other target takes 1000 ms.
                    holder.animator.setDuration(target == 1000 ? 200L : 1000L);
                    holder.animator.setInterpolator(new DecelerateInterpolator());
                    holder.animator.start();
                }
                break;
            }
            case "EventsToUI.VOICE_SEARCH_COMPLETED":
                ItemViewHelper.scrollToMatch(event.info);
                break;
            case "EventsToUI.SET_PLAYLISTS": {
                // The shared playlist list is cleared and refilled in place, so anything holding
                // that list sees the new items. The adapters are then told to refresh.
                ArrayList<Album> playlists = event.list;
                ArrayList<Album> current = PlaylistAdapter.playlists;
                current.clear();
                current.addAll(playlists);
                AppEvent.post("EventsToAdapter.NOTIFY_PLAYLIST_UPDATED");
                break;
            }
            case "EventsToUI.START_DISK_CACHE_THUMBNAIL":
                // Runs the thumbnail task as a long runnable, passing the card width, the songs
                // and the keys already in the art cache.
                PlaybackUtils.executeLongRunnable(new ThumbnailTask(AlbumsFragment.calculateCardWidth(), AudioRepository.getSongs(),
                        AlbumArtCache.getInstance().getKeys(), false));
                break;
            case "EventsToUI.SHOW_TOAST":
                showToast(event.message);
                break;
            case "EventsToUI.ON_THEME_CHANGED":
                ThemePaletteAdapter.applyThemeToImage(rootImage);
                // The palette background goes on the navigation view only in a light theme.
                if (ThemeUtils.isLightTheme()) ThemePaletteAdapter.applyThemeBackground(navigationView);
                break;
            case "EventsToUI.UPDATE_NAVIGATION_HEADER": {
                String[] headerTexts = event.tags;
                // At least two texts are needed to update the header; a third one, when present,
                // fills the artist line.
                if (headerTexts != null && headerTexts.length >= 2) {
                    if (headerTrackView != null) headerTrackView.setText(headerTexts[0]);
                    if (headerAlbumView != null) headerAlbumView.setText(headerTexts[1]);
                    if (headerArtistView != null && headerTexts.length > 2) headerArtistView.setText(headerTexts[2]);
                }
                break;
            }
            case "EventsToUI.HANDLE_PLAYBACK_INTENT":
                handlePlaybackIntent();
                break;
            case "EventsToUI.SET_BS_BEHAVIOR_INTERCEPTABLE":
                // The event's flag is passed straight to setBottomSheetLocked.
                setBottomSheetLocked(event.enabled);
                break;
            case "EventsToUI.SHOW_SNACK_BAR": {
                String text = event.message;
                int total = event.level;
                // The holder is created on first use, and max is stored before any progress update
                // divides by it.
                if (dataHolder == null) dataHolder = new SnackBarHolder(this);
                SnackBarHolder holder = dataHolder;
                CoordinatorLayout root = coordinatorLayout;
                holder.max = total;
                if (holder.textView != null) holder.textView.setText(text);
                if (holder.popup != null) {
                    ProgressBar progressBar = holder.progressBar;
                    if (progressBar != null) {
                        progressBar.setProgress(0);
                        // A total of -100 is a special value: the progress bar is hidden and the
                        // holder runnable is scheduled for two seconds later.
                        if (holder.max == -100) {
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            if (holder.handler == null) holder.handler = new Handler(Looper.getMainLooper());
                            holder.handler.postDelayed(holder, 2000L);
                        } else {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                    // The popup is shown anchored to the top of the root layout.
                    holder.popup.showAtLocation(root, Gravity.TOP, 0, 0);
                }
                break;
            }
            case "EventsToUI.START_DISK_CACHE_ALBUM_ART":
                // Starting the album-art disk cache reuses the same update check that runs after
                // loading.
                scheduleUpdateCheck();
                break;
            case "EventsToUI.FINISH_AFFINITY":
                finishAffinity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /* clean up any references to avoid leaks */
        InputMethodManager imm = null;
        try {
            imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (imm != null) {
            for (Field field : imm.getClass().getDeclaredFields()) {
                try {
                    if (!field.isAccessible()) field.setAccessible(true);

                    Object obj = field.get(imm);

                    if (obj != null && obj instanceof View) {
                        View view = (View) obj;
                        if (view.getContext() == this) field.set(imm, null);
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
        // textLineCache is a reflected static field, so get(null) reads it. Every element of the
        // array it holds is set to null.
        if (AppUtils.textLineCache != null) {

            Object ref = null;
            try {
                ref = AppUtils.textLineCache.get(null);
            } catch (Exception ignored) {
            }
            if (ref != null) {
                int length = Array.getLength(ref);
                for (int i = 0; i < length; i++) {
                    Array.set(ref, i, null);
                }
            }
        }
        // The static font scale cache is reset so the next activity instance computes it again.
        ScreenUtils.cachedFontScale = 0.0F;
        // Removes every pending callback, including the polling, countdown and overlay runnables,
        // before the handler and root reference are dropped.
        if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
        coordinatorLayout = null;
        // Finishing unregisters the media observer, unbinds the sheet from the service, stops
        // progress updates and resets the navigator's statics. A destroy without finishing sets
        // recreating so the next instance skips reloading.
        if (isFinishing()) {
            MyApp.instance.getContentResolver().unregisterContentObserver(AudioRepository.mediaObserver);
            recreating = false;
            if (bottomSheetFragment != null) {
                bottomSheetFragment.unbindFromService(getApplicationContext());
                PlaybackEvent.post("EventsToPlayer.STOP_SEND_PROGRESS_TO_SEEK_BAR");
            }
            FragmentNavigator.pendingArguments = null;
            FragmentNavigator.currentDestination = 0;
            FragmentNavigator.lastSelectedTab = -1;
        } else recreating = true;
        /* release the resources */
        if (loadingSpinner != null) loadingSpinner.clearAnimation();
        // Detaches the pager adapter and drops the sheet, spinner and image references this
        // instance holds.
        if (viewPager != null) viewPager.setAdapter(null);
        bottomSheetFragment = null;
        loadingSpinner = null;
        ArtworkLoader.clearImage(rootImage);
        ArtworkLoader.clearBackground(navigationView);
        // The sticky UI and complex events are removed before unregistering, so the next instance
        // does not replay them on registration.
        EventBus.getDefault().removeStickyEvent(UiEvent.class);
        EventBus.getDefault().removeStickyEvent(ComplexEvent.class);
        EventBus.getDefault().unregister(this);
        // The snackbar holder is torn down: its animation is cancelled, its handler emptied and
        // its popup dismissed if showing, then all references are cleared.
        if (dataHolder != null) {
            if (dataHolder.animator != null && dataHolder.animator.isRunning())
                dataHolder.animator.cancel();
            dataHolder.animator = null;
            if (dataHolder.handler != null) {
                dataHolder.handler.removeCallbacksAndMessages(null);
                dataHolder.handler = null;
            }
            dataHolder.progressBar = null;
            dataHolder.textView = null;
            if (dataHolder.popup != null && dataHolder.popup.isShowing())
                dataHolder.popup.dismiss();
            dataHolder.popup = null;
        }
        dataHolder = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whether the sheet is in state 3 (expanded) and whether a sub fragment is showing.
        outState.putBoolean("IS_BOTTOM_SHEET_EXPANDED", bottomSheetBehavior.getState() == 3);
        outState.putBoolean("IsSubFragmentShowing", subFragmentShowing);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A saved expanded sheet is reopened only when the container fragment exists: the open
        // runnable is posted, the window flag is set below API 30 and the sheet is expanded.
        if (savedInstanceState.getBoolean("IS_BOTTOM_SHEET_EXPANDED")) {
            /* wait for bottom behavior to expand */
            if (bottomSheetFragment != null) {
                getMainHandler().post(new BottomSheetOpenRunnable(this));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                expandBottomSheet();
            }
        }
        // The restored sub-fragment flag is applied before updateLayoutForFragment compares it
        // with the fragment that is actually present.
        subFragmentShowing = savedInstanceState.getBoolean("IsSubFragmentShowing");
        updateLayoutForFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Volume keys change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getMainHandler().post(new DrawerCloseRunnable(this));
        stopped = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.instance);
        // The alarm is read again on each start, so the drawer countdown shows a timer set or
        // cleared elsewhere.
        alarmTime = prefs.getLong("alarm_time", -1);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        // The dirty flag is used up, so an unchanged queue is not saved again on the next stop.
        boolean saveCore = PlaybackQueue.queueDirty;
        if (saveCore) PlaybackQueue.queueDirty = false;
        if (saveCore) {
            long songId = -1;
            if (PlaybackQueue.currentSong != null) songId = PlaybackQueue.currentSong.key;
            // The record stores -7777 when there is no source id and -1 when there is no current
            // song; the drawer's recovery maps -7777 back to no id.
            long sourceId = PlaybackQueue.hasSourceId ? PlaybackQueue.sourceId : -7777;
            Playlist sourceToBeSave = new Playlist(PlaybackQueue.sourceTitle, PlaybackQueue.sourceLabel, sourceId, songId, PlaybackQueue.repeatMode, PlaybackQueue.shuffled);
            String allListTitle = PlaybackQueue.allListTitle;
            // Song ids are added only when the source is not the all-songs list: a twelve-song
            // album queue saves twelve ids, while the all-songs list saves none.
            if (!allListTitle.equals(PlaybackQueue.sourceTitle)) {
                ArrayList<Song> sourceToSave = PlaybackQueue.queue;
                for (Song song : sourceToSave) {
                    sourceToBeSave.songIds.add(Long.valueOf(song.key));
                }
            }
            /* write the queue states */
            Runnable r = new PlaylistSaver(sourceToBeSave);
            // While long tasks are counted, the saver runs on its own new thread; otherwise it is
            // posted to the long-task executor as an event.
            if (LongTaskThread.getLongTaskCount() != 0) {
                Thread t = new Thread(r);
                t.start();
            } else {
                ComplexEvent event = new ComplexEvent("EventsToLongTask.EXECUTE_LONG_RUNNABLE", r);
                EventBus.getDefault().post(event);
            }
        }
        /* save custom preset if needed */
        if (EqualizerFragment.customPresetsLoaded && EqualizerFragment.customPresetModified) {
            EqualizerFragment.customPresetModified = false;
            if (EqualizerFragment.customPresets != null) {
                try {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.instance);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("custom_preset_count", EqualizerFragment.customPresets.size()).apply();
                    int bandUsed = 0;
                    for (int i = 0; i < EqualizerFragment.customPresets.size(); i++) {
                        EqualizerPreset preset = EqualizerFragment.customPresets.get(i);
                        editor.putString("custom_preset_name_" + i, preset.name).apply();
                        editor.putInt("custom_preset_bass_" + i, preset.maxLevel);
                        editor.putInt("custom_preset_virtual_" + i, preset.minLevel);
                        ArrayList bands = preset.bands;
                        if (bands != null) {
                            for (int j = 0; j < bands.size(); j++)
                                editor.putInt("custom_preset_band_" + i + "_" + j, ((Short) bands.get(j)).shortValue());
                            if (bandUsed == 0) bandUsed = bands.size();
                        }
                    }
                    editor.putInt("custom_preset_num_of_band", bandUsed).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        /* save lyric font size if needed */
        if (AppStatePrefs.lyricFontSizeChanged) {
            AppStatePrefs.lyricFontSizeChanged = false;
            int lyricText = AppStatePrefs.lyricFontSize;
            /* check if is not on the bounds */
            if (lyricText < 0 || lyricText > 2) AppStatePrefs.lyricFontSize = 0;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.instance);
            prefs.edit().putInt("lyric_font_siz_position", AppStatePrefs.lyricFontSize).apply();
        }
    }

    public void expandBottomSheet() {
        // Set before the state change, so the callback counts a following state 2 as upward and
        // sets the window flag. The progress jumps straight to 1.
        sheetSlidingUp = true;
        if (bottomSheetBehavior != null && bottomSheetFragment != null) {
            bottomSheetBehavior.setState(3);
            bottomSheetFragment.updateSlideProgress(1f);
        }
    }

    /**
     * Whether the navigator finds a player sub fragment drives the theme flag, the app bar, the
     * tab strip and spacer visibility, and pager swiping. When the flag changes, a tab switch is
     * scheduled if the fragment appeared, and the method runs once more after 250 ms; that rerun
     * stops early unless the state changed again.
     */
    public void updateLayoutForFragment() {
        /* a sub fragment is showing when the navigator finds one */
        Fragment fragment = FragmentNavigator.findPlayerFragment(getSupportFragmentManager());
        boolean subOn = fragment != null;
        ThemeUtils.themeApplied = subOn;
        ThemeUtils.applyActivityTheme(this);
        if (appBar != null) appBar.setExpanded(!subOn, false);
        int visibility = subOn ? View.GONE : View.VISIBLE;
        if (tabLayout != null) {
            tabLayout.setVisibility(visibility);
            // Moves the tab indicator to selectedTab without animating it.
            tabLayout.setScrollPosition(MainActivity.selectedTab, 0.0F, true, true);
        }
        if (spacerBottom != null) spacerBottom.setVisibility(visibility);
        if (viewPager != null) {
            /* disable swiping while a sub fragment shows */
            viewPager.setPagingEnabled(!subOn);
        }
        if (subOn) {
            if (bottomSheetFragment != null) {
                bottomSheetFragment.setTextViewsSelected(true);
            }
        }
        if (subFragmentShowing != subOn) {
            subFragmentShowing = subOn;
            if (subOn) {
                getMainHandler().removeCallbacks(tabSwitchRunnable);
                getMainHandler().postDelayed(tabSwitchRunnable, 100);
            }
            getMainHandler().postDelayed(this::updateLayoutForFragment, 250);
        }
    }

    /**
     * Colors the overlay layers for the current theme from ARGB literals, reapplies the activity
     * theme and tells a shown sub fragment about the change. A true argument also posts the
     * theme-changed UI and adapter events. It ends by refreshing the drawer background.
     */
    public final void applyTheme(boolean playbackEvent) {
        if (rootOverlap != null)
            rootOverlap.setBackgroundColor(ThemeUtils.isLightTheme() ? 421075225 : -13487566);
        if (appBar != null)
            appBar.setBackgroundColor(ThemeUtils.cachedTheme == 0 ? Color.TRANSPARENT : Color.BLACK);
        if (topLayer != null)
            topLayer.setBackgroundColor(ThemeUtils.getOverlayColor());
        if (navTopLayer != null) {
            int navTopLayerColor;
            if (ThemeUtils.isLightTheme()) navTopLayerColor = 421075225;
            else if (ThemeUtils.isDarkTheme()) navTopLayerColor = 1342177280;
            else navTopLayerColor = 956301312;
            navTopLayer.setBackgroundColor(navTopLayerColor);
        }
        /* apply the new theme */
        ThemeUtils.applyActivityTheme(this);
        /* notify the shown sub fragment */
        Fragment dialogFragment = FragmentNavigator.findPlayerFragment(getSupportFragmentManager());
        if (dialogFragment instanceof ItemActionListener) ((ItemActionListener) dialogFragment).onThemeChanged();
        if (playbackEvent) {
            UiEvent.post("EventsToUI.UPDATE_UI_THEME_CHANGED");
            AppEvent.post("EventsToAdapter.NOTIFY_DATA_CHANGE");
        }
        applyWindowBackground();
    }

    /**
     * Does nothing without a navigation view. While the view has zero width, which happens before
     * layout, MainRefreshRunnable retries every 50 ms. Once the view is measured, a light theme
     * gets the palette background; otherwise any background image is cleared and a solid color is
     * set.
     */
    public final void applyWindowBackground() {
        if (navigationView == null) return;
        if (navigationView.getWidth() == 0) {
            /* this situation happen when at initializing */
            getMainHandler().postDelayed(new MainRefreshRunnable(this), 50);
            return;
        }
        /* reset the navigation view background */
        if (ThemeUtils.isLightTheme()) ThemePaletteAdapter.applyThemeBackground(navigationView);
        else {
            ArtworkLoader.clearBackground(navigationView);
            int color = ThemeUtils.isLightTheme() ? 536870912 : Color.BLACK;
            navigationView.setBackgroundColor(color);
        }
    }
}
