/*
 * On click, first advances the user guide while its state is below 7, turning a shown guide into a
 * scheduled one and restoring the playing-from label to PlaybackQueue.sourceTitle. It then opens a
 * NowPlayingFragment through PlaybackUtils.replaceFragment on the host's parent fragment manager.
 * The fragment gets its size and top inset through its arguments bundle.
 */
package app.player.listeners;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.playback.PlaybackQueue;
import app.ui.listeners2.NowPlayingFragment;
import app.artwork.AppStatePrefs;
import app.artwork.ScreenUtils;
import app.player.util.PlaybackUtils;

import androidx.fragment.app.FragmentManager;

import com.peldero.frannyplayer.activities.MainActivity;

/**
 * Implementation of the {@link View.OnClickListener} for showing the {@link NowPlayingFragment}.
 *
 * <p>
 * Advances the user guide and shows the <code class=prettyprint>NowPlayingFragment</code>
 * sized to the pager frame of the host.
 *
 */
public final class NowPlayingClickListener implements View.OnClickListener {

    public final BottomSheetContent host;

    /**
     * Creates a new NowPlaying listener instance with the specified parameters.
     *
     * @param f {@link BottomSheetContent}
     */
    public NowPlayingClickListener(final BottomSheetContent f) {
        super();
        host = f;
    }

    @Override
    public final void onClick(final View v) {
        BottomSheetContent f = host;
        // addUserGuideState runs on every click while the state is below 7, whether or not a guide
        // is shown.
        if (AppStatePrefs.getUserGuideState() < 7) {
            AppStatePrefs.addUserGuideState(4);
            // Hiding a shown guide marks it scheduled instead.
            if (f.guideShown) {
                f.guideShown = false;
                f.guideScheduled = true;
                TextView text = f.playingFromText;
                if (text != null) {
                    text.setText(PlaybackQueue.sourceTitle);
                }
            }
        }
        final ViewGroup frame = f.viewPagerFrame;
        // Without the pager frame no fragment is opened.
        if (frame != null) {
            // Tablets use the frame height instead of its right edge; with a right edge of 1080
            // and dpToPx(48f) returning 144, window_size would be 1224.
            int right = f.isTablet ? frame.getHeight() : frame.getRight();
            int topInset;
            Activity a = f.getActivity();
            // MainActivity supplies its pendingIndex as the top inset; any other activity falls
            // back to the status bar height.
            if (a instanceof MainActivity) {
                topInset = ((MainActivity) a).pendingIndex;
            } else {
                topInset = ScreenUtils.getStatusBarHeight();
            }
            FragmentManager tx = f.getParentFragmentManager();
            NowPlayingFragment nowPlaying = new NowPlayingFragment();
            Bundle args = new Bundle();
            args.putInt("window_size", right + ScreenUtils.dpToPx(48f));
            args.putInt("inset_top", topInset);
            nowPlaying.setArguments(args);
            PlaybackUtils.replaceFragment(tx, "NowPlaying", nowPlaying);
        }
    }
}
