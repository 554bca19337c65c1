/*
 * Shows a popup snack bar at the top of the screen with a message, a fixed "deleted" subline and
 * an undo button. It dismisses itself three seconds after each show or on an upward fling. The
 * first showSnackBar call that has a context builds the popup, its views and a main-thread
 * handler. Later calls reuse them, only swapping the text and the undo listener and restarting the
 * timer. onDestroyView releases all of it, so the next call builds a fresh popup.
 */
package app.ui.handler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;

import app.artwork.ScreenUtils;
import app.player.util.PlaybackUtils;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;

import java.lang.reflect.Field;

public class SnackBarFragment extends Fragment {

  /**
   * 30 dp converted to pixels once, at class load. It is the minimum upward travel for a fling to
   * dismiss the popup.
   */
  public static final int SWIPE_THRESHOLD = ScreenUtils.dpToPx(30);
  /**
   * Tags the delayed dismiss, so removeCallbacksAndMessages(token) cancels just that task.
   */
  public Object token = new Object();
  public Runnable dismissTask = new DismissRunnable(this);
  public Button undoButton;
  public PopupWindow snackBarWindow;
  public Handler handler;
  public LinearLayout container;
  public TextView messageView;

  public SnackBarFragment() {
    // Required empty public constructor
  }

  public void showSnackBar(String deleteMessage, @Nullable View.OnClickListener listener) {
    // This build step is skipped when a popup already exists. Without a context the window stays
    // null, so the show step below is skipped too.
    if (snackBarWindow == null && getContext() != null) {
      final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      if (layoutInflater == null) {
        return;
      }
      // container only supplies layout params here. showAtLocation below uses it as the anchor, so
      // it must be attached to a window by then.
      final View rootView = layoutInflater.inflate(R.layout.dialog_snack_bar, container, false);
      snackBarWindow = new PopupWindow(getContext());
      snackBarWindow.setContentView(rootView);
      snackBarWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
      snackBarWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
      snackBarWindow.setAnimationStyle(R.style.DialogAnimationSnackBar);
      snackBarWindow.setOutsideTouchable(false);
      snackBarWindow.setFocusable(false);
      snackBarWindow.setClippingEnabled(false);
      snackBarWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

      handler = new Handler(Looper.getMainLooper());

      messageView = rootView.findViewById(R.id.message);
      messageView.setMaxLines(1);
      final TextView sub = rootView.findViewById(R.id.message2);
      sub.setVisibility(View.VISIBLE);
      sub.setText(getString(R.string.snack_bar_deleted));

      if (getContext() != null) {
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new SwipeDismissListener());
        final View view = rootView.findViewById(R.id.root);
        view.setOnTouchListener(new GestureTouchListener(gestureDetector));
      }

      undoButton = rootView.findViewById(R.id.button_close);
      undoButton.setText(getString(R.string.snack_bar_undo));
      ScreenUtils.setTextViewSize(undoButton, 15);

      final View statusBarSpacer = rootView.findViewById(R.id.spacer_status_bar);

      // Sets PopupWindow's private mLayoutInScreen flag by reflection, which works together with
      // disabled clipping to let the popup reach the top edge. Any failure is only printed, and
      // the popup is then shown without the flag.
      try {
        Field field = PopupWindow.class.getDeclaredField("mLayoutInScreen");
        field.setAccessible(true);
        field.set(snackBarWindow, true);
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      // The top space comes from MainActivity.pendingIndex. In portrait it becomes a spacer view,
      // and in landscape it is added to the bar height. Other activities get no extra space.
      int statusBarHeight = 0;
      if (ScreenUtils.isPortrait()) {
        if (getActivity() instanceof MainActivity) {
          statusBarSpacer.setVisibility(View.VISIBLE);
          final ViewGroup.LayoutParams layoutParams = statusBarSpacer.getLayoutParams();
          final MainActivity activity = (MainActivity) getActivity();
          layoutParams.height = activity.pendingIndex;
          statusBarSpacer.setLayoutParams(layoutParams);
        }
      } else {
        if (getActivity() instanceof MainActivity) {
          final MainActivity activity = (MainActivity) getActivity();
          statusBarHeight = activity.pendingIndex;
        }
      }

      final TypedValue typedValue = new TypedValue();
      int windowHeight = 0;
      // If actionBarSize does not resolve, windowHeight stays 0. The bar then keeps its inflated
      // size and gets no width limit.
      if (getActivity() != null && getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
        windowHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
      }

      if (windowHeight != 0) {
        final LinearLayout linearLayout = rootView.findViewById(R.id.linear);
        final ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        // For example, a 168 px action bar plus a landscape pendingIndex of 72 gives a 240 px bar.
        params.height = windowHeight + statusBarHeight;
        linearLayout.setLayoutParams(params);
        linearLayout.post(new LayoutWidthLimiter(linearLayout));
      }

    }

    if (snackBarWindow != null && handler != null) {
      // Cancels any pending dismiss from an earlier show, so the three-second timer restarts from
      // this call.
      handler.removeCallbacksAndMessages(token);
      if (messageView != null) {
        messageView.setText(deleteMessage);
      }
      if (undoButton != null) {
        undoButton.setOnClickListener(null);
        undoButton.setOnClickListener(listener);
      }
      // Dismissing first lets a popup that is still visible be shown again for this call.
      snackBarWindow.dismiss();
      snackBarWindow.showAtLocation(container, Gravity.TOP, 0, 0);
      // The delay is based on uptime: a show at uptime 10000 ms schedules the dismiss for 13000
      // ms.
      handler.postAtTime(dismissTask, token, SystemClock.uptimeMillis() + 3000);
    }
  }

