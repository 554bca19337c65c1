/*
 * Runs artwork loads, a button-icon preload and queued Runnables on a second HandlerThread, and
 * applies finished images to views on the main thread. onReceive, subscribed on the main thread,
 * forwards each request as a handler message. The handler does the work and counts
 * pendingShortTasks down once per counted message. Lock screen requests are deduplicated as in
 * LongTaskThread, and the SET_IMAGE events touch a view only while its tag still matches the
 * request's song key.
 */
package app.library;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import app.artwork.ArtworkLoader;
import app.audio.library.ArtworkHolder;
import app.audio.library.ColoredThumbnailRequest;
import app.audio.library.ThumbnailRequest;
import app.event.CallbackEvent;
import app.favorite.AlbumListFragment;
import app.library.list.AlbumAdapter;
import app.player.listeners.ImagePagerAdapter;
import app.playback.PlaybackQueue;

import com.peldero.frannyplayer.activities.MainActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Background thread for short tasks, mostly artwork loading.
 */
public class ShortTaskThread extends HandlerThread {

    // -1 until the looper is prepared
    public static final AtomicInteger pendingShortTasks = new AtomicInteger(-1);

    /**
     * Assigned in onLooperPrepared before registration, so the lock screen case never calls
     * hasMessages on a null handler.
     */
    public Handler handler;
    public ArtworkHolder pendingRequest;
    /**
     * The newest lock screen request that has not yet claimed its count.
     */
    private final AtomicReference<ArtworkHolder> queuedLockScreen = new AtomicReference<>();
    public boolean activityFlag = false;

    public ShortTaskThread(String name) {
        super(name);
        if(MainActivity.permissionGranted) this.activityFlag = true;
    }

