/*
 * Backs the playlist screen's list: it loads a playlist's songs into items, binds them to rows,
 * and lets rows be dragged to reorder or swiped away. A drag rewrites each song's sortOrder in
 * memory, while scheduleRefresh polls until the finger lifts (settling) and then posts sortTask. A
 * swipe removes the row at once and posts the stored removal 500 ms later through pendingTasks,
 * which the fragment cancels on teardown. originalOrder is captured on the first load, and
 * syncOrderIfChanged compares it with items to decide whether startPlaylistWork writes the new
 * order in the background.
 */
package app.favorite;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.ThemeUtils;
import app.artwork.ItemViewHelper;
import app.audio.library.Album;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.common.PrefsWriter;
import app.event.AppEvent;
import app.event.UiEvent;
import app.playback.PlaybackQueue;
import app.player.util.PlaybackUtils;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.model.AudioListCP;
import com.peldero.frannyplayer.views.MyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoriteAdapter2 extends RecyclerView.Adapter {
    /**
     * Rows in display order. loadPlaylistTracks refills this list, and the fragment's
     * onDestroyView sets it to null, which is why several methods test it for null.
     */
    public ArrayList<Song> items = new ArrayList<>();
    /**
     * Held weakly and cleared in onDestroyView; after that, updateEmptyState and the voice search
     * do nothing.
     */
    public WeakReference<Fragment> fragmentRef;
    public WeakReference<MyRecyclerView> recyclerRef;
    /**
     * Becomes true when the finger lifts and false again on every onMove. scheduleRefresh reads it
     * to choose between polling again and posting sortTask.
     */
    public boolean settling = false;
    /**
     * Points back at scheduleRefresh, so while settling stays false each run posts itself again
     * 300 ms later.
     */
    public final Runnable refreshTask = this::scheduleRefresh;
    public final Runnable sortTask = new SortAndNotifyRunnable(this);
    /**
     * Swipe removal tasks posted on the recycler view, kept so that onDestroyView can remove any
     * that are still waiting.
     */
    public final ArrayList<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Copy of items from the first load only; later reloads leave it alone, so syncOrderIfChanged
     * compares against the order the screen opened with.
     */
    public ArrayList<Song> originalOrder = new ArrayList<>();
    /**
     * Adapter position of the last row touched down. onItemTouch writes it, and onSwiped uses it
     * instead of the swiped holder's own position.
     */
    public int pendingRemovePosition;
    public Album playlist;
    @SuppressLint("ClickableViewAccessibility")
    public class FavoriteViewHolder extends RecyclerView.ViewHolder {
        public final FavoriteAdapter2 adapter = FavoriteAdapter2.this;
        public ImageButton optionsButton;
        public ImageButton favoriteButton;
        public ImageView imageView;
        public TextView artistView;
        public TextView titleView;
        /**
         * Views are looked up once here and reused on every bind; each listener gets this holder
         * so it can read the live adapter position when it fires.
         */
        public FavoriteViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            artistView = itemView.findViewById(R.id.text_artist);
            titleView = itemView.findViewById(R.id.text_title);
            favoriteButton = itemView.findViewById(R.id.button_favorite);
            optionsButton = itemView.findViewById(R.id.button_options);
            ArtworkLoader.setButtonImage(optionsButton, R.drawable.ic_main_activity_menu_light);
            optionsButton.setOnClickListener(new MenuClickListener(this));
            favoriteButton.setOnClickListener(new DelayedPlayClickListener(this));
            itemView.setOnClickListener(new DelayedClickListener(this));
            itemView.setOnTouchListener(new TouchPositionListener2(this));
        }

        /**
         * Plays the playlist from song, with the playlist as the source under its own id.
         */
        public static void playSong(FavoriteViewHolder holder, Song song) {
            FavoriteAdapter2 adapter = holder.adapter;
            // Needs adapter.playlist to be set; the whole items list becomes the queue source.
            PlaybackQueue.setSourceWithId(adapter.items, adapter.playlist.title, adapter.playlist.id, false);
            PlaybackQueue.setCurrentSong(song);
            // Rebinds every row so the styling chosen through shouldHighlight in onBindViewHolder
            // follows the new current song.
            adapter.notifyDataSetChanged();
            PrefsWriter.postEvent("EventsToPlayer.PLAY", EventBus.getDefault());
        }

        /**
         * Records the touched row on ACTION_DOWN; the swipe handler removes that position.
         */
        public static void onItemTouch(FavoriteViewHolder holder, View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN is recorded, so moves and the lift during a swipe keep the position
            // of the row first touched.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                holder.adapter.pendingRemovePosition = holder.getAdapterPosition();
            }
        }

        /**
         * The heart button: the row's position is read at tap time and its favourite flag is
         * toggled 200 ms later.
         */
        public static void playAfterDelay(FavoriteViewHolder holder, View view) {
            // Read now, so the task works on the row that was tapped. An invalid position, such as
            // -1 for a row already being removed, posts nothing.
            final int position = holder.getAdapterPosition();
            if (AppUtils.isValidIndex(holder.adapter.items.size(), position)) {
                view.postDelayed(new ToggleFavoriteTask(holder.adapter, position), 200);
            }
        }
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FavoriteViewHolder viewHolder = (FavoriteViewHolder) holder;
        Song song;
        ImageButton favoriteButton;
        TextView titleTxt, artistTxt;
        // A position outside items leaves the row showing whatever it was last bound to.
        if (AppUtils.isValidIndex(items.size(), position)) {
            song = items.get(position);
            favoriteButton = viewHolder.favoriteButton;
            titleTxt = viewHolder.titleView;
            artistTxt = viewHolder.artistView;
            titleTxt.setText(song.title);
            artistTxt.setText(song.artistName);
            ThemeUtils.updateFavoriteButton(song, favoriteButton);
            ThemeUtils.applyTextStyle(ThemeUtils.shouldHighlight(song), titleTxt, artistTxt, true);
            viewHolder.imageView.setTag(String.valueOf(song.key));
            ArtworkLoader.showThumbnail(song, viewHolder.imageView);
            // Clears the translucent drag highlight that onSelectedChanged may have left on a
            // recycled row.
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent);
    }
    public FavoriteViewHolder inflateViewHolder(ViewGroup parent) {
        return new FavoriteViewHolder( PrefsWriter.inflate(parent, R.layout.vh_favorite, parent, false));
    }
    /**
     * fragmentRef is set first because loadPlaylistTracks calls updateEmptyState. The load works
     * from the argument, and the playlist field is set only afterwards; passing true makes this
     * load fill originalOrder.
     */
    public FavoriteAdapter2(Fragment fragment, Album playlist){
        fragmentRef = new WeakReference<>(fragment);
        loadPlaylistTracks( playlist,true);
        this.playlist = playlist;
    }

    /**
     * Does nothing once fragmentRef is cleared or holds another fragment type.
     */
    public final void updateEmptyState() {
        if (fragmentRef != null && fragmentRef.get() instanceof FavoriteFragment2) {
            FavoriteFragment2 fragment = (FavoriteFragment2) fragmentRef.get();
            fragment.setEmptyViewVisible(getItemCount() == 0, true);
        }
    }



    /**
     * Starts a write only when the order differs from the opening copy. It compares sizes first,
     * then trackId at each index; for example, trackIds 5,7,9 against 5,9,7 differ at index 1. An
     * empty or nulled items list returns early, so nothing is written for it.
     */
    public void syncOrderIfChanged() {
        if (originalOrder == null || items == null || items.size() == 0) {
            return;
        }

        boolean changed = false;

        if (originalOrder.size() != items.size()) {
            changed = true;
        } else {
            for (int i = 0; i < originalOrder.size(); i++) {
                if (originalOrder.get(i).trackId != items.get(i).trackId) {
                    changed = true;
                    break;
                }
            }
        }

        if (changed) {
            startPlaylistWork();
        }
    }

    /**
     * Runs on the main thread. The event name picks the action, and names not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSetChanged(AppEvent event) {
        switch (event.name) {
            case "EventsToAdapter.NOTIFY_DATA_CHANGE":
            case "EventsToAdapter.NOTIFY_FAVORITE_CHANGED":
                notifyDataSetChanged();
                updateEmptyState();
                break;

            case "EventsToAdapter.NOTIFY_FILE_DELETED":
                if (playlist != null) {
                    // Reloading with first set to false refreshes items and the queue but keeps
                    // originalOrder.
                    loadPlaylistTracks(playlist, false);
                } else {
                    notifyDataSetChanged();
                    updateEmptyState();
                }
                break;

            case "EventsToAdapter.NOTIFY_SINGLE_TAG_CHANGED":
                Song update = event.payload;
                // Every entry with the same key is updated in place; on older systems, where
                // de-duplication is by member id, one song can appear more than once.
                if (items != null && update != null) {
                    for (Song s : items) {
                        if (s.key == update.key) {
                            s.title = update.title;
                            s.artist = update.artist;
                            s.artistName = update.artistName;
                            s.year = update.year;
                        }
                    }
                }
                break;

            case "EventsToAdapter.SPEECH_RECOGNIZER_RESULTS":
                if (fragmentRef != null && fragmentRef.get() instanceof FavoriteFragment2) {
                    FavoriteFragment2 f = (FavoriteFragment2) fragmentRef.get();
                    ItemViewHelper.search(f.recyclerView, items, event.text, 8);
                }
                break;

            case "EventsToAdapter.SPEECH_RECOGNIZER_PLAY":
                ItemViewHelper.playFromList(items, event.payload, playlist, event.flag);
                break;
        }
    }


    /**
     * Builds a fresh list and swaps it into items only at the end, so a failed query leaves
     * everything as it was. Songs that AudioRepository no longer finds are dropped, and each kept
     * song is a new Song made from the repository entry with the playlist's order attached.
     */
    public final void loadPlaylistTracks(Album playlist, boolean first) {
        ArrayList<Song> tracks = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later, members come from playlist.songs and are de-duplicated by audio key,
            // so a song listed twice shows once. trackId keeps whatever the repository entry had.
            HashSet<Long> added = new HashSet<>();
            for (Song member : playlist.songs) {
                long audioId = member.key;

                // protect against duplicates in MediaStore
                if (added.contains(audioId)) continue;
                added.add(audioId);

                Song tag = AudioRepository.findById(audioId);
                if (tag != null) {
                    Song copy = new Song(tag);
                    copy.sortOrder = member.sortOrder;
                    tracks.add(copy);
                }
            }
        } else {
            // protect against duplicates in MediaStore
            HashSet<Integer> added = new HashSet<>();

            String[] projection = {
                    MediaStore.Audio.Playlists.Members._ID,
                    MediaStore.Audio.Playlists.Members.AUDIO_ID,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER
            };

            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.id);
            ContentResolver cr = MyApp.instance.getContentResolver();

            // Sorted by the absolute value of play_order, so a negative stored order sorts by its
            // magnitude.
            Cursor cursor = cr.query(uri, projection, null, null, "ABS(play_order) ASC");
            // A failed query returns before items are touched, so the old list, view and
            // queue stay as they were.
            if (cursor == null) {
                return;
            }

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                // De-duplication here is by playlist member _ID, so one audio file added as two
                // members still shows twice.
                int trackId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members._ID));

                // protect against duplicates in MediaStore
                if (added.contains(trackId)) continue;

                long audioId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                int order = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER));

                added.add(trackId);

                Song tag = AudioRepository.findById(audioId);
                if (tag != null) {
                    Song copy = new Song(tag);
                    copy.trackId = trackId;
                    copy.sortOrder = order;
                    tracks.add(copy);
                }
            }
            cursor.close();
        }

        items.clear();
        items.addAll(tracks);
        notifyDataSetChanged();
        updateEmptyState();
        // The queue is refreshed on every load, not just the first.
        PlaybackQueue.refreshQueue(items, playlist.title, playlist.id);
        // Only the first load sets the baseline that syncOrderIfChanged compares against.
        if (first) {
            originalOrder.clear();
            originalOrder = AppUtils.copyTracks(items);
        }
    }

    /**
     * Hands a copyTracks snapshot, rather than the live items list, to a long-running
     * PlaylistOrderUpdater. On Q and later the target is the app's own playlists URI; on earlier
     * versions it is the system members URI for this playlist id. Returns at once after teardown
     * has nulled playlist or items.
     */
    public final void startPlaylistWork() {
        if (playlist == null || items == null) return;
        ArrayList<Song> snapshot = AppUtils.copyTracks(items);
        Uri playlistUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            playlistUri = AudioListCP.PLAYLISTS_URI;
        } else {
            playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.id);
        }

        long playlistId = this.playlist.id;
        PlaybackUtils.executeLongRunnable(new PlaylistOrderUpdater(snapshot, playlistId, playlistUri));
    }
    /**
     * Keeps a single poll on the recycler view. While settling is false it reposts itself every
     * 300 ms; once settling is true it posts sortTask after 500 ms instead. A queued refreshTask
     * is removed first, so repeated onMove calls leave only one poll waiting. Returns if the
     * recycler view is gone.
     */
    public final void scheduleRefresh() {
        if (recyclerRef == null || recyclerRef.get() == null) return;
        recyclerRef.get().removeCallbacks(refreshTask);
        int delay =  settling ? 500 : 300;
        Runnable r;
        if (settling)
            r = sortTask;
        else
            r= refreshTask;
        recyclerRef.get().postDelayed(r, delay);
    }
    /**
     * Shares its name with the AppEvent handler; the event bus picks the handler by parameter
     * type, and this one handles only UPDATE_UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSetChanged(UiEvent event) {
        if ("EventsToUI.UPDATE_UI".equals(event.name)) {
            notifyDataSetChanged();
            updateEmptyState();
        }
    }
    public class DragSwipeCallback extends ItemTouchHelper.SimpleCallback {

        /**
         * State seen on the previous onSelectedChanged call, used to detect the end of a drag.
         */
        public int lastActionState;
        public DragSwipeCallback(int dragDirs, int swipeDirs) {
            super(dragDirs, swipeDirs);
        }
        @Override public boolean isItemViewSwipeEnabled() { return true; }
        @Override public boolean isLongPressDragEnabled() { return true; }
        /**
         * Moves the song at once and schedules the poll; clearing settling keeps polling until the
         * finger lifts again. The sortOrder rewrite keeps orders ascending. For example, moving
         * index 1 to 3 in orders 10,11,12,13,14 gives the moved song 13 and shifts the two it
         * passed to 11 and 12. Moving 3 to 1 gives it 11 and shifts the others to 12 and 13.
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            settling = false;
            int fromPos = from.getAdapterPosition();
            int toPos = to.getAdapterPosition();
            if (items != null) {
                Song song = items.get(fromPos);
                items.remove(fromPos);
                items.add(toPos, song);
                notifyItemMoved(fromPos, toPos);
                scheduleRefresh();
                // the moved item takes its neighbour's play order, the items in between shift by one
                if (fromPos < toPos) {
                    song.sortOrder = items.get(toPos - 1).sortOrder;
                    items.get(toPos).sortOrder = song.sortOrder;
                    for (int i = fromPos; i < toPos; i++)
                        items.get(i).sortOrder--;
                } else {
                    song.sortOrder = items.get(toPos + 1).sortOrder;
                    items.get(toPos).sortOrder = song.sortOrder;
                    for (int i = toPos + 1; i <= fromPos; i++)
                        items.get(i).sortOrder++;
                }
            }
            return true;
        }
        /**
         * Highlights the row when a drag starts. When the state goes from drag to idle, it clears
         * the highlight and rebinds the list; a swipe ending (state 1) does not trigger the
         * rebind.
         */
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder vh, int state) {
            // 2: dragging, 0: idle
            if (state == 2) {
                if (vh != null) {
                    // 0x30ffffff is white at a low alpha.
                    vh.itemView.setBackgroundColor(0x30ffffff);
                }
            } else if (lastActionState == 2 && state == 0) {
                if (vh != null) {
                    vh.itemView.setBackgroundColor(Color.TRANSPARENT);
                }
                try {
                    // RecyclerView throws IllegalStateException when notified during a layout
                    // pass; here the exception is caught and printed.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            lastActionState = state;
        }
        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            // The removal is written after 500 ms with the song and its old position. It is
            // skipped entirely if the recycler view is already gone. Without a valid position
            // nothing is removed, and the list is rebound so the swiped row shows again.
            final int swipedPosition = pendingRemovePosition;
            // Uses the position recorded at touch-down, not the holder's own position.
            if (items != null && AppUtils.isValidIndex(items.size(), swipedPosition)) {
                final Song song = items.get(swipedPosition);
                items.remove(swipedPosition);
                FavoriteAdapter2.this.notifyItemRemoved(swipedPosition);
                updateEmptyState();
                if (recyclerRef != null && recyclerRef.get() != null) {
                    Runnable task = new PlaylistMemberRunnable( FavoriteAdapter2.this, song, swipedPosition);
                    // Kept in pendingTasks so that onDestroyView can cancel it before it runs.
                    pendingTasks.add(task);
                    recyclerRef.get().postDelayed(task, 500);
                }
            } else {
                FavoriteAdapter2.this.notifyDataSetChanged();
            }
        }
    }
}
