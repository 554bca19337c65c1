/*
 * Frame layout for the lyric page that, while the swipe-volume setting is on, turns horizontal
 * drags into calls to MainActivity.adjustVolume. On touch down onInterceptTouchEvent records the
 * anchor view's screen position, and on a move past the touch slop it takes over the drag. With
 * swipeFromBottom that needs the touch below the anchor; otherwise it needs the touch right of
 * scrollViewWidth and outside the anchor's vertical band. onTouchEvent then sends each step above
 * 30dp and 0 when the touch ends. Taking a drag also posts an event so the bottom sheet stops
 * intercepting.
 */
package com.peldero.frannyplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import app.event.UiEvent;
import app.player.listeners.LyricFrameListener;
import app.artwork.ScreenUtils;
import app.artwork.SettingsPrefs;

import com.peldero.frannyplayer.activities.MainActivity;

import java.lang.ref.WeakReference;

public class BSLyricFrame extends FrameLayout {

    public float downX;
    public OnSwipeListener swipeListener;
    public boolean swipeFromBottom;
    public int edgeTolerance;
    /**
     * X limit set through setScrollViewWidth; moves left of it stay with the children when
     * swipeFromBottom is off.
     */
    public int scrollViewWidth;
    public int touchSlop;
    public final int minSwipe = ScreenUtils.dpToPx(30.0F);
    public final int[] location = new int[2];
    /**
     * Read in onInterceptTouchEvent; location holds its screen position from the latest touch
     * down.
     */
    public WeakReference<View> anchorRef;


    public BSLyricFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Capturing swipe event to offset lyric page.
     */

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean retVal;

        if (SettingsPrefs.isSwipeVolumeEnabled()) {

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    retVal = true;
                    break;

                case MotionEvent.ACTION_MOVE:

                    // Signed offset from the last reported point; positive for a leftward move.
                    float swipeVal = (downX - event.getX());

                    if (Math.abs(swipeVal) > minSwipe) {

                        UiEvent.postWithFlag("EventsToUI.SET_BS_BEHAVIOR_INTERCEPTABLE",
                            false);
                        // Moving downX makes each later offset relative to this point, so steps
                        // are reported one at a time.
                        downX = event.getX();

                        if (null != swipeListener) {
                            int offset = (int) swipeVal;
                            // The listener must be a LyricFrameListener; the offset reaches the
                            // activity only when the fragment is hosted by a MainActivity.
                            Fragment fragment = ((LyricFrameListener) swipeListener).fragment;
                            if (fragment.getActivity() instanceof MainActivity)
                                ((MainActivity) fragment.getActivity()).adjustVolume(offset);
                        }

                        retVal = true;
                    } else retVal = false;

                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                    if (swipeListener != null) {
                        Fragment fragment = ((LyricFrameListener) swipeListener).fragment;
                        // Sends 0 so the activity can end the adjustment, then goes on into the
                        // default handling.
                        if (fragment.getActivity() instanceof MainActivity)
                            ((MainActivity) fragment.getActivity()).adjustVolume(0);
                    }
                    // Fall through to the default handling.
                default:
                    try {
                        retVal = super.onTouchEvent(event);
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                        retVal = false;
                    }
            }
        } else {
            try {
                retVal = super.onTouchEvent(event);
            } catch (Exception ignored) {
                ignored.printStackTrace();
                retVal = false;
            }
        }

        return retVal;
    }

    /**
     * If user is swiping down or up, release the system. Otherwise transfer the event to the UI.
     */

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (!SettingsPrefs.isSwipeVolumeEnabled())
            return false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // The anchor's position is captured once per gesture, on down, and reused for
                // every move.
                if (null != anchorRef && null != anchorRef.get())
                    anchorRef.get().getLocationOnScreen(location);
                break;

            case MotionEvent.ACTION_MOVE:
                float y = event.getRawY();
                float x = event.getX();

                if (swipeFromBottom) {
                    // Moves whose screen y is above the anchor's bottom plus edgeTolerance stay
                    // with the children.
                    if (y < location[1] + anchorRef.get().getHeight() + edgeTolerance)
                       return false;
                } else if (x < scrollViewWidth) {
                    return false;
                }

                // Only horizontal travel beyond the touch slop counts as a swipe.
                int swipeVal = (int) Math.abs(downX - event.getX());

                if (swipeVal > touchSlop) {


                    // Handle the touch event ourselves outside the anchor view. Allow system
                    // to manage sliding window in other cases.

                    if (swipeFromBottom ||
                            y < location[1] - edgeTolerance ||
                            y > location[1] + anchorRef.get().getHeight() + edgeTolerance) {

                        UiEvent.postWithFlag("EventsToUI.SET_BS_BEHAVIOR_INTERCEPTABLE", false);

                        return true;
                    }
                }
                break;

        }

        return false;
    }


    public interface OnSwipeListener { }


    public void setOnSwipeListener(OnSwipeListener listener) {

        swipeListener = listener;
    }


    public void setScrollViewWidth(int scrollViewWidth) { this.scrollViewWidth = scrollViewWidth; }
}
