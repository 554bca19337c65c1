/*
 * Saves the switch's state as the boolean preference sleep_timer_finish_app each time it toggles;
 * holding no state, one shared INSTANCE serves every switch.
 */
package app.ui.dialog;

import android.widget.CompoundButton;

import app.common.PrefsWriter;

import com.peldero.frannyplayer.MyApp;

public final class SleepTimerFinishListener implements CompoundButton.OnCheckedChangeListener {
    public static final SleepTimerFinishListener INSTANCE = new SleepTimerFinishListener();

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        PrefsWriter.putBoolean(MyApp.instance, "sleep_timer_finish_app", checked);
    }
}
