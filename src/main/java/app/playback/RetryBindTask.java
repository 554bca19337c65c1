package app.playback;

import android.content.ServiceConnection;

import java.util.ArrayList;

/**
 * Retries binding to {@link com.peldero.frannyplayer.services.PlayService};
 * posted with a 10 ms delay when the host activity is not yet available.
 */
public final class RetryBindTask implements Runnable {

    public final ServiceBindingFragment fragment;

    public RetryBindTask(ServiceBindingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ArrayList<ServiceConnection> connections = ServiceBindingFragment.connections;
        // bindToService posts this task again while the host is still missing, so the retries
        // repeat every 10 ms.
        fragment.bindToService();
    }
}
