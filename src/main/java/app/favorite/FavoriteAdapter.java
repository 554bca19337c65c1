/*
 * Keeps the favourites list in the static queue, rebuilt from the AudioRepository.songs entries
 * whose checked flag is set and sorted by TrackIndexComparator. The static methods change a
 * favourite by editing the library's own Song, writing is_checked and play_order to the
 * AudioListCP row through an AudioQueryHandler, and updating the PlaybackQueue copies when the
 * favourites, source id -777, are playing. An instance shows queue in a RecyclerView, reacts to
 * AppEvent and UiEvent once FavoriteFragment registers it on EventBus, and handles drag reordering
 * and swipe removal through DragCallback. savedQueue holds the order at construction, and
 * FavoriteFragment.onDestroyView compares it with queue to decide whether to store the play order.
 */
package app.favorite;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.model.AudioListCP;
import com.peldero.frannyplayer.views.MyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.artwork.ArtworkLoader;
import app.artwork.AppUtils;
import app.artwork.ItemViewHelper;
import app.artwork.ThemeUtils;
import app.audio.library.AudioQueryHandler;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.event.AppEvent;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.playback.PlaybackQueue;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;

public class FavoriteAdapter extends RecyclerView.Adapter {

    /**
     * Read once, when the class loads, from MyApp.instance. Together with source id -777 it marks
     * the favourites as the PlaybackQueue source.
     */
    public static final String favoriteTitle = MyApp.instance.getString(R.string.favorite);
    /**
     * Shared by every adapter and every static method. It is null until the first refreshFavorites
     * call creates it, and after that it is cleared and refilled in place, so references to it
     * stay valid.
     */
    public static ArrayList<Song> queue;
    /**
     * Filled with a copy of queue only when refreshFavorites(true) runs, which is in the
     * constructor.
     */
    public static ArrayList<Song> savedQueue = new ArrayList<>();
    /**
     * onSwiped removes the row at this index. Nothing in this class writes it.
     */
    public int dragPosition;
    /**
     * Chooses whether scheduleScroll posts notifyTask or scrollTask. onMove sets it back to false.
     */
    public boolean reordering = false;
    /**
     * Kept as a field so scheduleScroll can remove a pending copy and
     * FavoriteFragment.onDestroyView can cancel it.
     */
    public final Runnable scrollTask = new ArtistRefreshRunnable(this);
    public final Runnable notifyTask = new NotifyAdaptersRunnable(this);
    /**
     * Runnables posted by removeItem and onUndoDeleteClick, collected so that onDestroyView can
     * remove them from the view's queue.
     */
    public final ArrayList<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Weak references, so the adapter does not keep the view or the fragment alive. onDestroyView
     * sets both to null, so every use checks for null first.
     */
    public WeakReference<MyRecyclerView> recyclerView;
    public WeakReference<Fragment> hostFragment;

    public FavoriteAdapter(Fragment host) {
        this.hostFragment = new WeakReference<>(host);

        // Builds queue before the first bind and takes the savedQueue snapshot.
        refreshFavorites(true);
    }

