package app.ui.handler;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Passes touches to the gesture detector that dismisses the popup on swipe.
 */
public final class GestureTouchListener implements View.OnTouchListener {
  public final GestureDetector gestureDetector;
  public GestureTouchListener(GestureDetector gestureDetector) {this.gestureDetector = gestureDetector;}

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    final int threshold = SnackBarFragment.SWIPE_THRESHOLD;
    // The detector's result is inverted. A handled gesture returns false, and the view also
    // processes that event.
    return !gestureDetector.onTouchEvent(event);
  }
}
