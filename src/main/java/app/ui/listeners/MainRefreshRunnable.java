/*
 * Runnable that reapplies the main activity's window background each time it runs, by calling
 * applyWindowBackground.
 */
package app.ui.listeners;

import com.peldero.frannyplayer.activities.MainActivity;

public final class MainRefreshRunnable implements Runnable {
    public final MainActivity activity;

    public MainRefreshRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.applyWindowBackground();
    }
}
