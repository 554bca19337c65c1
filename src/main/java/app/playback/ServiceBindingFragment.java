/*
 * Binds PlayService through the application context, keeps the service reference it gets back, and
 * publishes play-button state as sticky UI events. onCreate starts an image-loader thread and then
 * binds. The connection callback stores the service and posts the button state, which onResume
 * posts again. Successful binds are recorded in the static connections list shared by every
 * instance, and earlier ones are unbound from there. onDestroy shuts the image-loader thread down,
 * and onStop removes the notification when the player is stopped.
 */
package app.playback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.library.ShortTaskThread;

import androidx.fragment.app.Fragment;

import com.peldero.frannyplayer.services.PlayService;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class ServiceBindingFragment extends Fragment {

    public PlayService service = null;

    public Intent              serviceIntent        = null;

    public static ArrayList<ServiceConnection> connections;

    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for the binder PlayService hands back in this process. The
            // qualified this is needed because the parameter named service shadows the field.
            PlayService.PlayBinder binder = (PlayService.PlayBinder) service;
            ServiceBindingFragment.this.service = binder.getService();

            updatePlayButtonState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // This method has no parameter named service, so this line clears the fragment's
            // field.
            service = null;
        }
    };

    public ShortTaskThread imageLoader;

    public final void bindToService() {
        // Without an attached activity there is no context, so the bind is retried every 10 ms on
        // the main thread until one appears.
        if (getActivity() == null) {
            new Handler(Looper.getMainLooper()).postDelayed(new RetryBindTask(this), 10);
            return;
        }

        Context appContext = getActivity().getApplicationContext();

        if (serviceIntent == null)
            serviceIntent = new Intent(appContext, PlayService.class);

        boolean bound = appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (bound) {
            // Unbinding runs after the new bind succeeds and before serviceConnection is added, so
            // it works on the connections recorded by earlier calls.
            unbindFromService(appContext);

            if (connections == null)
                connections = new ArrayList<>();

            connections.add(serviceConnection);
        }
        else
            Log.e("ServiceBindingFragment", "Error: The requested service doesn't exist, or this client isn't allowed access to it.");
    }


    public final void unbindFromService(Context appContext) {
        if (connections == null)
            connections = new ArrayList<>();

        for (ServiceConnection connection : connections)
            appContext.unbindService(connection);

        if (connections != null)
            connections.clear();
    }


    public final void updatePlayButtonState() {
        if ( service == null ) return;

        if( service.player != null && service.player.resumeOnPrepare ) {
            // While the player is set to resume once prepared, a toggle is sent instead of a
            // button state.
            PlaybackEvent.post("EventsToPlayer.TOGGLE");
            return;
        }

        String allListTitle = PlaybackQueue.allListTitle;

        // Sticky posts keep the latest state for subscribers that register later. The player's
        // isPlaying is checked before the service's, giving PLAYING, then PAUSED, then STOPPED.
        if ( PlaybackController.isPlaying() )
            EventBus.getDefault().postSticky(new UiEvent("EventsToUI.BUTTON_STATE_CHANGE", "EventsToUI.PLAYING"));

        else if ( service.isPlaying() )
            EventBus.getDefault().postSticky(new UiEvent("EventsToUI.BUTTON_STATE_CHANGE", "EventsToUI.PAUSED"));

        else
            EventBus.getDefault().postSticky(new UiEvent("EventsToUI.BUTTON_STATE_CHANGE", "EventsToUI.STOPPED"));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new ShortTaskThread("ImageLoader");
        imageLoader.start();
        bindToService();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if( imageLoader != null ) {
            EventBus.getDefault().unregister(imageLoader);
            // The pending-task count is set to -1 and the handler cleared before the looper quits
            // and the thread is interrupted.
            ShortTaskThread.pendingShortTasks.getAndSet(-1);
            imageLoader.handler = null;
            imageLoader.quit();
            imageLoader.interrupt();
            imageLoader = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (service != null)
            updatePlayButtonState();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (service != null && service.player != null) {
            PlaybackController player = service.player;

            // The notification is removed only when the player is fully STOPPED at the time the
            // fragment stops.
            if( player.state == PlaybackController.PlaybackState.STOPPED )
                player.removeNotification(false);
        }
    }
}
