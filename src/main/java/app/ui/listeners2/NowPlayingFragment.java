/*
 * Shows the playback queue as a dialog whose rows can be dragged and swiped, under a header naming
 * where playback comes from and over a gradient with a tinted backdrop. onCreate reads the sizes
 * from the arguments, and onStart applies them to the window. onCreateView builds the list,
 * scrolls to the current song and sets padding according to orientation, device type and SDK
 * level. A main-looper Handler retries the centering scroll until layout is ready. Notch-cover
 * changes go out as events or as delayed NotchCoverTask runs.
 */
package app.ui.listeners2;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.artwork.ArtworkLoader;
import app.artwork.AppUtils;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.event.UiEvent;
import app.playback.PlaybackQueue;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.views.MyRecyclerView;
import com.google.android.material.appbar.AppBarLayout;

public class NowPlayingFragment extends AppCompatDialogFragment {
	
	/**
	 * Null after onDestroyView; applyBackground and scrollToCurrentSong check for that.
	 */
	public MyRecyclerView recyclerView;
        
        public AppBarLayout appBarLayout;
        
	/**
	 * Orientation is captured once in onCreateView; onStart, the padding branches and the notch
	 * handling all read this value.
	 */
	public boolean portrait;
	/**
	 * Read from the arguments in onCreate. It is the window height base in portrait and the window
	 * width in landscape; if the key is missing, Bundle.getInt gives 0.
	 */
	public int windowSize;
	/**
	 * Top inset from the arguments. It is subtracted from the portrait height and used as top
	 * padding in some landscape cases.
	 */
	public int insetTop;
	
	/**
	 * Created lazily on the main looper and shared by the scroll retries and the delayed notch
	 * posts. onDestroy clears it.
	 */
	public Handler handler;
	
        /**
         * applyBackground sets its lightTheme flag.
         */
        public NowPlayingAdapter adapter;
        
