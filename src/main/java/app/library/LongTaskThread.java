/*
 * Runs database rebuilds, updates and playlist reads, tag edits, artwork loads and queued
 * Runnables on one HandlerThread, while their results are applied on the main thread. Main-thread
 * EventBus handlers in onReceive count a long task up and post a worker or a message to this
 * thread's handler. The worker later posts a FINISH event back; its handler counts down and copies
 * the new song list into AudioRepository. The static counters and looperReady feed isBusy, which
 * also compares shortTaskCount with ShortTaskThread.pendingShortTasks.
 */
package app.library;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.artwork.ArtworkLoader;
import app.audio.library.ArtworkHolder;
import app.audio.library.AudioRepository;
import app.audio.library.ColoredThumbnailRequest;
import app.audio.library.Playlist;
import app.audio.library.Song;
import app.audio.library.SongGroup;
import app.audio.library.ThumbnailRequest;
import app.audio.library.TitleComparator;
import app.event.AppEvent;
import app.event.ComplexEvent;
import app.event.UiEvent;
import app.favorite.AlbumListFragment;
import app.library.list.AlbumAdapter;
import app.library.list.SongAdapter;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;
import app.player.listeners.ImagePagerAdapter;
import app.ui.dialog.EditTagDialog;
import app.ui.dialog.PlaylistNameDialog;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Background thread for database work, tag editing and, when routed here, short tasks.
 */
public class LongTaskThread extends HandlerThread {

    /**
     * Set at the end of onLooperPrepared, after the handler exists and EventBus registration is
     * done; isBusy reports busy until then.
     */
    public static boolean looperReady;
    /**
     * Set after a CREATE_DB_FINISH or READ_DB_FINISH has been applied; nothing here clears it.
     */
    public static boolean playlistUpdated;

    /**
     * Long tasks are counted up on the main thread before they are queued. Database and tag tasks
     * are counted down when their FINISH event is handled (or a single tag edit fails), so the count stays raised until
     * the results have been applied on the main thread.
     */
    public static volatile AtomicInteger longTaskCount = new AtomicInteger(0);
    /**
     * Short tasks routed to this thread; counted down by each handled short message, and by a lock
     * screen request that a newer one displaced before it could claim itself.
     */
    public static final AtomicInteger shortTaskCount = new AtomicInteger(0);

    /**
     * Created in onLooperPrepared before EventBus registration, so every onReceive case, including
     * those calling handler.post directly, sees it non-null.
     */
    public Handler handler;
    /**
     * The newest lock screen request sent to the handler, kept so a still-queued one can be found
     * and removed by identity.
     */
    public ArtworkHolder pendingRequest;
    /**
     * The newest lock screen request that has not yet claimed its count; whichever clears it, the
     * handler or a newer request, releases that request's short count once.
     */
    private final AtomicReference<ArtworkHolder> queuedLockScreen = new AtomicReference<>();
    /**
     * Passed to AlbumAdapter.loadThumbnail; true from construction if the permission was already
     * granted, otherwise from TaskRouter.PERMISSION_GRANTED.
     */
    public boolean activityFlag = false;

    public LongTaskThread(String name) {
        super(name);
        if(MainActivity.permissionGranted) this.activityFlag = true;
    }

    public static int getLongTaskCount() {
        return longTaskCount.get();
    }

    // True when not started yet, running a long task, or holding at least as many short tasks as ShortTaskThread
    public static boolean isBusy() {
        // Before ShortTaskThread's looper is ready, pendingShortTasks is -1, so a shortTaskCount
        // of 0 already satisfies 0 >= -1 and this thread counts as busy. With 2 short tasks here
        // and 3 pending there, it is busy only if a long task runs.
        return !looperReady
                || longTaskCount.get() != 0 || shortTaskCount.get() >= ShortTaskThread.pendingShortTasks.get();
    }

    /**
     * Every startTask needs one matching finishTask of the same kind, or isBusy stays true.
     */
    public static void startTask(boolean isShortTask) {
        if (isShortTask) shortTaskCount.getAndIncrement();
        else longTaskCount.getAndIncrement();
    }

    public static void finishTask(boolean isShortTask) {
        if (isShortTask) shortTaskCount.getAndDecrement();
        else longTaskCount.getAndDecrement();
    }

    /**
     * Messages are dropped while handler is null, that is, before onLooperPrepared.
     */
    public final void sendToHandler(final int what, final Object object) {
        if (handler != null) {
            Message message = handler.obtainMessage(what, object);
            handler.sendMessage(message);
        }
    }

