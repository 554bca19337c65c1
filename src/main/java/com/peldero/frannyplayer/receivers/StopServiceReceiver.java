/*
 * Forwards any received broadcast, whatever its contents, to the player as STOP_SERVICE on the
 * default EventBus.
 */
package com.peldero.frannyplayer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.PrefsWriter;

import org.greenrobot.eventbus.EventBus;

public class StopServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PrefsWriter.postEvent("EventsToPlayer.STOP_SERVICE", EventBus.getDefault());
    }
}
