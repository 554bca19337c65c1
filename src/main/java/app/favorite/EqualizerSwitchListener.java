/*
 * Turns the equalizer on or off from a switch. Turning it on posts a SET_EQUALIZER event for the
 * player, and turning it off disables the effects directly. In both cases the static enabled flag
 * is then recorded and the controls are enabled or disabled to match.
 */
package app.favorite;

import android.widget.CompoundButton;

import app.event.PlaybackEvent;
import org.greenrobot.eventbus.EventBus;


public final class EqualizerSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final EqualizerFragment equalizer;

    public EqualizerSwitchListener(EqualizerFragment equalizer) {
        this.equalizer = equalizer;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        EqualizerFragment eq = this.equalizer;

        if (isChecked) {
            EventBus.getDefault().post(new PlaybackEvent("EventsToPlayer.SET_EQUALIZER", true));
        } else {
            EqualizerFragment.setEffectsEnabled(false);
        }

        EqualizerFragment.equalizerEnabled = isChecked;
        eq.setControlsEnabled(isChecked);
    }
}