    @Override
    public void onLooperPrepared() {
        super.onLooperPrepared();
        // Short cases count down after their work. Case -2 counts a long task down right after its
        // Runnable, unlike the database workers, whose count is released by their FINISH events.
        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case -1: // EXECUTE_SHORT_RUNNABLE
                        ((Runnable)msg.obj).run();
                        finishTask(true);
                        break;

                    case -2: // EXECUTE_LONG_RUNNABLE
                        ((Runnable)msg.obj).run();
                        finishTask(false);
                        break;

                    case 0: // LOAD_IMAGE_LOCK_SCREEN
                        // compareAndSet succeeds only if no newer request replaced this one, so a
                        // request's short count is released exactly once: here, or in onReceive
                        // when a newer request displaces it.
                        boolean claimed = queuedLockScreen.compareAndSet((ArtworkHolder)msg.obj, null);
                        // The art is loaded even for a displaced request that was already
                        // dequeued.
                        ArtworkLoader.loadArtAndColors((ArtworkHolder)msg.obj);
                        if (claimed) finishTask(true);
                        break;

                    case 100: // LOAD_IMAGE_AT_GIVEN_SIZE
                        ArtworkLoader.deliverThumbnail((ThumbnailRequest)msg.obj);
                        finishTask(true);
                        break;

                    case 101: // LOAD_IMAGE_THUMBNAIL
                        ArtworkLoader.deliverAlbumArt((ThumbnailRequest)msg.obj);
                        finishTask(true);
                        break;

                    case 102: // LOAD_IMAGE_DISK_CACHED
                        AlbumAdapter.loadThumbnail((ThumbnailRequest)msg.obj, activityFlag);
                        finishTask(true);
                        break;

                    case 103: // LOAD_IMAGE_VIEW_PAGER
                        ImagePagerAdapter.prepareItem((ColoredThumbnailRequest)msg.obj);
                        finishTask(true);
                        break;

                    case 104: // LOAD_IMAGE_MINI_ALBUM
                        AlbumListFragment.loadImage((ThumbnailRequest)msg.obj);
                        finishTask(true);
                        break;

                    // The long count from EDIT_SINGLE_TAG_START is released when
                    // EDIT_SINGLE_TAG_FINISH is handled on the main thread, or here if the edit fails.
                    case 200: // EDIT_SINGLE_TAG_START
                        SongGroup diffs = (SongGroup)msg.obj;
                        int type = EditTagDialog.DEFAULT_VALUE;
                        try {

                            Song oldSong = diffs.song;
                            // oldSong.album holds the file path, since CreateDbTask stores the
                            // path in that field.
                            AudioFile afile = AudioFileIO.read(new File(oldSong.album));
                            // The tag is converted with TagEditTask.toId3v23 before editing, and
                            // the four fields are deleted first so that setField writes a single
                            // fresh value for each.
                            Tag tagV23 = TagEditTask.toId3v23(afile.getTagOrCreateAndSetDefault(), afile);

                            tagV23.deleteField(FieldKey.TITLE);
                            tagV23.deleteField(FieldKey.ARTIST);
                            tagV23.deleteField(FieldKey.ALBUM);
                            tagV23.deleteField(FieldKey.TRACK);

                            // Values come from the SongGroup fields exactly as paired here;
                            // changing a pairing changes which tag receives which text.
                            tagV23.setField(FieldKey.TITLE, diffs.artistName);
                            tagV23.setField(FieldKey.ARTIST, diffs.albumName);
                            tagV23.setField(FieldKey.ALBUM, diffs.genre);
                            tagV23.setField(FieldKey.TRACK, diffs.folder);

                            afile.setTag(tagV23);
                            afile.commit();

                            // On success, the long count stays raised until the main thread
                            // handles EDIT_SINGLE_TAG_FINISH.
                            ComplexEvent.post("EventsToLongTask.EDIT_SINGLE_TAG_FINISH",
                                    diffs);
                        } catch (Exception e) {
                            // Any failure in reading, converting or committing shows a toast and
                            // releases the count here, and no FINISH event follows.
                            e.printStackTrace();
                            UiEvent.showToast(MyApp.getResourceString(R.string.snack_bar_tag_change_fail));
                            finishTask(false);
                        }
                        break;
                }
            }
        };
        // Registration comes after the handler is created because sticky events are delivered as
        // soon as the subscriber registers, and their cases post to handler.
        EventBus.getDefault().register(this);
        looperReady = true;
    }

    /**
     * Runs on the main thread for every ComplexEvent, sticky ones included; names not listed below
     * are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceive(ComplexEvent event){
        switch(event.name){

            /** ASYNC SQL */

            case "EventsToLongTask.CREATE_DB":
                // The sticky event is removed so a later registration does not start a second
                // rebuild.
                EventBus.getDefault().removeStickyEvent(event);
                startTask(false);
                // event.enabled becomes keepSettings; the current library is passed, though
                // CreateDbTask rereads the table when keeping settings.
                CreateDbTask dbTask = new CreateDbTask(event.enabled, AudioRepository.getSongs());
                handler.post(dbTask);
                break;

            case "EventsToLongTask.CREATE_DB_FINISH":
                // Counts down the task started in CREATE_DB. The list is copied into the shared
                // AudioRepository.songs in place rather than replaced, then resorted with
                // TitleComparator.
                finishTask(false);
                ArrayList<Song> finReSortedList = event.items;
                ArrayList<Song> songs = AudioRepository.songs;
                songs.clear();
                songs.addAll(finReSortedList);
                Collections.sort(songs, TitleComparator.INSTANCE);
                AppEvent.post("EventsToAdapter.NOTIFY_DATA_CHANGE");
                // A source over the whole library is set only when no source title exists yet.
                if(PlaybackQueue.sourceTitle == null)
                    PlaybackQueue.setSource(songs, SongAdapter.allListTitle, PlaybackQueue.allListTitle, true);
                // Posted sticky, so a button-state subscriber that registers later still receives
                // the current playing state.
                if(PlaybackController.isPlaying())
                    EventBus.getDefault().postSticky(new UiEvent("EventsToUI.BUTTON_STATE_CHANGE", "EventsToUI.PLAYING"));
                else
                    EventBus.getDefault().postSticky(new UiEvent("EventsToUI.BUTTON_STATE_CHANGE", "EventsToUI.PAUSED"));
                AppEvent.post("EventsToAdapter.RELOAD_PLAYLIST");
                AudioRepository.dbCreating = false;
                AudioRepository.publishSongs();
                playlistUpdated = true;
                break;

            case "EventsToLongTask.UPDATE_DB_START":
                startTask(false);
                MediaScanner dbScanner = new MediaScanner();
                handler.post(dbScanner);
                break;

            case "EventsToLongTask.UPDATE_DB_FINISH":
                // Counts down UPDATE_DB_START and replaces the library contents the same way
                // CREATE_DB_FINISH does.
                finishTask(false);
                ArrayList<Song> mediaStoreScannerSongs = event.items;
                boolean firstRun = AudioRepository.firstRun;
                if(mediaStoreScannerSongs.size() == 0)
                    UiEvent.showToast(MyApp.getResourceString(R.string.toast_no_music));
                ArrayList<Song> list = AudioRepository.songs;
                list.clear();
                list.addAll(mediaStoreScannerSongs);
                Collections.sort(list, TitleComparator.INSTANCE);
                AppEvent.post("EventsToAdapter.NOTIFY_DATA_CHANGE");
                PlaybackQueue.syncWithLibrary();
                AudioRepository.publishSongs();
                if(AudioRepository.refreshPending.get()){
                    AudioRepository.refreshPending.set(false);
                    AppEvent.post("EventsToAdapter.RELOAD_PLAYLIST");
                }
                // enabled is checked first: when set, deleted songs are removed from the queue,
                // enabled is cleared and updating is left untouched. Otherwise, a set updating
                // flag triggers the same removal plus a count-played notice.
                if(AudioRepository.enabled){
                    PlaybackQueue.removeDeletedSongs();
                    AudioRepository.enabled = false;
                    break;
                }
                if(AudioRepository.updating.get()){
                    PlaybackQueue.removeDeletedSongs();
                    AudioRepository.updating.set(false);
                    AppEvent.post("EventsToUI.NOTIFY_COUNT_PLAYED_UPDATED");
                    break;
                }
                break;

            case "EventsToLongTask.READ_DB_START":
                startTask(false);
                PlaylistLoader2 anotherPlayListTask = new PlaylistLoader2();
                handler.post(anotherPlayListTask);
                // Removed after posting the loader, so the sticky start is not replayed on a later
                // registration.
                EventBus.getDefault().removeStickyEvent(event);
                break;

            case "EventsToLongTask.READ_DB_FINISH":
                finishTask(false);
                ArrayList<Song> res = event.items;
                // event.options carries the saved queue state: smart toggles shuffle, itemCount
                // becomes repeatMode, lastModified is the key of the last current song, and
                // dateCreated chooses how the source is restored.
                Playlist listWrapper = event.options;
                ArrayList<Song> myTempSongs = AudioRepository.songs;
                myTempSongs.clear();
                myTempSongs.addAll(res);
                AppEvent.post("EventsToAdapter.NOTIFY_DATA_CHANGE");
                AudioRepository.publishSongs();
                if(res.size() == 0)
                    UiEvent.post("EventsToUI.UPDATE_UI");
                else{
                    if(listWrapper.smart) PlaybackQueue.toggleShuffle();
                    PlaybackQueue.repeatMode = listWrapper.itemCount;
                    ArrayList<Song> updatedList = listWrapper.songs;
                    // find the song that was current last time, falling back to the first one
                    Song current = new Song();
                    current.key = listWrapper.lastModified;
                    // The probe Song carries only the saved key; indexOf compares it through
                    // Song's equals, and a miss falls back to position 0.
                    int pos = updatedList.indexOf(current);
                    if (pos == -1) pos = 0;
                    PlaybackQueue.setCurrentSong(updatedList.get(pos));
                    // When dateCreated is -7777, the source is restored by name and description;
                    // otherwise it is restored by name and the dateCreated id.
                    if(listWrapper.dateCreated != -7777)
                        PlaybackQueue.setSourceWithId(updatedList, listWrapper.name,
                                listWrapper.dateCreated, true);
                    else
                        PlaybackQueue.setSource(updatedList, listWrapper.name, listWrapper.description, true);
                    UiEvent.post("EventsToUI.HANDLE_PLAYBACK_INTENT");
                }
                playlistUpdated = true;
                break;

            /** TAGGING */

            case "EventsToLongTask.EDIT_SINGLE_TAG_START":
                // Released in EDIT_SINGLE_TAG_FINISH, or by message 200 on this thread if the
                // edit fails.
                startTask(false);
                // event.receiver is the SongGroup of changes that message 200 writes.
                sendToHandler(200, event.receiver);
                break;

            case "EventsToLongTask.EDIT_SINGLE_TAG_FINISH":
                // Releases the count from EDIT_SINGLE_TAG_START once the edit has committed;
                // updateTag then applies the same SongGroup on the main thread.
                finishTask(false);
                EditTagDialog.updateTag(event.receiver);
                break;

            case "EventsToLongTask.EDIT_MULTI_TAG_START":
                // Counted down only when EDIT_MULTI_TAG_FINISH is handled, not when TagEditTask
                // returns.
                startTask(false);
                TagEditTask tagTask = new TagEditTask(event.receiver);
                handler.post(tagTask);
                break;

            case "EventsToLongTask.EDIT_MULTI_TAG_FINISH":
                finishTask(false);
                PlaylistNameDialog.applyTagEdits(event.receiver);
                break;

            /** ARTWORK REQUESTS */

            case "TaskRouter.LOAD_IMAGE_LOCK_SCREEN":
                // only the latest lock screen request is kept
                if(handler.hasMessages(0, pendingRequest)){
                    // Handler matches the message object by identity, so only the exact
                    // pendingRequest instance is removed. Its short count is released below unless
                    // this thread already claimed it. A request already running is not affected.
                    handler.removeMessages(0, pendingRequest);
                }
                pendingRequest = new ArtworkHolder(PlaybackQueue.getCurrentSong());
                // Example: request A is queued, then B arrives. A is removed from the queue if
                // still there, getAndSet returns A, and A's count is released here. If A had
                // already claimed itself in the handler, getAndSet returns null and nothing is
                // released twice.
                if(queuedLockScreen.getAndSet(pendingRequest) != null) finishTask(true);
                sendToHandler(0, pendingRequest);
                break;

            case "TaskRouter.LOAD_IMAGE_AT_GIVEN_SIZE":
                // The artwork cases only forward the request and none counts up here, while the
                // handler counts each one down, so the short count must already be raised when the
                // event is posted.
                ThumbnailRequest request = event.listener;
                sendToHandler(100, request);
                break;

            case "TaskRouter.LOAD_IMAGE_THUMBNAIL":
                ThumbnailRequest requestAlt = event.listener;
                sendToHandler(101, requestAlt);
                break;

            case "TaskRouter.LOAD_IMAGE_DISK_CACHED":
                ThumbnailRequest requestAlt_2 = event.listener;
                sendToHandler(102, requestAlt_2);
                break;

            case "TaskRouter.LOAD_IMAGE_VIEW_PAGER":
                ColoredThumbnailRequest requestAlt_1 = event.handler;
                sendToHandler(103, requestAlt_1);
                break;

            case "TaskRouter.LOAD_IMAGE_MINI_ALBUM":
                ThumbnailRequest requestAlt_3 = event.listener;
                sendToHandler(104, requestAlt_3);
                break;

            /** UI SIGNALS */

            case "TaskRouter.EXECUTE_SHORT_RUNNABLE":
                Runnable myRunnable = event.action;
                // Like the artwork cases, this does not count up, but message -1 counts down after
                // the Runnable runs.
                sendToHandler(-1, myRunnable);
                break;

            case "EventsToLongTask.EXECUTE_LONG_RUNNABLE":
                // Counted up here and down by message -2 right after the Runnable finishes on this
                // thread.
                startTask(false);
                Runnable myRunnable_1 = event.action;
                sendToHandler(-2, myRunnable_1);
                break;

            case "TaskRouter.PERMISSION_GRANTED":

                // Later disk-cached thumbnail loads pass true to AlbumAdapter.loadThumbnail.
                activityFlag = true;
                break;
        }
    }
}
