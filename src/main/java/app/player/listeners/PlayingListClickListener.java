/*
 * Click listener that opens NowPlayingFragment in place of the current fragment through
 * PlaybackUtils under the tag "NowPlaying". It passes a window_size computed from the
 * LyricFragment's layout and an inset_top. It does nothing if the view it measures is gone.
 */
package app.player.listeners;

import android.os.Bundle;
import android.view.View;

import app.artwork.AppUtils;
import app.artwork.ScreenUtils;
import app.player.util.PlaybackUtils;
import app.ui.listeners2.NowPlayingFragment;

import androidx.fragment.app.FragmentManager;

import com.peldero.frannyplayer.activities.MainActivity;

public final class PlayingListClickListener implements View.OnClickListener {
  public final LyricFragment lyricFragment;

  public PlayingListClickListener(LyricFragment fragment) {
    lyricFragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    LyricFragment fragment = this.lyricFragment;
    int windowSize;
    float addSize;
    // With isTabletLayout true the size is the play button's top plus 22 dp on a phone or minus 23
    // dp otherwise; for example, a top of 1500 at 3x density on a phone gives 1566. Otherwise it
    // is the scroll view's right edge plus 48 dp.
    if (fragment.isTabletLayout) {
      if (fragment.playButton == null) {
        return;
      }
      windowSize = fragment.playButton.getTop();
      addSize = AppUtils.isPhone() ? 22.0F : -23.0F;
    } else {
      if (fragment.scrollView == null) {
        return;
      }
      windowSize = fragment.scrollView.getRight();
      addSize = 48.0F;
    }
    windowSize += ScreenUtils.dpToPx(addSize);
    int pendingIndex;
    // Outside MainActivity the status bar height is passed as the inset instead.
    if (fragment.getActivity() instanceof MainActivity) {
      pendingIndex = ((MainActivity) fragment.getActivity()).pendingIndex;
    } else {
      pendingIndex = ScreenUtils.getStatusBarHeight();
    }
    FragmentManager fragmentManager = fragment.getParentFragmentManager();
    NowPlayingFragment nowPlayingFragment = new NowPlayingFragment();
    Bundle args = new Bundle();
    args.putInt("window_size", windowSize);
    args.putInt("inset_top", pendingIndex);
    nowPlayingFragment.setArguments(args);
    PlaybackUtils.replaceFragment(fragmentManager, "NowPlaying", nowPlayingFragment);
  }
}
