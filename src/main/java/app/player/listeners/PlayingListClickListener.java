package app.player.listeners;

import android.os.Bundle;
import android.view.View;

import app.artwork.Constants;
import app.artwork.ScreenUtils;
import app.ui.listeners2.NowPlayingFragment;

import b.l.c.FragmentManager;

import com.peldero.frannyplayer.activities.MainActivity;

/**
 * Opens the now-playing sheet below an anchor computed from this fragment's views. Clicks after
 * the views are cleared do nothing.
 */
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
    if (fragment.isTabletLayout) {
      if (fragment.playButton == null) {
        return;
      }
      // Example: play button top 900 px, and 22 dp gives 66 px at 3x density, so window_size is
      // 966.
      windowSize = fragment.playButton.getTop();
      addSize = Constants.isPhone() ? 22.0F : -23.0F;
    } else {
      if (fragment.scrollView == null) {
        return;
      }
      windowSize = fragment.scrollView.getRight();
      addSize = 48.0F;
    }
    windowSize += ScreenUtils.dpToPx(addSize);
    int pendingIndex;
    // pendingIndex may still be -1 if MainActivity has not yet recorded the inset.
    if (fragment.k() instanceof MainActivity) {
      pendingIndex = ((MainActivity) fragment.k()).pendingIndex;
    } else {
      pendingIndex = ScreenUtils.getStatusBarHeight();
    }
    FragmentManager fragmentManager = fragment.w();
    NowPlayingFragment nowPlayingFragment = new NowPlayingFragment();
    Bundle args = new Bundle();
    args.putInt("window_size", windowSize);
    args.putInt("inset_top", pendingIndex);
    nowPlayingFragment.v0(args);
    b.r.a_2.s(fragmentManager, "NowPlaying", nowPlayingFragment);
  }
}
