/*
 * Posted to run after layout, so getWidth reflects the measured width. It narrows the layout to
 * 360 dp only when the layout came out wider, and leaves narrower layouts unchanged.
 */
package app.ui.handler;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.artwork.ScreenUtils;

public final class LayoutWidthLimiter implements Runnable {
  public final LinearLayout layout;
  public LayoutWidthLimiter(LinearLayout layout) {this.layout = layout;}

  @Override
  public final void run() {
    final int threshold = SnackBarFragment.SWIPE_THRESHOLD;
    final int width = ScreenUtils.dpToPx(360);
    if ((layout.getWidth() > width)) {
      final ViewGroup.LayoutParams params = layout.getLayoutParams();
      params.width = width;
      layout.setLayoutParams(params);
    }
  }
}
