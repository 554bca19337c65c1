/*
 * Holds the app-wide play queue as static state: the source list in queue, a shuffled copy in
 * shuffledQueue, the current song, and the source's title, label and optional id. setSource and
 * setSourceWithId replace the queue, pick a current song if none is set, rebuild the shuffled copy
 * and post adapter and UI events. enqueue, refreshQueue, removeDeletedSongs and onSongChanged edit
 * the queue in place. Reads such as getSongAt, getCurrentPosition and nextSong go through
 * whichever list shuffled selects. They locate songs with indexOfSong, whose matching rule depends
 * on hasSourceId and sourceId. saveState copies these fields into the saved* fields before a new
 * source replaces them.
 */
package app.playback;

import app.artwork.AppUtils;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.event.AppEvent;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.library.list.SongAdapter;

import app.common.PrefsWriter;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

public class PlaybackQueue {

    /**
     * Set to true by setSource, setSourceWithId and refreshQueue each time the queue contents are
     * replaced.
     */
    public static boolean queueDirty;

    /**
     * Written by saveState from the state in place before a source change. savedSourceId holds
     * -7777 when the old source had no id.
     */
    public static Song savedCurrentSong;
    public static boolean savedShuffled;
    public static int savedPosition;
    public static String savedSourceTitle;
    public static String savedSourceType;

    /**
     * These titles are resolved once at class load, so MyApp.instance must be set before
     * PlaybackQueue is first used.
     */
    public static final String allListTitle    = MyApp.instance.getString(R.string.all_list);
    public static final String albumTitle      = MyApp.instance.getString(R.string.album);
    public static final String artistTitle     = MyApp.instance.getString(R.string.artist);
    public static final String folderTitle     = MyApp.instance.getString(R.string.folder);
    public static final String favoriteTitle   = MyApp.instance.getString(R.string.favorite);
    public static final String playlistTitle   = MyApp.instance.getString(R.string.playlist);
    public static final String queueTitle      = MyApp.instance.getString(R.string.queue);

    /**
     * savedQueue and queue are final, so they are emptied and refilled rather than replaced.
     * shuffledQueue is reassigned by reshuffleQueue, so a reference to it taken earlier can go
     * stale.
     */
    public static final ArrayList<Song> savedQueue  = new ArrayList<>();
    public static final ArrayList<Song> queue       = new ArrayList<>();

    public static ArrayList<Song> shuffledQueue     = new ArrayList<>();

    public static Song currentSong                  = null;

    public static String sourceTitle;
    public static String sourceLabel                = "";

    public static long sourceId;
    public static long savedSourceId                = -7777;

    public static boolean shuffled                  = false;
    public static boolean hasSourceId               = false;
    public static boolean stateSaved                = false;

    /**
     * Moved through 0, 1 and 2 by cycleRepeatMode.
     */
    public static int repeatMode                    = 0;

    public static void saveState() {
        // Skipped while stateSaved is true, so an existing snapshot is left untouched.
        if( !stateSaved ) {
            savedQueue.clear();
            savedQueue.addAll(queue);

            savedSourceTitle = sourceTitle;
            savedSourceType  = sourceLabel;
            savedCurrentSong = currentSong;
            savedSourceId    = hasSourceId ? sourceId : -7777;
            savedShuffled   = shuffled;
            savedPosition = PlaybackController.getPosition();
        }
    }


    /**
     * setCurrentSong, getCurrentSong and nextSong lock on the class. Other methods here read and
     * write currentSong directly.
     */
    public static synchronized void setCurrentSong(Song song) {
        currentSong = song;
    }


    public static synchronized Song getCurrentSong() {
        return currentSong;
    }


    public static int queueSize() {
        return queue.size();
    }


    /**
     * hasSourceId is set to true only by setSourceWithId, so this holds for an id-based source
     * whose id is not the -777 that setSourceWithId labels as favourites.
     */
    public static boolean isPlayingById() {
        return hasSourceId && sourceId != -777;
    }


    public static int indexOfCurrentSong() {
        ArrayList<Song> activeQueue = shuffled ? shuffledQueue : queue;
        return indexOfSong(activeQueue, currentSong);
    }