    /**
     * Pushes the song's playOrder and checked flag into the PlaybackQueue copies, then starts an
     * asynchronous update of its provider row. The method returns before the row is written.
     */
    public static void persistTrack(Song song) {
        // When the changed song is the one playing, the player notification is refreshed.
        if (song.equals(PlaybackQueue.getCurrentSong())) {
            PlaybackEvent.post("EventsToPlayer.UPDATE_NOTIFICATION");
        }

        int playOrder = song.playOrder;
        boolean isChecked = song.checked;
        ArrayList<Song> queue;

                // The favourites are the playing source. A newly checked song is appended to both
                // queue and shuffledQueue, and a song already present gets its metadata set. An
                // unchecked song that is not present changes nothing, and one that is present
                // stays in the queue with its new flags.
                if (favoriteTitle.equals(PlaybackQueue.sourceTitle) && PlaybackQueue.sourceId == -777) {
                    queue = PlaybackQueue.queue;

                    if (!queue.contains(song)) {
                        if (isChecked) {
                            queue.add(song);
                            PlaybackQueue.shuffledQueue.add(song);

                            AppEvent.post("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER");
                        }
                    }
                    else {
                        PlaybackQueue.setSongMetadata(queue, song, playOrder, isChecked);
                        PlaybackQueue.setSongMetadata(PlaybackQueue.shuffledQueue, song, playOrder, isChecked);

                        UiEvent.post("EventsToUI.UPDATE_BOTTOM_SHEET_BUTTONS");
                    }
                } else {
                    // The fields are copied onto every equal entry in both queues, so duplicates
                    // are updated as well.
                    if (PlaybackQueue.hasSourceId) {
                        for (Song queueSong: PlaybackQueue.queue) {
                            if (song.equals(queueSong)) {
                                queueSong.playOrder = playOrder;
                                queueSong.checked = isChecked;
                            }
                        }

                        for (Song shuffledSong: PlaybackQueue.shuffledQueue) {
                            if (song.equals(shuffledSong)) {
                                shuffledSong.playOrder = playOrder;
                                shuffledSong.checked = isChecked;
                            }
                        }
                    } else {
                        queue = PlaybackQueue.queue;

                        PlaybackQueue.setSongMetadata(queue, song, playOrder, isChecked);
                        PlaybackQueue.setSongMetadata(PlaybackQueue.shuffledQueue, song, playOrder, isChecked);
                    }

                    UiEvent.post("EventsToUI.UPDATE_BOTTOM_SHEET_BUTTONS");
                }

        // For example, key 42 gives "audio_id=42".
        String whereClause = "audio_id=" + song.key;

        AsyncQueryHandler queryHandler = new AudioQueryHandler(MyApp.instance.getContentResolver());
        ContentValues values = new ContentValues();

        values.put("is_checked", song.checked);
        values.put("play_order", song.playOrder);

        queryHandler.startUpdate(0, 0, AudioListCP.AUDIO_LIST_URI, values, whereClause, null);
    }

    /**
     * Removes the row from the in-memory list only. The track and its old index go to a
     * TrackSelectRunnable that runs 500 ms later. An index of -1 or one at or past the size does
     * nothing.
     */
    public static void removeItem(FavoriteAdapter adapter, int to) {
        if (queue != null && to != -1 && to < queue.size()) {
            Song track = queue.get(to);

            queue.remove(to);

            adapter.notifyItemRangeRemoved(to, 1);
            adapter.notifyEmptyState();

            // With no live view, nothing is posted.
            if (adapter.recyclerView.get() != null) {
                Runnable task = new TrackSelectRunnable(adapter, track, to);
                adapter.pendingTasks.add(task);
                adapter.recyclerView.get().postDelayed(task, 500);
            }
        }
    }

    /**
     * Undo of a swipe removal: the song goes back to its old position, the list is renumbered and
     * written, and 500 ms later FavoriteUpdateRunnable marks it a favourite again and refreshes
     * the -777 queue. position must lie in 0..size.
     */
    public static void onUndoDeleteClick(FavoriteAdapter adapter, Song song, FavoriteFragment fragment, int position, View view) {
        if (AppUtils.isRapidClick()) return;

        if (fragment.snackBarWindow != null) {
            fragment.snackBarWindow.dismiss();
        }
        if (queue != null) {
            song.checked = true;
            queue.add(position, song);
            adapter.notifyItemInserted(position);
            adapter.notifyEmptyState();
            // Renumbers every song from 1 in list order and writes each row, so the restored song
            // gets the order its position implies.
            adapter.updatePlayOrder();
            if (adapter.recyclerView.get() != null) {
                Runnable task = new FavoriteUpdateRunnable(song);
                adapter.pendingTasks.add(task);
                adapter.recyclerView.get().postDelayed(task, 500);
            }
        }
    }

    /**
     * Rebuilds the list first, so the new order follows the current last favourite. For example,
     * if the last order is 7 the track gets 8, and an empty list gives 1. It returns early for a
     * rapid click or a song not in the library.
     */
    public static void addFavorite(Song song) {
        if (AppUtils.isRapidClick()) return;

        refreshFavorites(false);
        // Works on the library's instance, so the flag changes land on the object that
        // refreshFavorites reads.
        Song track = findInLibrary(song);
        if (track == null) return;

        int order = 1;
        if (queue.size() > 0) {
            Song lastTrack = queue.get(queue.size() - 1);
            order = lastTrack.playOrder + 1;
        }

        track.playOrder = order;
        track.checked = true;

        queue.add(track);

        persistTrack(track);

        AppEvent.post("EventsToAdapter.NOTIFY_DATA_CHANGE");
    }

