/*
 * Keeps a reference to the main activity for use as a TripleSwitch state-change listener.
 */
package app.ui.listeners;

import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.views.TripleSwitch;

public final class TripleSwitchListener implements TripleSwitch.OnStateChangeListener {
    public final MainActivity activity;

    public TripleSwitchListener(MainActivity activity) {
        this.activity = activity;
    }
}
