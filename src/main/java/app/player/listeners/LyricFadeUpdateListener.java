/*
 * Per-frame listener that drives a fade on a LyricFragment. The animated fraction becomes the
 * alpha of the image, of the lyric, and of the title and artist while they are visible. The same
 * fraction blends the overlap view's color between two fixed ends, and skipImageAlpha leaves the
 * image untouched.
 */
package app.player.listeners;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

public final class LyricFadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  public final LyricFragment fragment;
  public final boolean skipImageAlpha;
  public final int startColor;
  public final int endColor;

  public LyricFadeUpdateListener(LyricFragment fragment, boolean skipImageAlpha, int startColor, int endColor) {
    this.fragment = fragment;
    this.skipImageAlpha = skipImageAlpha;
    this.startColor = startColor;
    this.endColor = endColor;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animation) {
    if (animation == null) {
      return;
    }

    // The animator must produce Float values, as ValueAnimator.ofFloat does, or this cast fails.
    float value = (float) animation.getAnimatedValue();
    if (!skipImageAlpha) {
      ImageView imageView = fragment.imageView;
      if (imageView != null) {
        imageView.setAlpha(value);
      }
    }

    if (fragment.titleVisible) {
      TextView titleText = fragment.titleText;
      if (titleText != null) {
        titleText.setAlpha(value);
      }
    }

    if (fragment.artistVisible) {
      TextView artistText = fragment.artistText;
      if (artistText != null) {
        artistText.setAlpha(value);
      }
    }

    TextView lyricText = fragment.lyricText;
    if (lyricText != null) {
      lyricText.setAlpha(value);
    }

    // A value of 0 gives startColor and 1 gives endColor; 0.5 mixes each ARGB channel halfway.
    int color = ColorUtils.blendARGB(startColor, endColor, value);
    View overlapView = fragment.overlapView;
    if (overlapView != null) {
      overlapView.setBackgroundColor(color);
    }

  }
}
