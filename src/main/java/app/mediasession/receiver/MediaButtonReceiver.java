/*
 * Broadcast receiver holding one integer constant, NONE, equal to 0.
 */
package app.mediasession.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MediaButtonReceiver extends BroadcastReceiver {

    public static final int NONE = 0;
	@Override
    public void onReceive(Context context, Intent intent) {
    }
}
