/*
 * Animator listener that, when a fade ends, leaves the LyricFragment's views in their final state.
 * The image, lyric, title and artist are set to full alpha, and the overlap view is filled with
 * the color given at construction. Each view is null-checked because it may already be gone after
 * onDestroyView.
 */
package app.player.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class FadeInAnimatorListener2 extends AnimatorListenerAdapter {
  public final LyricFragment fragment;
  public final int backgroundColor;

  public FadeInAnimatorListener2(LyricFragment fragment, int backgroundColor) {
    this.fragment = fragment;
    this.backgroundColor = backgroundColor;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
    
    ImageView imageView = fragment.imageView;
    if (imageView != null) {
      imageView.setAlpha(1.0F);
    }

    View overlapView = fragment.overlapView;
    if (overlapView != null) {
      overlapView.setBackgroundColor(backgroundColor);
    }
    
    TextView lyricText = fragment.lyricText;
    if (lyricText != null) {
      lyricText.setAlpha(1.0F);
    }

    // Title and artist go to full alpha here even when titleVisible or artistVisible is false.
    TextView titleText = fragment.titleText;
    if (titleText != null) {
      titleText.setAlpha(1.0F);
    }

    TextView artistText = fragment.artistText;
    if (artistText != null) {
      artistText.setAlpha(1.0F);
    }

  }
}