    /**
     * Wraps position by one step through wrapIndex, so -1 reads the last entry and size reads the
     * first. The active list must not be empty: wrapIndex(0, 0) returns 0, and get(0) then throws.
     */
    public static Song getSongAt(int position) {

        Song nextSong;
        int wrappedPosition;

        if( shuffled ) {
            wrappedPosition = wrapIndex(position, shuffledQueue.size());
            nextSong = shuffledQueue.get(wrappedPosition);
        }
        else {
            wrappedPosition = wrapIndex(position, queue.size());
            nextSong = queue.get(wrappedPosition);
        }

        return nextSong;
    }


    public static int getCurrentPosition() {

        // Returns 0 when there is no current song, but -1 when the current song is missing from
        // the active list.
        if( currentSong == null ) return 0;

        return indexOfSong(shuffled ? shuffledQueue : queue, currentSong);
    }


    public static ArrayList<Song> getActiveQueue() {
        return shuffled ? shuffledQueue : queue;
    }


    /**
     * If the current song is null or not in the list, the first entry is returned whatever the
     * offset.
     */
    public static Song getSongAtOffset(ArrayList<Song> activeQueue, int offset ) {

        int index         = indexOfSong(activeQueue, currentSong);
        int qSize         = activeQueue.size();
        // With five entries and the current song at index 4, offset 1 gives wrapIndex(5, 5) = 0,
        // the first entry.
        int wrappedIndex  = index == -1 ? 0 : wrapIndex( index + offset, qSize );

        return activeQueue.get(wrappedIndex);
    }


    public static synchronized Song nextSong(boolean setNext) {

        // Returns null when either list is empty, which also keeps getSongAtOffset from calling
        // get on an empty list.
        if( queueSize() == 0 || shuffledQueue.size() == 0 ) return null;

        Song nextSong = getSongAtOffset(getActiveQueue(), 1);

        if (setNext)
            setCurrentSong(nextSong);

        return nextSong;
    }


    public static void setSource(ArrayList<Song> songs, String title, String label, boolean isUserTriggered) {

        queueDirty = true;

        // saveState runs before queue.clear, so the snapshot holds the outgoing list and source.
        saveState();

        queue.clear();
        queue.addAll(songs);

        // An existing current song is kept even if the new list lacks it. Only a null current song
        // is set to the first entry.
        if( currentSong == null && queue.size() != 0 )
            currentSong = queue.get(0);

        // Rebuilt from the new queue, so any earlier shuffle order is dropped.
        reshuffleQueue();

        sourceTitle = title;
        sourceLabel = label;
        hasSourceId = false;

        AppEvent.post("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER");

        // The UI update is posted only for user-triggered calls, while the pager adapter event is
        // posted either way.
        if( isUserTriggered )
            notifyUiUpdate();
    }


    public static void setSourceWithId(ArrayList<Song> songs, String title, long id, boolean isUserTriggered) {

        queueDirty = true;

        saveState();

        queue.clear();
        queue.addAll(songs);

        if( currentSong == null && queue.size() != 0 )
            currentSong = queue.get(0);

        reshuffleQueue();

        sourceTitle  = title;
        // Id -777 gets the favourites label and any other id the playlist label. The same id also
        // turns off key-plus-sortOrder matching in indexOfSong and makes isPlayingById false.
        sourceLabel   = (id == -777) ? favoriteTitle : playlistTitle;
        sourceId     = id;
        hasSourceId  = true;

        AppEvent.post("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER");

        if ( isUserTriggered )
            notifyUiUpdate();
    }


    public static void refreshQueue(ArrayList<Song> newQueue, String title, long id) {

        // Applies only when both id and title match the current source, so a refresh of another
        // list is ignored. An empty new list is ignored as well, leaving the old queue in place.
        if( sourceId != id || !title.equals(sourceTitle) || newQueue.size() == 0 ) return;

        queueDirty = true;

        queue.clear();
        queue.addAll(newQueue);

        if( currentSong == null && queue.size() != 0)
            currentSong = queue.get(0);

        else {
            // Looks up the current song by equals in the new list. If it is gone, the first entry
            // becomes current, and PLAY is posted when playback is running.
            int index = newQueue.indexOf(currentSong);
            currentSong = (index == -1) ? newQueue.get(0) : newQueue.get(index);

            if(index == -1 && PlaybackController.isPlaying() )
                PlaybackEvent.post("EventsToPlayer.PLAY");
        }

        reshuffleQueue();

        AppEvent.post("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER");
        PlaybackEvent.post("EventsToPlayer.UPDATE_NOTIFICATION");
        notifyUiUpdate();
    }


