/*
 * Linear layout for the bottom sheet's player content that, while the swipe-volume setting is on,
 * turns horizontal drags into offsets for a PlayerSlideListener. onInterceptTouchEvent claims a
 * drag past the touch slop, either below a y threshold when swipeFromBottom is set or right of an
 * x threshold outside the seek bar's band, and posts an event so the bottom sheet stops
 * intercepting. onTouchEvent then reports each step larger than edgeMargin and sends 0 when the
 * touch ends. Touches in the seek bar's band fall back to the default handling.
 */
package com.peldero.frannyplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.event.UiEvent;
import app.player.listeners.PlayerSlideListener;
import app.artwork.ScreenUtils;
import app.artwork.SettingsPrefs;

import java.lang.ref.WeakReference;

public class BSContentLinear extends LinearLayout {

    /**
     * X of the last reported point; reset after each reported step so offsets are relative to it.
     */
    public float downX;
    public OnSwipeListener swipeListener;
    public boolean swipeFromBottom;
    /**
     * A y limit when swipeFromBottom is set, otherwise an x limit; both are compared with
     * view-local touch coordinates.
     */
    public int swipeThreshold;
    /**
     * Both 30dp: edgeMargin is the minimum reported step and padding added to the threshold,
     * edgeTolerance widens the seek bar band above and below.
     */
    public int edgeMargin, edgeTolerance;
    /**
     * Weak, so this layout does not keep a detached seek bar alive.
     */
    public WeakReference<View> seekBarRef;
    /**
     * Reused buffer for getLocationOnScreen, so move events allocate nothing.
     */
    public final int[] location = new int[2];
    public int touchSlop;


    public BSContentLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        edgeMargin = ScreenUtils.dpToPx(30.0F);
        edgeTolerance = edgeMargin;
    }

    public void setSwipeParams(boolean fromBottom, int threshold) {

        swipeFromBottom = fromBottom;
        // Example: threshold 200 px with edgeMargin 90 px (30dp at density 3) gives 290.
        swipeThreshold = threshold + edgeMargin; // Tolerance for swipe.
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (SettingsPrefs.isSwipeVolumeEnabled()) {

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Only horizontal travel is measured, so a mostly vertical drag stays under
                    // the slop and is left to the sheet.
                    int swipeVal = (int) Math.abs(downX - event.getX());
                    if (swipeVal > touchSlop) {

                        if (swipeFromBottom) {

                            // Handle the touch event ourselves if we are swiping below the
                            // threshold.

                            if (event.getY() > swipeThreshold) {
                                UiEvent.postWithFlag("EventsToUI.SET_BS_BEHAVIOR_INTERCEPTABLE",
                                        false);
                                return true;
                            }
                        } else if (null != seekBarRef && null != seekBarRef.get()) {

                            if (event.getX() > swipeThreshold) {
                                // Fit seek bar location (vertical)
                                seekBarRef.get().getLocationOnScreen(location);

                                // The seek bar's screen top is compared with raw Y, both in screen
                                // coordinates, with edgeTolerance added on each side.
                                if (event.getRawY() > location[1] - edgeTolerance && event.getRawY()
                                        < location[1] + seekBarRef.get().getHeight() +
                                        edgeTolerance)
                                    return false; // Do not interfere to the seek bar touch events.
                                else {
                                    UiEvent.postWithFlag(
                                            "EventsToUI.SET_BS_BEHAVIOR_INTERCEPTABLE", false);
                                    return true;
                                }
                            }
                        }
                    }
                    break;
            }
        }

        return false;
    }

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

                    if (!swipeFromBottom && event.getX() > swipeThreshold && null != seekBarRef &&
                            null != seekBarRef.get()) {

                        // Fit seek bar location (vertical)
                        seekBarRef.get().getLocationOnScreen(location);

                        if (event.getRawY() > location[1] - edgeTolerance && event.getRawY() <
                                location[1] + seekBarRef.get().getHeight() + edgeTolerance) {
                            // Transmit the event to the seek bar.
                            try {
                                return super.onTouchEvent(event);
                            } catch (Exception ignored) {
                                ignored.printStackTrace();
                                return false;
                            }
                        }
                    }

                    // Signed: positive when the finger moved left of the last reported point.
                    float swipeVal = (downX - event.getX());

                    if (Math.abs(swipeVal) > edgeMargin) {

                        UiEvent.postWithFlag("EventsToUI.SET_BS_BEHAVIOR_INTERCEPTABLE",
                                false);
                        // Moving downX here makes the next offset relative to this point, not to
                        // the first touch down.
                        downX = event.getX();

                        // The listener must be a PlayerSlideListener, since it is cast before
                        // onSwipe is called.
                        if (null != swipeListener)
                            ((PlayerSlideListener) swipeListener).onSwipe((int) swipeVal);

                        retVal = true;
                    } else retVal = false;

                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Sends 0 so the listener can end the swipe, then goes on into the default
                    // handling.
                    if (swipeListener != null)
                        ((PlayerSlideListener) swipeListener).onSwipe(0);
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

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }


    // Seekbar will be used for capturing hot spot at progress bar location.

    public void setSeekBar(SeekBar seekBar) {
        seekBarRef = new WeakReference<>(seekBar);
    }


    /**
     * Declares no methods; the code casts the listener to PlayerSlideListener to call onSwipe.
     */
    public interface OnSwipeListener { }


}
