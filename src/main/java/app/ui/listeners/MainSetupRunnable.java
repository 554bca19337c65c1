/*
 * Runnable that shows the main activity's main content through showMainContent each time it runs.
 */
package app.ui.listeners;

import com.peldero.frannyplayer.activities.MainActivity;

public final class MainSetupRunnable implements Runnable {
    public final MainActivity activity;

    public MainSetupRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showMainContent();
    }
}