    /**
     * Appends song to each list only if it is absent, so a repeated enqueue adds no duplicate. In
     * the shuffled list the song lands at the end, not at a random place. The source then becomes
     * the user queue.
     */
    public static void enqueue(Song song) {
        if( !queue.contains(song) )
            queue.add(song);

        if( !shuffledQueue.contains(song) )
            shuffledQueue.add(song);

        sourceTitle = queueTitle;
        sourceLabel = "PLAYING FROM";

        AppEvent.post("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER");
        EventBus.getDefault().post(new UiEvent("EventsToUI.CEASE_COLOR_ANIMATION"));
        notifyUiUpdate();
        UiEvent.showToast(song.title + MyApp.getResourceString(R.string.toast_enqueued));
    }


    /**
     * Works like enqueue for each song, but posts one round of events and a single toast naming
     * the batch.
     */
    public static void enqueueAll(ArrayList<Song> songs, String name) {
        for (Song song : songs) {
            if( !queue.contains(song) )
                queue.add(song);

            if( !shuffledQueue.contains(song) )
                shuffledQueue.add(song);
        }

        sourceTitle = queueTitle;
        sourceLabel = "PLAYING FROM";

        AppEvent.post("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER");
        EventBus.getDefault().post(new UiEvent("EventsToUI.CEASE_COLOR_ANIMATION"));
        notifyUiUpdate();
        UiEvent.showToast(name + MyApp.getResourceString(R.string.toast_enqueued));
    }


    /**
     * Draws a fresh shuffle order on every call, even when shuffle is already on, and then
     * switches shuffled on.
     */
    public static void enableShuffle() {
        reshuffleQueue();

        if( !shuffled ) shuffled = true;

        notifyUiUpdate();
        AppEvent.post("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER");
        EventBus.getDefault().post(new PlaybackEvent("EventsToPlayer.UPDATE_NOTIFICATION"));
        UiEvent.showToast("Shuffled");
    }


    /**
     * Flips which list is active without reshuffling, so turning shuffle back on reuses the
     * previous order.
     */
    public static void toggleShuffle() {
        shuffled = !shuffled;

        notifyUiUpdate();
        AppEvent.post("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER");
        PrefsWriter.postEvent("EventsToPlayer.UPDATE_NOTIFICATION", EventBus.getDefault());
    }

    public static void reshuffleQueue() {
        // Clearing first also empties the old list object, so a caller still holding it from
        // getActiveQueue sees it empty.
        shuffledQueue.clear();
        shuffledQueue = AppUtils.copyTracks(queue);
        Collections.shuffle(shuffledQueue, new Random());
    }


    public static void cycleRepeatMode() {
        // From 2 the counter goes to 3, which exceeds 2 and resets to 0.
        repeatMode++;
        if( repeatMode > 2 ) repeatMode = 0;

        EventBus.getDefault().post(new UiEvent("EventsToUI.UPDATE_BOTTOM_SHEET_BUTTONS"));
    }


    /**
     * Writes the favourite order (year) into playOrder and sets the checked flag on the matching
     * entry. Null or empty input does nothing.
     */
    public static void setSongMetadata(ArrayList<Song> songs, Song newSong, int year, boolean isChecked) {
        if( newSong == null || songs == null || songs.size() == 0 ) return;

        int index = songs.indexOf(newSong);
        int size  = songs.size();

        if( AppUtils.isValidIndex(size, index) )
            try {
                Song song   = songs.get(index);
                if( song != null ) {
                    song.playOrder = year;
                    song.checked  = isChecked;
                }
            }
            catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
    }


    /**
     * Matches on key alone, or on key and sortOrder when the source has an id other than -777, so
     * entries sharing a key can be told apart. Returns -1 when absent or when song is null.
     */
    public static int indexOfSong(ArrayList<Song> list, Song song) {

        if( song == null ) return -1;

        // The first match is returned. Outside a playlist source, entries that share a key resolve
        // to the earliest one.
        for (int i = 0; i < list.size(); i++) {
            // When playing from a playlist, entries must also match on sortOrder
            if( sourceId != -777 && hasSourceId ) {
                if(list.get(i).key == song.key && list.get(i).sortOrder == (song.sortOrder))
                    return i;
            }
            else if(list.get(i).key == song.key )
                return i;
        }
        return -1;
    }


