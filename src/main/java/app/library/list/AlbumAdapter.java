/*
 * Builds a grid with one entry for each distinct artist value in AudioRepository.songs, and loads
 * each entry's artwork either inline or through a posted task event. refreshAlbums rebuilds items
 * and seenKeys. EventBus events reach the adapter only while it is attached to a RecyclerView, and
 * they trigger a refresh through refreshTask that is debounced by 100 ms. Artwork goes from
 * loadThumbnail to the cache or to loadBitmap, lands in request.bitmap and is handed back as a
 * SET_IMAGE CallbackEvent. The static loaded flag hides every item until loading finishes, and the
 * static placeholderIds set lets later binds skip songs that had no art.
 */
package app.library.list;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.artwork.AlbumArtCache;
import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.ItemViewHelper;
import app.artwork.SettingsPrefs;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.audio.library.ThumbnailRequest;
import app.event.AppEvent;
import app.event.CallbackEvent;
import app.player.util.PlaybackUtils;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * SectionedAdapter lets the fast-scroll bubble show getSectionName for the position being dragged
 * over.
 */
public class AlbumAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Pixel edge passed to each ThumbnailRequest. It is taken once from
     * AlbumsFragment.calculateCardWidth, so it lies between 300 and 400.
     */
    public final int imageSize;
    /**
     * When true, binds load artwork synchronously on the main thread instead of posting a task. It
     * is set only if the albums tab (index 1) is selected at construction, and the first bind that
     * takes the posted path clears it.
     */
    public boolean directLoad = false;
    /**
     * Set on the first inline load, so a second ClearFlagRunnable is not posted while it stays
     * set.
     */
    public boolean preloadScheduled = false;

    /**
     * One Song per distinct artist value, sorted. The fragment nulls this list in onDestroyView.
     */
    public ArrayList<Song> items = new ArrayList<>();
    /**
     * Artist values behind items. Each new scan is compared against this set, so an unchanged set
     * skips both the rebuild and the notify.
     */
    public HashSet<String> seenKeys = new HashSet<>();

    /**
     * Held weakly so the adapter does not keep the view or the fragment alive. recyclerRef is set
     * on attach and nulled on detach.
     */
    public WeakReference<RecyclerView> recyclerRef;
    public WeakReference<AlbumsFragment> fragmentRef;

    /**
     * dateAdded values of songs for which neither embedded nor MediaStore art was found. The set
     * is static, so a new adapter still shows the placeholder for those songs.
     */
    public static final HashSet<Long> placeholderIds = new HashSet<>();

    /**
     * Static gate for getItemCount: until it is set, the list reports zero items and the empty
     * view shows.
     */
    public static boolean loaded = false;

    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        public final AlbumAdapter adapter = AlbumAdapter.this;

        public final ImageView albumArt;
        public final TextView albumText;
        public final TextView artistText;

        public AlbumViewHolder(View itemView) {

            super(itemView);
            albumArt = itemView.findViewById(R.id.image_view);
            albumText = itemView.findViewById(R.id.text_album);
            artistText = itemView.findViewById(R.id.text_artist);

            albumText.setTypeface(Typeface.DEFAULT_BOLD);
            albumText.setTypeface(Typeface.DEFAULT);

            // Both listeners get this holder, so they read its position at the moment the gesture
            // happens.
            itemView.setOnClickListener(new ArtistItemClickListener(this));
            itemView.setOnLongClickListener(new ArtistItemLongClickListener(this));
        }
    }

    public AlbumAdapter(AlbumsFragment fragment) {

        // If the main activity has already finished loading, items show at once; otherwise
        // LOAD_TAB_ITEMS sets the flag later.
        if (!MainActivity.loading)
            loaded = true;

        fragmentRef = new WeakReference<>(fragment);
        imageSize = AlbumsFragment.calculateCardWidth();

        if (MainActivity.selectedTab == 1)
            directLoad = true;

        // The first fill happens here, before attachment, so the fragment's empty check right
        // after construction sees the real count.
        refreshAlbums();
    }

    /**
     * Posted on the RecyclerView by refreshAdapter and removed on detach and in the fragment's
     * onDestroyView, which also nulls it.
     */
    public Runnable refreshTask = new RefreshRunnable(this);

    /**
     * Keeps the first song seen for each artist value and rebuilds items only when the set of
     * values differs from seenKeys. Example: songs by A, B, A give {A, B} and two items. A later
     * scan that still yields {A, B} returns early, even if a different song now comes first for A.
     */
    public final void refreshAlbums() {

        HashSet<String> albumSet = new HashSet<>();
        ArrayList<Song> albumSongs = new ArrayList<>();

        for (Song song : AudioRepository.songs) {

            String albumArtist = song.artist;

            if (!albumSet.contains(albumArtist)) {
                albumSongs.add(song);
                albumSet.add(albumArtist);
            }
        }

        // A null seenKeys means the fragment has torn the adapter down, so nothing is rebuilt.
        if (seenKeys == null || albumSet.equals(seenKeys))
            return;

        albumSet.size();
        seenKeys.size();

        seenKeys.clear();
        seenKeys.addAll(albumSet);

        if (items != null) {

            items.clear();
            items.addAll(albumSongs);

            // A failing comparator is only logged; items stay in scan order and the notify below
            // still runs.
            try {
                Collections.sort(items, ArtistNameComparator.INSTANCE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Needs the fragment to be alive. While loaded is false, getItemCount is 0, so the empty view
     * shows until loading finishes.
     */
    public final void updateEmptyState() {
        if (fragmentRef != null && fragmentRef.get() != null)
            fragmentRef.get().setEmptyViewVisible(getItemCount() == 0);
    }

    @Override
    public int getItemCount() {

        if (loaded)
            return items.size();

        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so with stable ids on, it follows the slot and not the
        // song.
        return position;
    }

    @Override
    public String getSectionName(int position) {

        // A position outside the list gives an empty section label instead of throwing.
        if (!AppUtils.isValidIndex(items.size(), position))
            return "";

        String albumArtist = items.get(position).artist;

        return AppUtils.getInitialLetter(albumArtist);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerRef = new WeakReference<>(recyclerView);
        // Pairs with the unregister on detach. Because the subscriber is sticky, the latest sticky
        // AppEvent is delivered right after registering.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Unregisters and cancels any pending refresh, so neither fires against a RecyclerView the
        // adapter has left.
        EventBus.getDefault().unregister(this);

        if (recyclerRef != null && recyclerRef.get() != null)
            recyclerRef.get().removeCallbacks(refreshTask);
        recyclerRef = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createViewHolder(parent);
    }

    public AlbumViewHolder createViewHolder(ViewGroup parent) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_album_for_grid, parent, false);

        return new AlbumViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A full bind always tries the thumbnail path.
        bindView((AlbumViewHolder) holder, position, true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
                                 List payloads) {

        AlbumViewHolder albumHolder = (AlbumViewHolder) holder;

        // Non-empty payloads mean a partial change: only the texts are rebound and the current
        // image stays.
        if (payloads.isEmpty())
            onBindViewHolder(albumHolder, position);
        else
            bindView(albumHolder, position, false);
    }

    /**
     * Clearing the image keeps a recycled holder from showing the previous song's art.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((AlbumViewHolder) holder).albumArt.setImageBitmap(null);
    }

    /**
     * Sets the texts from song.artist and song.artistName, then picks how the artwork arrives. A
     * known placeholder id short-circuits to the placeholder bitmap. directLoad with the bottom
     * sheet collapsed loads inline. Every other case posts a LOAD_IMAGE_DISK_CACHED task event.
     */
    public final void bindView(final AlbumViewHolder holder, int position, boolean useThumbnails) {

        Song song = items.get(position);

        holder.albumText.setText(song.artist);
        holder.artistText.setText(song.artistName);

        // Songs already known to lack art skip loading; turning useThumbnails off stops the
        // request below.
        if (useThumbnails && placeholderIds.contains(song.dateAdded)) {

            holder.albumArt.setImageBitmap(ArtworkLoader.loadPlaceholder("medium_placeholder"));
            useThumbnails = false;
        }

        if (useThumbnails) {

            holder.albumArt.setTag(String.valueOf(song.key));

            ThumbnailRequest thumbRequest = new ThumbnailRequest(song, holder.albumArt, imageSize);

            // Inline loading passes cacheAlwaysEnabled as true, so the cache is both read and
            // written.
            if (directLoad && !MainActivity.bottomSheetExpanded) {

                loadThumbnail(thumbRequest, true);

                if (!preloadScheduled) {
                    // Posted once, 300 ms after the first inline load.
                    new Handler().postDelayed(new ClearFlagRunnable(this), 300);
                    preloadScheduled = true;
                }

            } else {

                PlaybackUtils.postTaskEvent("TaskRouter.LOAD_IMAGE_DISK_CACHED", thumbRequest);

                // The first posted load turns inline loading off for the binds that follow.
                if (directLoad)
                    directLoad = false;
            }
        }
    }

    /**
     * Fills request.bitmap and posts SET_IMAGE. With cacheAlwaysEnabled, the key comes from
     * cacheKey and a cache hit is scaled to the quality size; a miss goes to loadBitmap. Without
     * it, the key stays the sentinel "permissionNotGranted", which loadBitmap reads as
     * do-not-cache.
     */
    public static void loadThumbnail(ThumbnailRequest request, boolean cacheAlwaysEnabled) {
        // A null request or song posts nothing, so the view keeps whatever image it had.
        if (request == null || request.song == null)
            return;

        Bitmap bitmap = null;
        // Pixel size derived from the request's position by the thumbnail-quality setting.
        int scaledPixels = SettingsPrefs.scaleByThumbnailQuality(request.position);

        String cacheKey = "permissionNotGranted";

        if (cacheAlwaysEnabled) {
            cacheKey = cacheKey(request.song);

            Bitmap cached = AlbumArtCache.getInstance().getBitmap(cacheKey);

            if (cached != null) {
                bitmap = ArtworkLoader.scaleBitmap(cached, scaledPixels);
                cached.recycle();

            } else
                bitmap = loadBitmap(request.song, scaledPixels, cacheKey);

        } else {
            bitmap = loadBitmap(request.song, scaledPixels, cacheKey);
        }

        request.bitmap = bitmap;

        // The bitmap is delivered by event rather than set here, so applying it to the view is
        // left to that event's subscriber.
        EventBus.getDefault().post(new CallbackEvent("EventsToShortTask.SET_IMAGE", request));
    }

    /**
     * Tries embedded art first, then MediaStore art. Art wider than scaledPixels is downscaled and
     * the larger source recycled: an 800 px source with scaledPixels 300 is scaled, while a 250 px
     * one is returned as is. Found art is cached unless the key is the sentinel. When no art is
     * found, the song is marked in placeholderIds and the placeholder is returned.
     */
    public static Bitmap loadBitmap(Song song, int scaledPixels, String cacheKey) {

        Bitmap source = ArtworkLoader.loadEmbeddedArt(song, true);

        if (source == null)
            source= ArtworkLoader.loadAlbumArtFromMediaStore(song, scaledPixels);

        Bitmap bitmap = source;

        if (source != null) {

            int width = source.getWidth();

            if (width > scaledPixels) {
                bitmap = ArtworkLoader.scaleBitmap(source, scaledPixels);
                source.recycle();
            }

            // The sentinel key means caching is off for this call.
            if (!cacheKey.equals("permissionNotGranted")) {
                AlbumArtCache.getInstance().initCache();
                AlbumArtCache.getInstance().put(cacheKey, bitmap);
            }
        }
        else {
            placeholderIds.add(song.dateAdded); // later binds show the placeholder directly
            bitmap = ArtworkLoader.loadPlaceholder("medium_placeholder");
        }

        return bitmap;
    }

    /**
     * Runs on the main thread, so the notify calls and the search touch views from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDataSetChanged(AppEvent event) {

        switch (event.name) {

            case "EventsToAdapter.LOAD_TAB_ITEMS":

                // Only the first LOAD_TAB_ITEMS flips the static flag and shows the items; later
                // ones are ignored.
                if (!AlbumAdapter.loaded) {
                    AlbumAdapter.loaded = true;
                    notifyDataSetChanged();
                    updateEmptyState();
                }

                break;

            // This and the next two change events share the same debounced refresh.
            case "EventsToAdapter.NOTIFY_MULTIPLE_TAG_CHANGED":
                refreshAdapter();
                break;

            case "EventsToAdapter.NOTIFY_DATA_CHANGE":
                refreshAdapter();
                break;

            case "EventsToAdapter.NOTIFY_SINGLE_TAG_CHANGED":
                refreshAdapter();
                break;

            case "EventsToAdapter.SPEECH_RECOGNIZER_RESULTS":

                // Search runs only while the albums tab (index 1) is selected, the fragment is
                // alive and no sub-fragment covers it.
                if (MainActivity.selectedTab == 1 && fragmentRef != null && fragmentRef.get() != null && !MainActivity.subFragmentShowing)
                    ItemViewHelper.search(fragmentRef.get().recyclerView, items, event.text, 1);
        }
    }

    /**
     * Each call removes the pending refreshTask and reposts it 100 ms out, so events arriving
     * closer together than that leave a single run.
     */
    void refreshAdapter() {
        if (recyclerRef.get() != null && recyclerRef.get() != null) {
            recyclerRef.get().removeCallbacks(refreshTask);
            recyclerRef.get().postDelayed(refreshTask, 100);
        }
    }

    /**
     * Built only from dateAdded, so songs with the same dateAdded share a cache entry; dateAdded 5
     * gives "71A5E".
     */
    public static String cacheKey(Song song) {
        return new StringBuilder().append("71A").append(song.dateAdded).append("E").toString();
    }
}
