/*
 * Calls onInterceptTouchEvent of BSContentLinear and BSLyricFrame directly, with no activity.
 * takes sends a down and one leftward move and reports whether the move is intercepted. A 320 by
 * 20 SeekBar at the top left is the anchor the swipes must keep clear of. The static
 * SettingsPrefs.swipeVolumeEnabled turns the feature on and off, and the After method sets it back
 * to null so no value carries over. Distances are built from the views' own touchSlop,
 * swipeThreshold, edgeTolerance and minSwipe, so the cases follow those values.
 */
package com.peldero.frannyplayer.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;

import app.artwork.SettingsPrefs;

/** Which horizontal moves the full player and the lyric screen take over for the volume. */
@RunWith(RobolectricTestRunner.class)
public class SwipeGestureTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void forgetSetting() {
        SettingsPrefs.swipeVolumeEnabled = null;
    }

    @Test
    public void fullPlayerTakesSwipesBelowTheArtworkOrBesideItAwayFromTheSeekBar() {
        BSContentLinear player = new BSContentLinear(context, null);
        SeekBar seekBar = new SeekBar(context);
        seekBar.layout(0, 0, 320, 20);
        player.setSeekBar(seekBar);
        // far is 5 px past the touch slop, so a move of far counts as a drag while a move of
        // exactly touchSlop does not.
        int far = player.touchSlop + 5;

        // With true, the cases below differ only in y around swipeThreshold: below it the move is
        // taken, above it the move is refused.
        player.setSwipeParams(true, 200);
        SettingsPrefs.swipeVolumeEnabled = true;
        assertTrue(takes(player, 100, player.swipeThreshold + 10, far));
        assertFalse(takes(player, 100, player.swipeThreshold - 10, far));
        assertFalse(takes(player, 100, player.swipeThreshold + 10, player.touchSlop));
        SettingsPrefs.swipeVolumeEnabled = false;
        // The same move is refused once the setting is off.
        assertFalse(takes(player, 100, player.swipeThreshold + 10, far));

        SettingsPrefs.swipeVolumeEnabled = true;
        // With false, x must start more than swipeThreshold plus the move length from the left, so
        // that the move ends past the threshold; y must also clear the seek bar's 20 px bottom by
        // more than edgeTolerance.
        player.setSwipeParams(false, 100);
        assertTrue(takes(player, player.swipeThreshold + far + 10, 20 + player.edgeTolerance + 10, far));
        assertFalse(takes(player, player.swipeThreshold + far + 10, 10, far));
        // Starting only 5 px right of the threshold puts the end of the move left of it, so the
        // move is refused.
        assertFalse(takes(player, player.swipeThreshold + 5, 20 + player.edgeTolerance + 10, far));
    }

    @Test
    public void lyricScreenLeavesTheScrollViewAndTheSeekBarAlone() {
        BSLyricFrame lyric = new BSLyricFrame(context, null);
        SeekBar seekBar = new SeekBar(context);
        seekBar.layout(0, 0, 320, 20);
        lyric.anchorRef = new WeakReference<>(seekBar);
        lyric.edgeTolerance = lyric.minSwipe;
        // With a width of 150, a down at x 100 lands on the scroll view and is left alone, while
        // one at x 200 lies beside it and is taken.
        lyric.setScrollViewWidth(150);
        int far = lyric.touchSlop + 5;
        SettingsPrefs.swipeVolumeEnabled = true;

        assertTrue(takes(lyric, 200, 100, far));
        assertFalse(takes(lyric, 100, 100, far));
        // y 10 is inside the seek bar's 20 px height.
        assertFalse(takes(lyric, 200, 10, far));

        lyric.swipeFromBottom = true;
        lyric.edgeTolerance = lyric.minSwipe / 6;
        // In swipe-from-bottom mode, the x of 100 refused above is now taken; one pixel either
        // side of the seek bar's bottom plus edgeTolerance decides.
        assertTrue(takes(lyric, 100, 20 + lyric.edgeTolerance + 1, far));
        assertFalse(takes(lyric, 100, 20 + lyric.edgeTolerance - 1, far));
    }

    /** Whether the view intercepts a move of dx to the left from (x, y). */
    private static boolean takes(ViewGroup view, float x, float y, int dx) {
        long t = SystemClock.uptimeMillis();
        view.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        return view.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - dx, y, 0));
    }
}