    /**
     * Like addFavorite, but it returns early when an equal song is already a favourite. When the
     * favourites are the playing source it also asks the UI to stop the colour animation and
     * redraw.
     */
    public static void addFavoriteOnce(Song song) {
        if (AppUtils.isRapidClick()) return;

        refreshFavorites(false);

        if (queue.contains(song)) return;

        int order = 1;
        if (queue.size() > 0) {
            Song lastTrack = queue.get(queue.size() - 1);
            order = lastTrack.playOrder + 1;
        }

        Song track = findInLibrary(song);
        if (track == null) return;

        track.playOrder = order;
        track.checked = true;

        queue.add(track);

        persistTrack(track);

        if (-777 == PlaybackQueue.sourceId) {
            UiEvent.post("EventsToUI.CEASE_COLOR_ANIMATION");
            UiEvent.post("EventsToUI.UPDATE_UI");
        }

        AppEvent.post("EventsToAdapter.NOTIFY_FAVORITE_CHANGED");
        UiEvent.post("EventsToUI.UPDATE_BOTTOM_SHEET_BUTTONS");
    }

    /**
     * Appends in one batch with consecutive orders. For example, if the last order is 5, three new
     * songs get 6, 7 and 8. Songs not in the library or already favourites are skipped. There is
     * no rapid-click guard, and afterwards the playback queue is rebuilt from queue under -777.
     */
    public static void addAllFavorites(List<Song> songs) {
        refreshFavorites(false);

        int order = 1;
        if (queue.size() > 0) {
            Song lastTrack = queue.get(queue.size() - 1);
            order = lastTrack.playOrder + 1;
        }

        for (Song song: songs) {
            if (AudioRepository.songs.contains(song) && !queue.contains(song)) {
                Song track = findInLibrary(song);
                if (track == null) continue;

                track.playOrder = order;
                track.checked = true;

                queue.add(track);

                persistTrack(track);

                order++;
            }
        }

        UiEvent.post("EventsToUI.UPDATE_BOTTOM_SHEET_BUTTONS");
        PlaybackQueue.refreshQueue(queue, favoriteTitle, -777);

        if (-777 == PlaybackQueue.sourceId) {
            UiEvent.post("EventsToUI.CEASE_COLOR_ANIMATION");
            UiEvent.post("EventsToUI.UPDATE_UI");
        }

        AppEvent.post("EventsToAdapter.NOTIFY_FAVORITE_CHANGED");
        UiEvent.post("EventsToUI.UPDATE_BOTTOM_SHEET_BUTTONS");
    }

    /**
     * Looks the song up by equals and returns the instance the library holds, or null when it is
     * absent.
     */
    public static Song findInLibrary(Song song) {
        ArrayList<Song> songs = AudioRepository.songs;

        int index = songs.indexOf(song);
        if (index == -1) return null;

        return songs.get(index);
    }

    /**
     * Marks the library song as not a favourite, with playOrder -1, removes the first equal entry
     * from queue and stores both fields.
     */
    public static void unfavorite(Song song) {
        if (AppUtils.isRapidClick()) return;

        refreshFavorites(false);

        Song track = findInLibrary(song);
        if (track == null) return;

        int order = -1;

        track.playOrder = order;
        track.checked = false;

        queue.remove(track);

        persistTrack(track);

        AppEvent.post("EventsToAdapter.NOTIFY_DATA_CHANGE");
    }

    /**
     * Same steps as unfavorite, but it posts NOTIFY_FAVORITE_CHANGED and a bottom-sheet refresh
     * instead of NOTIFY_DATA_CHANGE.
     */
    public static void unfavoriteAndNotify(Song song) {
        if (AppUtils.isRapidClick()) return;

        refreshFavorites(false);

        Song track = findInLibrary(song);
        if (track == null) return;

        int order = -1;

        track.playOrder = order;
        track.checked = false;

        queue.remove(track);

        persistTrack(track);

        AppEvent.post("EventsToAdapter.NOTIFY_FAVORITE_CHANGED");
        UiEvent.post("EventsToUI.UPDATE_BOTTOM_SHEET_BUTTONS");
    }

