package app.ui.listeners;

import androidx.drawerlayout.widget.DrawerLayout;

import com.peldero.frannyplayer.activities.MainActivity;

public final class DrawerCloseRunnable implements Runnable {
    public final MainActivity activity;

    public DrawerCloseRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.updateLayoutForFragment();
        DrawerLayout drawerLayout = activity.drawerLayout;
        // 8388611 is Gravity.START. The sleep timer display starts only when isDrawerOpen returns true for
        // that edge.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(8388611)) {
            activity.startSleepTimerDisplay();
        }
    }
}