    /**
     * Drops queue entries that are no longer in AudioRepository.songs. It then either falls back
     * to the whole library or carries on with the trimmed queue.
     */
    public static void removeDeletedSongs() {
        boolean currentSongWasDeleted = false;

        // Removing through the iterator avoids the ConcurrentModificationException that
        // list.remove inside a for-each would raise.
        Iterator<Song> it = queue.iterator();
        while (it.hasNext()) {
            Song song = it.next();

            if (!AudioRepository.songs.contains(song)) {
                if (song.equals(currentSong))
                    currentSongWasDeleted = true;

                it.remove(); // Safe remove
            }
        }

        reshuffleQueue();

        // With nothing left, playback is stopped. If the library still has songs, its first song
        // is made current before setSource, so setSource keeps it rather than choosing again.
        if( queue.size() == 0 ) {
            AppEvent.post("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER");
            EventBus.getDefault().post(new PlaybackEvent("EventsToPlayer.STOP"));
            EventBus.getDefault().post(new AppEvent("EventsToAdapter.NOTIFY_DATA_CHANGE"));

            ArrayList<Song> allList = AudioRepository.songs;
            if (allList.size() != 0) {
                setCurrentSong(allList.get( 0 ));
                setSource(allList, SongAdapter.allListTitle, allListTitle, true);
            }
        }
        else {
            // A deleted current song is replaced by the first remaining entry. A surviving current
            // song stays current.
            if( currentSongWasDeleted )
                currentSong = queue.get(0);

            AppEvent.post("EventsToAdapter.NOTIFY_FILE_DELETED");
            AppEvent.post("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER");
            notifyUiUpdate();
        }
    }


    public static void notifyUiUpdate() {
        EventBus.getDefault().post(new UiEvent("EventsToUI.UPDATE_UI"));
    }


    /**
     * Works only for id-based sources. It copies title, artist, artistName and year from newSong
     * into every entry with the same key, and reports whether any entry matched.
     */
    public static boolean updateSong(ArrayList<Song> list, Song newSong) {
        if (!hasSourceId || list == null || list.size() == 0) return false;

        boolean found = false;
        for (Song song : list) {
            if (song.key == newSong.key) {
                song.title     = newSong.title;
                song.artist    = newSong.artist;
                song.artistName  = newSong.artistName;
                song.year      = newSong.year;
                found = true;
            }
        }
        return found;
    }


    public static void onSongChanged(Song newSong, boolean okay) {

        if (newSong == null ) return;

        // The shuffled list is touched only if queue had a match. The saved snapshot is passed in
        // regardless, but updateSong still returns early unless hasSourceId is true.
        if (updateSong(queue, newSong)) {
            updateSong(shuffledQueue, newSong);
        }

        updateSong(savedQueue, newSong);

        if (currentSong != null && newSong.key == currentSong.key) {

            // When okay, an album source takes newSong.artist as its title, and an artist source
            // takes newSong.artistName.
            if (okay && albumTitle.equals(sourceLabel))
                sourceTitle = newSong.artist;

            if (okay && artistTitle.equals(sourceLabel))
                sourceTitle = newSong.artistName;

            UiEvent.post("EventsToUI.UPDATE_UI");
            PlaybackEvent.post("EventsToPlayer.CREATE_NOTIFICATION");
        }
    }


    /**
     * Skipped for id-based sources. Each library song equal to a queue entry replaces that entry
     * in both lists, and replaces currentSong when equal to it. currentSong must be non-null once
     * any match is found.
     */
    public static void syncWithLibrary() {
        if( hasSourceId ) return;

        for (Song song : AudioRepository.songs) {
            if( queue.contains(song) ) {
                queue.set(queue.indexOf(song), song);
                int index = shuffledQueue.indexOf(song);
                shuffledQueue.set(index, song);

                if (currentSong.equals(song))
                    currentSong = song;
            }
        }
    }


    /**
     * Wraps by one step only. With size 5, -1 and -3 both give 4, 5 and 9 both give 0, and 0 to 4
     * stay unchanged.
     */
    public static int wrapIndex(int i, int size) {
        if (i < 0) i = size - 1;
        else if (i >= size) i = 0;
        return i;
    }

}