    /**
     * Scans the whole library on each call. The posted NOTIFY_FAVORITE_CHANGED makes the
     * registered adapter rebind.
     */
    public static void refreshFavorites(boolean saveCopy) {
        if (queue == null) queue = new ArrayList<>();

        ArrayList<Song> list = new ArrayList<>();
        for (Song track: AudioRepository.songs) {
            if (track.checked) {
                list.add(track);
            }
        }

        Collections.sort(list, TrackIndexComparator.INSTANCE);

        // Refills in place so the list object that PlaybackQueue or other holders have stays the
        // same.
        queue.clear();
        queue.addAll(list);

        AppEvent.post("EventsToAdapter.NOTIFY_FAVORITE_CHANGED");

        if (saveCopy) {
            savedQueue.clear();
            savedQueue = AppUtils.copyTracks(queue);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSetChanged(AppEvent event) {
        switch (event.name) {
            case "EventsToAdapter.NOTIFY_FILE_DELETED":
            case "EventsToAdapter.NOTIFY_DATA_CHANGE":
                // refreshFavorites posts NOTIFY_FAVORITE_CHANGED, and that case below does the
                // rebinding.
                FavoriteAdapter.refreshFavorites(false);

                notifyEmptyState();

                break;

            case "EventsToAdapter.NOTIFY_FAVORITE_CHANGED":
                notifyDataSetChanged();

                notifyEmptyState();

                break;

            case "EventsToAdapter.SPEECH_RECOGNIZER_RESULTS":
                if (hostFragment != null && hostFragment.get() instanceof FavoriteFragment) {
                    FavoriteFragment fragment = (FavoriteFragment) hostFragment.get();

                    // Searches the favourites list with the recognised text, only while the host
                    // is still a FavoriteFragment.
                    ItemViewHelper.search(fragment.recyclerView, queue, event.text, 8);
                }

                break;

            case "EventsToAdapter.SPEECH_RECOGNIZER_PLAY":
                String name = favoriteTitle;
                new ArrayList<>();
                // Makes the favourites the source under -777, takes the shuffle state and the song
                // to play from the event, then starts playback.
                PlaybackQueue.setSourceWithId(queue, name, -777, false);

                PlaybackQueue.shuffled = event.flag;
                PlaybackQueue.setCurrentSong(event.payload);
                PlaybackEvent.post("EventsToPlayer.PLAY");

                AppEvent.post("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER");
        }
    }

    /**
     * Numbers the songs 1..n in list order: three songs get 1, 2 and 3. It starts one asynchronous
     * provider update per song, writing only play_order, then posts a rebind.
     */
    public final void updatePlayOrder() {
        Song track;
        AsyncQueryHandler queryHandler = new AudioQueryHandler(MyApp.instance.getContentResolver());
        int order = 0;

        for (int position = 0; position < queue.size(); position++) {
            track = queue.get(position);

            order++;
            track.playOrder = order;

            String whereClause = "audio_id=" + track.key;
            ContentValues values = new ContentValues();
            values.put("play_order", order);

            queryHandler.startUpdate(0, 0, AudioListCP.AUDIO_LIST_URI, values, whereClause, null);
        }

        EventBus.getDefault().post(new AppEvent("EventsToAdapter.NOTIFY_FAVORITE_CHANGED"));
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSetChanged(UiEvent event) {
        // Only UPDATE_UI leads to a full rebind and an empty-state check.
        if ("EventsToUI.UPDATE_UI".equals(event.name)) {
            notifyDataSetChanged();
            notifyEmptyState();
        }
    }

    // binds the song at the given position
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        FavoriteViewHolder holder = (FavoriteViewHolder) viewHolder;
        // An out-of-range position leaves the holder as it was.
        if (AppUtils.isValidIndex(queue.size(), position)) {
            final Song song = queue.get(position);

            // The song key is stored as the image view's tag before the thumbnail load starts.
            holder.imageView.setTag(String.valueOf(song.key));
            ArtworkLoader.showThumbnail(song, holder.imageView);
            ThemeUtils.bindSongView(song, holder.favoriteButton, holder.titleText, holder.artistText);
            // Holders are reused, so this clears any drag highlight left by onSelectedChanged.
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    // item count
    @Override
    public int getItemCount() {
        // Needs queue to be non-null, which the constructor ensures.
        return queue.size();
    }

    // creates a view holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    public FavoriteViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_favorite, parent, false);
        return new FavoriteViewHolder(view);
    }

    /**
     * Shows or hides the empty view, but only while a FavoriteFragment host is still referenced.
     */
    public final void notifyEmptyState() {
        if (hostFragment != null && hostFragment.get() instanceof FavoriteFragment) {
            FavoriteFragment fragment = (FavoriteFragment) hostFragment.get();
            fragment.setEmptyViewVisible(getItemCount() == 0, true);
        }
    }

    public final void scheduleScroll() {
        if (recyclerView == null || recyclerView.get() == null) return;
        // Removing the pending scrollTask first means repeated moves keep postponing it, so at
        // most one copy is waiting. notifyTask is not removed first.
        recyclerView.get().removeCallbacks(scrollTask);

        if (reordering) {
            recyclerView.get().postDelayed(notifyTask, 500);
        } else {
            recyclerView.get().postDelayed(scrollTask, 300);
        }
    }

    @SuppressWarnings("unused")
    public class DragCallback extends ItemTouchHelper.SimpleCallback {
        public int lastState;

        public DragCallback(int dragDirs, int swipeDirs) {
            super(dragDirs, swipeDirs);
        }

        // swiping is enabled
        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        // long-press drag is enabled
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        // moves the dragged item and shifts the play order of the items in between
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder drag, RecyclerView.ViewHolder drop) {
            // Each move clears reordering, so scheduleScroll below posts scrollTask.
            reordering = false;

            int from = drag.getAdapterPosition();
            int to = drop.getAdapterPosition();

            // Without a list the move is reported as done and nothing changes.
            if (queue == null) return true;

            Song song = queue.get(from);
            queue.remove(from);
            queue.add(to, song);

            FavoriteAdapter.this.notifyItemMoved(from, to);

            scheduleScroll();

            // Restores a gapless order in memory. With orders 1,2,3,4 and a move from 0 to 2, the
            // list becomes B,C,A with orders 2,3,1. A takes 3 from index 1, and B and C drop to 1
            // and 2. Moving from 3 to 1 instead, D takes C's old 2, and B and C rise to 3 and 4.
            // Nothing is written here.
            if (from < to) {
                int order = queue.get(to - 1).playOrder;
                queue.get(to).playOrder = order;

                for (int i = from; i < to; i++) {
                    queue.get(i).playOrder--;
                }
            } else {
                int order = queue.get(to + 1).playOrder;
                queue.get(to).playOrder = order;

                for (int i = to + 1; i <= from; i++) {
                    queue.get(i).playOrder++;
                }
            }

            return true;
        }

        // removes the swiped item
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            // Removes the row recorded in dragPosition. Without a valid one nothing is removed, and
            // the list is rebound so the swiped row shows again.
            if (queue != null && AppUtils.isValidIndex(queue.size(), dragPosition)) {
                FavoriteAdapter.removeItem(FavoriteAdapter.this, dragPosition);
            } else {
                FavoriteAdapter.this.notifyDataSetChanged();
            }
        }

        // action state 2 is dragging, 0 is idle
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == 2) {
                if (viewHolder != null) {
                    // translucent white while dragging
                    viewHolder.itemView.setBackgroundColor(0x30FFFFFF);
                }
            } else if (lastState == 2
                    && actionState == 0) {
                if (viewHolder != null) {
                    viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                }

                // Exceptions are printed and swallowed, so the end of a drag cannot crash.
                try {
                    FavoriteAdapter.this.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            lastState = actionState;
        }
    }

    /**
     * Looks up the row's views and attaches four listeners that each keep this holder. The adapter
     * field lets them reach the adapter.
     */
    public class FavoriteViewHolder extends RecyclerView.ViewHolder {
        public final FavoriteAdapter adapter = FavoriteAdapter.this;
        public ImageView imageView;
        public TextView artistText;
        public TextView titleText;
        public ImageButton favoriteButton;
        public ImageButton optionsButton;

        @SuppressLint("ClickableViewAccessibility")
        public FavoriteViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.image_view);
            artistText = view.findViewById(R.id.text_artist);
            titleText = view.findViewById(R.id.text_title);
            favoriteButton = view.findViewById(R.id.button_favorite);
            optionsButton = view.findViewById(R.id.button_options);
            ArtworkLoader.setButtonImage(optionsButton, R.drawable.ic_main_activity_menu_light);

            optionsButton.setOnClickListener(new TrackOptionsClickListener(this));
            view.setOnClickListener(new DelayedItemClickListener(this));
            favoriteButton.setOnClickListener(new DelayedPositionClickListener(this));
            view.setOnTouchListener(new TouchPositionListener(this));
        }
    }
}