        public static final int INITIAL_FLAG = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_now_playing, container, false);
                portrait = ScreenUtils.isPortrait();
                
                appBarLayout = view.findViewById(R.id.appBar);
                recyclerView = view.findViewById(R.id.recycler_view);
                
		recyclerView.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
                
                adapter = new NowPlayingAdapter(this);
                recyclerView.setAdapter(adapter);
                
                // Runs before any layout, while the app bar height is still 0, so this first call
                // always takes the retry path.
                scrollToCurrentSong();
                
                // drag up/down, swipe right
                NowPlayingAdapter.ItemTouchCallback touchCallback = adapter.new ItemTouchCallback(3, 8);
                ItemTouchHelper helper = new ItemTouchHelper(touchCallback);
                helper.attachToRecyclerView(recyclerView);
                
                ImageButton cbutton = view.findViewById(R.id.button_close);
                cbutton.setOnClickListener(new CloseClickListener(this));
                
                ImageButton pbutton = view.findViewById(R.id.button_add_to_playlist);
                pbutton.setOnClickListener(new AddToPlaylistClickListener(this));
               
                // The layout's own icon stays when the bitmap cannot be loaded.
                Bitmap addIcon = ArtworkLoader.loadButtonBitmap(R.drawable.ic_menu_playlist_add);
                if (addIcon != null)
                    pbutton.setImageBitmap(addIcon);
                
                TextView playText = view.findViewById(R.id.text_playing_from);
                TextView fromText = view.findViewById(R.id.text_where);
                
                // When the label and the title match, the fixed "PLAYING FROM" heading goes above
                // the title instead of repeating it. A label "Albums" with the title "Blue" shows
                // both as they are.
                String from = PlaybackQueue.sourceLabel.equals(PlaybackQueue.sourceTitle) ? "PLAYING FROM" : PlaybackQueue.sourceLabel;
                
                playText.setText(from);
                fromText.setText(PlaybackQueue.sourceTitle);
                
                GradientDrawable.Orientation[] orientations = new GradientDrawable.Orientation[]{
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.TL_BR,
                GradientDrawable.Orientation.BL_TR};
                
                // (int)(Math.random() * 4) gives 0 to 3, one index for each of the four
                // orientations.
                int selectedOrientation = (int) (Math.random() * 4);
                // Fixed two-colour linear gradient behind the coordinator; the tinted list
                // background is drawn over it.
                GradientDrawable gradientDrawable = new GradientDrawable(
                    orientations[selectedOrientation],
                    new int[]{ -14722393, -7457536 });

                gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                
                view.findViewById(R.id.coordinator).setBackground(gradientDrawable);
                
                // Runs after recyclerView and adapter are set, so both the tint and the adapter
                // flag are applied.
                applyBackground();
                // Posts a delayed show of the notch cover; in landscape below Android R this does
                // nothing.
                setNotchCoverVisibility(true, true);
                
                if(ThemeUtils.isDarkTheme())
                    view.findViewById(R.id.overlap_view).setVisibility(View.VISIBLE);
                
                // In landscape, phones below R pad the app bar by insetTop. Non-phones on exactly
                // Q also pad the list and lift the close button by the navigation bar height. From
                // R up, the close button is rotated.
                if (!portrait) {
                    if (AppUtils.isPhone()) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            View linearAppBar = view.findViewById(R.id.linear_app_bar);
                            linearAppBar.setPadding(0, insetTop, 0, 0);
                        }                            
                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {                       
                        View linearAppBar = view.findViewById(R.id.linear_app_bar);
                        linearAppBar.setPadding(0, insetTop, 0, 0);
                        
                        int navigationBarHeight = ScreenUtils.getNavigationBarHeight();
                        recyclerView.setPadding(0, ScreenUtils.dpToPx(3.0f), 0, navigationBarHeight);
                        
                        ScreenUtils.setViewMargins(cbutton, 0, 0, 0, navigationBarHeight);
                    }
                    
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        cbutton.setRotation(90.0f);
                }
                
		return view;
	}

        @Override
	public void onDestroy() {
		super.onDestroy();
		
		// Drops the pending scroll retries so they do not fire into a torn-down view. The delayed
		// notch posts go through their own handler, so the hide posted in onDestroyView still runs.
		if(handler != null)
			handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
                
		// Hides the cover at once and again after 150 ms; the delayed hide is queued after the
		// show posted in onCreateView, so the cover is left hidden.
		setNotchCoverVisibility(false, false);
		setNotchCoverVisibility(false, true);
                
                if (recyclerView != null) {
                    // Detaching the adapter and the layout manager drops the view's links to them
                    // before the fields are nulled.
                    recyclerView.setAdapter(null);
                    recyclerView.setLayoutManager(null);
                    recyclerView = null;
                }
                
                adapter = null;
                appBarLayout = null;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Without a dialog window there is nothing to size.
		if (getDialog() == null || getDialog().getWindow() == null)
			return;
		
		Window window = getDialog().getWindow();
		
		// Colour 0 is fully transparent, so only the fragment's own backgrounds show, over a 25%
		// dim.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setDimAmount(0.25f);
		
		if (portrait) {
			
			// Example: windowSize 2000 and insetTop 80 give a 1920 px dialog pinned to the top at
			// full width.
			int dialogHeight = windowSize - insetTop;
                        
			window.setGravity(Gravity.TOP);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight);
			
		} else {
			
                        // The window draws the system bar backgrounds on phones from API 22 up to,
                        // but not including, R, and on non-phones only on Q.
                        if (AppUtils.isPhone())
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			
                        if(!AppUtils.isPhone() && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        
			window.setGravity(Gravity.START | Gravity.TOP);
			// In landscape, windowSize is the width, and the window is pinned to the start edge at
			// full height.
			window.setLayout(windowSize, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
                // Only landscape non-phone devices below Q get the focus listener.
                if (!portrait && !AppUtils.isPhone() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                    view.getViewTreeObserver().addOnWindowFocusChangeListener(new WindowFocusListener(this));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		Window window = dialog.getWindow();
		if (window != null) {
			// requestFeature has to come before the dialog gets its content, which DialogFragment
			// sets after this method returns.
			window.requestFeature(Window.FEATURE_NO_TITLE);
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.windowAnimations = R.style.DialogAnimationPlayingList;
		}
		
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A restored instance closes itself instead of reappearing after recreation.
		if (savedInstanceState != null)
			dismiss();
		
                // Absent keys read as 0, which collapses the window sizes used in onStart.
                if (getArguments() != null) {
                    windowSize = getArguments().getInt("window_size");
                    insetTop = getArguments().getInt("inset_top");
                }
	}
        
	/**
	 * Dark theme forces black; otherwise the current song's dominant colour is used. Alpha 160 of
	 * 255 leaves it about 63% opaque over the gradient. The adapter's lightTheme takes isDarkColor
	 * of that colour, and then all rows rebind.
	 */
	public void applyBackground() {
		
		int dominantColor = ThemeUtils.isDarkTheme() ? 0xff000000 : ArtworkLoader.getDominantColor(PlaybackQueue.getCurrentSong(), portrait);
		
		int backgroundColor = ColorUtils.setAlphaComponent(dominantColor, 160);
		
		if (recyclerView != null)
			recyclerView.setBackgroundColor(backgroundColor);
		
                if (adapter != null) {
                    adapter.lightTheme = ArtworkLoader.isDarkColor(dominantColor);
                    adapter.notifyDataSetChanged();
                }
	}
        
	/**
	 * Centres the current song in the space below the app bar, with offset = (list height − app
	 * bar height) / 2 − row height / 2. Example: 1600, 200 and 120 px give 700 − 60 = 640. Until
	 * the row is laid out and the app bar has a height, it reposts UiRefreshTask every 10 ms on
	 * the shared handler.
	 */
	public final void scrollToCurrentSong() {
            if (recyclerView == null || appBarLayout == null)
                return;
            
            int currentSongIndex = PlaybackQueue.getCurrentPosition();
            
            // The plain scroll brings the row into layout first, so a later pass can find its
            // holder.
            recyclerView.scrollToPosition(currentSongIndex);
            
            NowPlayingAdapter.NowPlayingViewHolder holder = (NowPlayingAdapter.NowPlayingViewHolder) recyclerView.findViewHolderForLayoutPosition(currentSongIndex);
            
            if (holder == null || appBarLayout.getHeight() == 0)
                {
                if (handler == null)
                    handler = new Handler(Looper.getMainLooper());
                
                handler.postDelayed(new UiRefreshTask(this), 10);
                
                return;
            }
            
            int offset = (recyclerView.getHeight() - appBarLayout.getHeight()) / 2 - holder.itemView.getHeight() / 2;
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(currentSongIndex, offset);
            }

	}
        
        /**
         * visible picks show or hide. delayed posts a NotchCoverTask after 150 ms; otherwise the
         * change goes out at once as a UI event. In landscape below R, the method returns without
         * doing anything.
         */
        public final void setNotchCoverVisibility(boolean visible, boolean delayed) {
            if (!portrait) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                    return;
            }
            
            if (delayed) {
                if (handler == null)
                    handler = new Handler(Looper.getMainLooper());
                
                // A handler of its own, so onDestroy's clearing does not drop the delayed hide.
                new Handler(Looper.getMainLooper()).postDelayed(new NotchCoverTask(visible), 150);
                
            } else {
                UiEvent.postWithFlag("EventsToUI.SET_NOTCH_COVER_VISIBILITY", visible);
            }
        }
        
}
