/*
 * Lists playlists from one static list shared by every instance. For each row it binds artwork
 * from the playlist's first song, the title and a description line, and it attaches click
 * listeners per row. While attached to a RecyclerView it is registered on the EventBus and reacts
 * to AppEvents: data changes rebind rows and update the fragment's empty state, and voice results
 * scroll to the best title match. Reload and delete events trigger a reload that the main handler
 * delays and merges. Static helpers return the list, open the smart-playlist settings dialog and
 * create a playlist on the device.
 */
package app.library.list;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.ItemScrollRunnable;
import app.artwork.ItemViewHelper;
import app.audio.library.Album;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.common.PrefsWriter;
import app.event.AppEvent;
import app.event.UiEvent;
import app.ui.dialog.AddToPlaylistDialog;
import app.ui.dialog.OptionDialogFragment;
import app.library.PlaylistLoader;
import app.player.util.PlaybackUtils;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaylistAdapter extends RecyclerView.Adapter {

    /**
     * Static, so every adapter instance, the click listeners and MenuOptionListener read and
     * change the same list.
     */
    public static final ArrayList<Album> playlists = new ArrayList<>();
    public WeakReference<PlaylistFragment> fragmentRef;
    /**
     * Main-thread handler used to delay reloads; PlaylistFragment.onDestroy clears it, after which
     * refreshPlaylists skips the delayed path.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Always the shared PostPlaylistsRunnable instance, so removeCallbacks here and in
     * PlaylistFragment.onDestroy matches the posted callback.
     */
    public final Runnable refreshRunnable = PostPlaylistsRunnable.instance;
    /**
     * Last delayed scroll posted by a voice-search match, kept so PlaylistFragment.onDestroyView
     * can remove it.
     */
    public Runnable scrollTask;

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Lets the click listeners reach the adapter's fragment reference from the holder.
         */
        final PlaylistAdapter adapter = PlaylistAdapter.this;
        public TextView titleView;
        public TextView descriptionView;
        public ImageView imageView;
        public ImageButton optionsButton;

        public ViewHolder(View itemView) {
            super(itemView);
            LinearLayout rootRelativeLayout = itemView.findViewById(R.id.root);
            imageView = itemView.findViewById(R.id.image_view);
            titleView = itemView.findViewById(R.id.text_app_bar_title);
            descriptionView = itemView.findViewById(R.id.text_description);
            optionsButton = itemView.findViewById(R.id.button_options);

            imageView.setBackground(ArtworkLoader.createRoundedDrawable(0, 12));
            imageView.setClipToOutline(true);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTypeface(Typeface.DEFAULT);
            ArtworkLoader.setButtonImage(optionsButton, R.drawable.ic_option_white);

            // Listeners are made once per holder and read the holder's adapter position at click
            // time, so rebinding needs no new listeners.
            optionsButton.setOnClickListener(new ItemMenuClickListener(this));
            itemView.setOnClickListener(new PlaylistClickListener(this));
        }
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id, so with the stable ids set by PlaylistFragment an id
        // follows a row's place in the list rather than the playlist in it.
        return position;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateItemView(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // Positions outside the shared list leave the holder as it was.
        if (AppUtils.isValidIndex(playlists.size(), position)) {
            Album playlist = playlists.get(position);
            Song firstTrack = playlist.firstSong();
            // Artwork comes from the playlist's first song; an empty playlist shows the small
            // placeholder.
            if (firstTrack != null) {
                ArtworkLoader.showThumbnail(firstTrack, holder.imageView);
            } else {
                holder.imageView.setImageBitmap(ArtworkLoader.loadPlaceholder("small_placeholder"));
            }
            holder.titleView.setText(playlist.title);

            ArrayList<Song> items = playlist.songs;
            String des;
            int duration = 0;
            int count = items.size();
            for (Song item : items) {
                duration += item.trackNumber;
            }
            // The description joins the song count, the song string and the formatted total with a
            // middle dot.
            des = count + MyApp.getResourceString(R.string.song) + "·" + AppUtils.formatDuration(duration);
            holder.descriptionView.setText(des);
        }
    }

    public ViewHolder inflateItemView(ViewGroup parent) {
        View view = PrefsWriter.inflate(parent, R.layout.vh_playlist, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Runs on the main thread for each AppEvent posted while the adapter is attached to a
     * RecyclerView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSetChanged(AppEvent event) {
        switch (event.name) {
            case "EventsToAdapter.NOTIFY_DATA_CHANGE":
            case "EventsToAdapter.NOTIFY_PLAYLIST_UPDATED":
                notifyDataSetChanged();
                // The fragment's empty view follows the list size after every change.
                if (fragmentRef != null && fragmentRef.get() != null) {
                    fragmentRef.get().updateEmptyState(getItemCount() == 0);
                }
                break;
            case "EventsToAdapter.SPEECH_RECOGNIZER_RESULTS":
                // Voice results are handled only on tab 4 while no sub-fragment is shown, and only
                // once the list view exists.
                if (MainActivity.selectedTab == 4 && fragmentRef != null && fragmentRef.get() != null) {
                    PlaylistFragment fragment = fragmentRef.get();
                    ArrayList<Album> adapterItems = playlists;
                    if (!MainActivity.subFragmentShowing) {
                        FastScrollRecyclerView recyclerView = fragment.recyclerView;
                        if (recyclerView == null) {
                            break;
                        }
                        // Every run of non-word characters is removed from the spoken text and the
                        // rest is lowercased, so "Road Trip!" becomes "roadtrip". That string is
                        // then searched for inside each title after ItemViewHelper.normalize.
                        String query = event.text.replaceAll("\\W+", "").toLowerCase();
                        if (ItemViewHelper.pendingItems == null) {
                            ItemViewHelper.pendingItems = new ArrayList<>();
                        }
                        ItemViewHelper.pendingItems.clear();
                        // longest matching title, used to rank the candidates
                        int maxLength = 0;
                        for (Album playlist : adapterItems) {
                            String title = ItemViewHelper.normalize(playlist.title);
                            if (title.contains(query)) {
                                maxLength = Math.max(title.length(), maxLength);
                                ItemViewHelper.pendingItems.add(playlist);
                            }
                        }
                        int index;
                        if (ItemViewHelper.pendingItems.size() == 0) {
                            index = -1;
                        } else {
                            // One match is taken as is. Several are ranked by
                            // findAlbumByTextPrefix. If the chosen item is not in the list,
                            // indexOf gives -1 and the no-match toast is shown.
                            index = adapterItems.indexOf(ItemViewHelper.pendingItems.size() == 1
                                    ? ItemViewHelper.pendingItems.get(0)
                                    : ItemViewHelper.findAlbumByTextPrefix(ItemViewHelper.pendingItems, query, 0, maxLength, 4));
                        }
                        if (index == -1) {
                            UiEvent.showToast(String.format(MyApp.getResourceString(R.string.voice_search_no_match_found), query));
                            break;
                        }
                        Album match = adapterItems.get(index);
                        // The jump brings the row into range at once. 150 ms later
                        // ItemScrollRunnable runs on the list with the index, 4 and the matched
                        // playlist. The task is kept in scrollTask so it can still be removed.
                        recyclerView.scrollToPosition(index);
                        recyclerView.postDelayed(scrollTask = new ItemScrollRunnable(recyclerView, index, 4, match), 150L);
                    }
                }
                break;
            // When play counts change, the smart playlists are rebuilt from all songs with reload
            // false and every row is rebound.
            case "EventsToUI.NOTIFY_COUNT_PLAYED_UPDATED":
                PlaylistLoader.addSmartPlaylists(playlists, AudioRepository.getSongs(), false);
                notifyDataSetChanged();
                break;
            case "EventsToAdapter.RELOAD_PLAYLIST":
            case "EventsToAdapter.NOTIFY_FILE_DELETED":
                // Reload and file deletion use the delayed path, so several such events within a
                // second lead to a single reload.
                refreshPlaylists(true);
                break;
            default:
                break;
        }
    }

    /**
     * Construction starts a load at once, because refreshPlaylists(false) never takes the delayed
     * path.
     */
    public PlaylistAdapter(@NonNull PlaylistFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
        refreshPlaylists(false);
    }

    /**
     * With a non-empty list and refresh set, any pending reload is removed and a new one is posted
     * 1000 ms later, so bursts merge: calls at 0, 400 and 900 ms give one load at 1900 ms. After
     * PlaylistFragment.onDestroy has cleared the handler, this path does nothing. An empty list or
     * refresh false runs the load straight away.
     */
    public final void refreshPlaylists(boolean refresh) {
        if (playlists.size() != 0 && refresh) {
            if (handler != null) {
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 1000);
            }
        } else {
            if (refreshRunnable != null) {
                refreshRunnable.run();
            }
        }
    }

    /**
     * Returns the shared playlist list. A reload is started when asked for or while the list is
     * empty; its result refills the list through SET_PLAYLISTS.
     */
    public static ArrayList<Album> getPlaylists(boolean reload) {
        if (reload || playlists.isEmpty()) {
            PostPlaylistsRunnable.instance.run();
        }
        return playlists;
    }

    public static void openPlaylistSettings(long playlistId, Fragment fragment) {
        if (fragment == null) {
            return;
        }
        // -3000: recently added period, -2000: last played count, others: most played count
        int dialogId = playlistId == -3000L ? 12 : playlistId == -2000L ? 11 : 10;
        // The dialog id becomes the key MenuOptionListener.onOptionSelected switches on, and the
        // dialog is placed through the given fragment's parent manager under the name "settings".
        OptionDialogFragment fragment2 = OptionDialogFragment.newInstance(dialogId, MenuOptionListener.instance);
        PlaybackUtils.replaceFragment(fragment.getParentFragmentManager(), "settings", fragment2);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Registration is tied to attachment, so events reach the adapter only while a list shows
        // it; onDetachedFromRecyclerView undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Creates a playlist on the device and adds it to the shared list, while the member rows are
     * written by a task handed to PlaybackUtils.executeLongRunnable.
     */
    public static void createPlaylist(String playlistName, ArrayList<Song> songs) {
        // Stays 1 when the pre-Android 10 name lookup finds no row with this name.
        long id = 1L;
        ContentResolver resolver = MyApp.instance.getContentResolver();
        ArrayList<Song> tracks = AppUtils.copyTracks(songs);
        // Before Android 10 the playlist row goes into MediaStore and its members are written
        // under the inserted uri. From Android 10 on, the members go to the app's AudioListCP
        // provider under an id chosen here.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.NAME, playlistName);
            values.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                UiEvent.showToast(MyApp.getResourceString(R.string.toast_fail_to_create_playlist));
                return;
            } else {
                String[] projection = new String[]{
                        MediaStore.Audio.Playlists._ID,
                        MediaStore.Audio.Playlists.NAME
                };
                Cursor c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null, null, null);
                if (c != null) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        String pList = c.getString(
                                c.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                        // When several rows share the name, the last one the cursor returns
                        // supplies the id.
                        if (playlistName.equals(pList)) {
                            id = c.getLong(c.getColumnIndex(MediaStore.Audio.Playlists._ID));
                        }
                        c.moveToNext();
                    }
                    c.close();
                } else {
                    // A failed query ends the method without adding the playlist to the list or
                    // posting any event.
                    return;
                }
                Uri membersUri = Uri.withAppendedPath(uri, MediaStore.Audio.Playlists.Members.CONTENT_DIRECTORY);
                PlaybackUtils.executeLongRunnable(new PlaylistMembersInsertTask(tracks, membersUri));
            }
        } else {
            // The new id is one more than the largest id in the list and at least 2: ids 3 and 7
            // give 8, and an empty list or only ids below 2 give 2.
            for (Album playlist : playlists) {
                if (playlist.id > id) {
                    id = playlist.id;
                }
            }
            id = id + 1;
            PlaybackUtils.executeLongRunnable(new PlaylistMembersBulkInsertTask(tracks, id, playlistName, resolver));
        }

        // The Album holds the songs as passed in, while the background task gets the list returned
        // by AppUtils.copyTracks.
        Album newPlaylist = new Album(id, playlistName);
        newPlaylist.replaceSongs(songs);
        playlists.add(newPlaylist);
        // The new playlist becomes the selected one for AddToPlaylistDialog.
        AddToPlaylistDialog.PlaylistAdapter.selectedPlaylistId = id;

        EventBus.getDefault().post(new AppEvent("EventsToAdapter.NOTIFY_DATA_CHANGE"));
        UiEvent.showToast(MyApp.getResourceString(R.string.toast_playlist_created));
    }
}
