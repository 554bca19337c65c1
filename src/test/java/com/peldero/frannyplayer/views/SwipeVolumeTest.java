/*
 * Runs the main activity, starts the first song, expands the bottom sheet and swipes across the
 * full player and then the lyric screen, checking the music volume and the percentage text after
 * each swipe. The volume starts at 10. A leftward swipe on the player must lower it one step to 9,
 * and a rightward swipe on the lyric screen must raise it back to 10. The percentage is visible
 * during a swipe and hidden again on ACTION_UP. Every gesture goes through touch, which keeps one
 * down time for all of its events.
 */
package com.peldero.frannyplayer.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.recyclerview.widget.RecyclerView;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.player.listeners.BottomSheetContent;
import app.player.listeners.LyricFragment;
import app.playback.PlaybackQueue;

/** A horizontal swipe on the full player or the lyric screen steps the music volume and shows its percentage. */
@RunWith(RobolectricTestRunner.class)
public class SwipeVolumeTest {

    @Test
    public void swipeOnTheFullPlayerAndTheLyricScreenStepsTheMusicVolume() throws Exception {
        MainActivity activity = HostStart.start();
        AudioManager audio = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Flag 0 sets the volume without showing any system UI, and a known start of 10 lets the
        // expected values be written as constants.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        HostStart.listTab(activity, 0);
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        HostStart.waitFor(() -> PlaybackQueue.getCurrentSong() != null, 5000);
        activity.findViewById(R.id.mini_play_control_layout).performClick();
        BSContainerFragment container = activity.bottomSheetFragment;
        // Both conditions are needed: the sheet has to be expanded and the content fragment has to
        // have a view before the test can touch it.
        HostStart.waitFor(() -> activity.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED
                && shown(container) instanceof BottomSheetContent, 5000);
        BottomSheetContent player = (BottomSheetContent) shown(container);
        BSContentLinear root = player.getView().findViewById(R.id.root);
        TextView percent = activity.findViewById(R.id.text_volume);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The swipe starts 2 px in from the right edge. In swipe-from-bottom mode y is halfway
        // between swipeThreshold and the bottom, otherwise it is 2 px from the top.
        float x = root.getWidth() - 2, y = root.swipeFromBottom ? (root.swipeThreshold + root.getHeight()) / 2f : 2;
        long t = touch(root, 0, MotionEvent.ACTION_DOWN, x, y);
        // The first move goes just past the slop so the gesture becomes a drag. The second goes a
        // further edgeMargin plus 10 px, enough for exactly one volume step.
        touch(root, t, MotionEvent.ACTION_MOVE, x - root.touchSlop - 2, y);
        touch(root, t, MotionEvent.ACTION_MOVE, x - root.touchSlop - root.edgeMargin - 10, y);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The text is 100 times the volume, divided by the maximum with integer division; for
        // example, with a maximum of 15 it is 900 / 15 = 60.
        assertEquals(String.valueOf(900 / max), percent.getText().toString());
        assertEquals(View.VISIBLE, percent.getVisibility());
        touch(root, t, MotionEvent.ACTION_UP, x - root.touchSlop - root.edgeMargin - 10, y);
        assertEquals(View.INVISIBLE, percent.getVisibility());

        ((ViewGroup) player.viewPager.getChildAt(0)).findViewById(R.id.image_view).performClick();
        HostStart.waitFor(() -> shown(container) instanceof LyricFragment && shown(container).getView().getHeight() > 0, 3000);
        BSLyricFrame frame = shown(container).getView().findViewById(R.id.root_frame);
        x = 2;
        // The swipe starts at the bottom-left corner and moves right, which must raise the volume.
        y = frame.getHeight() - 2;
        t = touch(frame, 0, MotionEvent.ACTION_DOWN, x, y);
        touch(frame, t, MotionEvent.ACTION_MOVE, x + frame.touchSlop + 2, y);
        touch(frame, t, MotionEvent.ACTION_MOVE, x + frame.touchSlop + frame.minSwipe + 10, y);
        // A single step up brings the volume back to the starting 10.
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(String.valueOf(1000 / max), percent.getText().toString());
        touch(frame, t, MotionEvent.ACTION_UP, x + frame.touchSlop + frame.minSwipe + 10, y);
        assertEquals(View.INVISIBLE, percent.getVisibility());
    }

    /**
     * Returns the content fragment only once it has a view, so the waitFor conditions can check
     * its type and use getView without getting null.
     */
    private static Fragment shown(BSContainerFragment container) {
        Fragment content = container.getChildFragmentManager().findFragmentByTag("ContentFragment");
        return content == null || content.getView() == null ? null : content;
    }

    /** One touch event at time t (a new gesture when t is 0); returns the gesture's start time. */
    private static long touch(View view, long t, int action, float x, float y) {
        // The down time stays the same for every event of a gesture, while each event time is the
        // current uptime.
        long down = t == 0 ? SystemClock.uptimeMillis() : t;
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        return down;
    }
}