    @Override
    public void onLooperPrepared() {
        super.onLooperPrepared();
        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Counted cases fall through to the single decrement after the switch; cases that
                // return skip it.
                switch (msg.what) {

                    case -1: // EXECUTE_SHORT_RUNNABLE
                        ((Runnable) msg.obj).run();
                        break;

                    case 0: // initial preload
                        // The preload returns before the decrement, so it never changes
                        // pendingShortTasks.
                        for (int id : ArtworkLoader.buttonIconIds) {
                            ArtworkLoader.loadButtonBitmap(id);
                        }
                        return;

                    case 100: // LOAD_IMAGE_AT_GIVEN_SIZE
                        ArtworkLoader.deliverThumbnail((ThumbnailRequest) msg.obj);
                        break;

                    case 101: // LOAD_IMAGE_THUMBNAIL
                        ArtworkLoader.deliverAlbumArt((ThumbnailRequest) msg.obj);
                        break;

                    case 102: // LOAD_IMAGE_DISK_CACHED
                        AlbumAdapter.loadThumbnail((ThumbnailRequest) msg.obj, activityFlag);
                        break;

                    case 103: // LOAD_IMAGE_VIEW_PAGER
                        ImagePagerAdapter.prepareItem((ColoredThumbnailRequest) msg.obj);
                        break;

                    case 105: // LOAD_IMAGE_LOCK_SCREEN
                        // Example: request A is queued, then B replaces it, and the main thread
                        // decrements for A. If A still runs, its compareAndSet fails and the
                        // return below avoids a second decrement.
                        boolean claimed = queuedLockScreen.compareAndSet((ArtworkHolder) msg.obj, null);
                        ArtworkLoader.loadArtAndColors((ArtworkHolder) msg.obj);
                        // A request that a newer one already counted down skips the decrement.
                        if (!claimed) return;
                        break;

                    case 106: // LOAD_IMAGE_MINI_ALBUM
                        AlbumListFragment.loadImage((ThumbnailRequest) msg.obj);
                        break;

                    default:
                        // Unknown codes are ignored and do not count down.
                        return;
                }
                pendingShortTasks.getAndDecrement();
            }
        };
        // Moves the count from -1 to 0 once the handler exists; LongTaskThread.isBusy compares its
        // own short count against this value.
        pendingShortTasks.getAndSet(0);
        EventBus.getDefault().register(this);
        // The button icons are preloaded only if MainActivity.loading is true at this point.
        if (MainActivity.loading) handler.sendEmptyMessage(0);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceive(CallbackEvent event){
        switch(event.name){

            /** APP COMMAND / UI SIGNALS */

            case "TaskRouter.EXECUTE_SHORT_RUNNABLE":

                Runnable myRunnable = event.action;
                // No count is raised here, while the -1 case counts down after running the
                // Runnable.
                sendToHandler(-1, myRunnable);
                break;

            case "TaskRouter.PERMISSION_GRANTED":

                activityFlag = true;
                break;

            /** ALBUM ART REQUESTS */

            case "TaskRouter.LOAD_IMAGE_DISK_CACHED":
                ThumbnailRequest request_2 = event.listener;
                sendToHandler(102, request_2);
                break;

            case "TaskRouter.LOAD_IMAGE_AT_GIVEN_SIZE":
                ThumbnailRequest request = event.listener;
                sendToHandler(100, request);
                break;

            case "TaskRouter.LOAD_IMAGE_THUMBNAIL":
                ThumbnailRequest requestAlt = event.listener;
                sendToHandler(101, requestAlt);
                break;

            case "TaskRouter.LOAD_IMAGE_MINI_ALBUM":
                ThumbnailRequest requestAlt_2 = event.listener;
                sendToHandler(106, requestAlt_2);
                break;

            case "TaskRouter.LOAD_IMAGE_VIEW_PAGER":
                ColoredThumbnailRequest requestAlt_1 = event.handler;
                sendToHandler(103, requestAlt_1);
                break;

            case "TaskRouter.LOAD_IMAGE_LOCK_SCREEN":
                // only the latest lock screen request is kept
                if(handler.hasMessages(105, pendingRequest)){
                    // Matched by identity with the pendingRequest instance. Its decrement is done
                    // below unless this thread already claimed it.
                    handler.removeMessages(105, pendingRequest);
                }
                pendingRequest = new ArtworkHolder(PlaybackQueue.getCurrentSong());
                // Releases the displaced request's count once; this pairs with the compareAndSet
                // in case 105.
                if(queuedLockScreen.getAndSet(pendingRequest) != null) pendingShortTasks.getAndDecrement();
                sendToHandler(105, pendingRequest);
                break;

            /** SETTING IMAGES ON THE MAIN THREAD */

            case "EventsToShortTask.SET_IMAGE":
                // only set the image if the view still shows the same song
                ThumbnailRequest request_3 = event.listener;
                // The views are held weakly, so a view already collected is skipped. The tag must
                // equal the song key as text, which leaves out views reused for another song.
                WeakReference<ImageView> imageReference = request_3.imageViewRef;
                String imageTag = String.valueOf(request_3.song.key);
                if (imageReference.get() != null && imageTag.equals(imageReference.get().getTag())) {
                    imageReference.get().setImageBitmap(request_3.bitmap);
                    break;
                }
                break;

            case "EventsToShortTask.SET_IMAGE_VIEW_PAGER":
                // only set the image and background if the views still show the same song
                ColoredThumbnailRequest request_1 = event.handler;
                WeakReference<ImageView> imageReference_1 = request_1.imageViewRef;
                WeakReference<View> viewReference = request_1.viewRef;
                String imageTag_1 = String.valueOf(request_1.song.key);
                if (imageReference_1.get() != null && imageTag_1.equals(imageReference_1.get().getTag())) {
                    imageReference_1.get().setImageBitmap(request_1.bitmap);
                }
                // The background view is checked on its own, so either view can be updated without
                // the other.
                if (viewReference.get() != null && imageTag_1.equals(viewReference.get().getTag())) {
                    viewReference.get().setBackground(request_1.gradient);
                }
                break;
        }
    }

    public final void sendToHandler(final int what, final Object object) {
        if (handler != null) {
            Message message = handler.obtainMessage(what, object);
            handler.sendMessage(message);
        }
    }
}
