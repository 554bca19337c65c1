/*
 * Plays a song from the songs tab and waits for both playback and its notification. It then exits
 * through the drawer and checks that the player is released, the activity finishes and the
 * notification is gone.
 */
package com.peldero.frannyplayer.activities;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import app.playback.PlaybackController;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer's exit stops playback, removes the notification and closes the app. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void drawerExitStopsPlaybackAndClosesTheApp() throws Exception {
        MainActivity activity = HostStart.start();
        // Lays out the songs list so that row 0 exists as a child that can be tapped.
        HostStart.listTab(activity, 0);
        HostStart.shownList(activity, 0).getChildAt(0).performClick();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Playback and the notification may start on later looper turns, so the test polls for up
        // to 5 s rather than checking once.
        HostStart.waitFor(() -> PlaybackController.isPlaying() && shadowOf(nm).getNotification(101) != null, 5000);

        HostStart.selectDrawerItem(activity, R.id.exit);
        // A null player shows that playback was stopped and released, not just paused.
        HostStart.waitFor(() -> PlaybackController.mediaPlayer == null && activity.isFinishing(), 5000);
        assertNull(shadowOf(nm).getNotification(101));
    }
}
