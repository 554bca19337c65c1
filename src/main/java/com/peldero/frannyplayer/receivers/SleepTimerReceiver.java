/*
 * Forwards any received broadcast, whatever its action or extras, as SLEEP_TIMER_TRIGGERED on the
 * default EventBus.
 */
package com.peldero.frannyplayer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.PrefsWriter;

import org.greenrobot.eventbus.EventBus;

public class SleepTimerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PrefsWriter.postEvent("EventsToPlayer.SLEEP_TIMER_TRIGGERED", EventBus.getDefault());
    }
}