  /**
   * Releases everything showSnackBar built. The new token and dismiss task give the next popup its
   * own timer tag.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (undoButton != null) {
      undoButton.setOnClickListener(null);
      undoButton = null;
    }
    if (snackBarWindow != null) {
      snackBarWindow.dismiss();
      snackBarWindow = null;
    }
    if (handler != null) {
      handler.removeCallbacksAndMessages(token);
      handler = null;
    }
    this.token = new Object();
    this.dismissTask = new DismissRunnable(this);
    this.messageView = null;
    this.emptyText = null;
  }

  /**
   * Returns early when emptyText already has the target visibility, so repeated calls skip the
   * fade. Hidden means GONE, and the 300 ms fade runs only when showing with animate set to true.
   */
  public void setEmptyViewVisible(boolean visible, boolean animate) {
    int vis;
    if (visible) {
      vis = View.VISIBLE;
    } else {
      vis = View.GONE;
    }
    if (emptyText != null) {
      if (emptyText.getVisibility() == vis) {
        return;
      }
      /*Set the drawable if it's null*/
      if (visible) {
        // Index 1 is the top drawable. It is loaded once, on the first show that has a context.
        if (emptyText.getCompoundDrawables()[1] == null) {
          if (getContext() != null) {
            final Drawable drawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_note_no_music);
            emptyText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
          }
        }
      }

      emptyText.setVisibility(vis);

      if (visible && animate) {
        PlaybackUtils.animateViewsAlpha(new View[]{emptyText}, 300);
      }
    }
  }

  /**
   * Dismisses when the fling moves up by more than SWIPE_THRESHOLD and the vertical speed exceeds
   * 200 px/s in either direction. For example, at density 3 the threshold is 90 px, so a fling
   * from y 400 to y 300 at -900 px/s dismisses the popup.
   */
  public class SwipeDismissListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
      if ((event1.getY() - event2.getY()) > SWIPE_THRESHOLD && Math.abs(velocityY) > 200) {
        if (snackBarWindow != null) {
          snackBarWindow.dismiss();
        }
      }
      return false;
    }
  }

  public TextView emptyText;
}
