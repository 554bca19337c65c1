/*
 * Builds a fast-scrolling list with one row per distinct artistName in the shared
 * AudioRepository.songs list. Each row is represented by the first song found with that name.
 * updateAlbums rebuilds the albums list and tells the owning AlbumFragment whether to show its
 * empty message. It runs once in the constructor, and again through refreshTask 100 ms after any
 * data or tag change event arrives over EventBus. The adapter is subscribed only while attached to
 * a RecyclerView, and it holds the fragment and view through weak references so it does not keep
 * them alive.
 */
package app.library.list;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.ArtworkLoader;
import app.artwork.AppUtils;
import app.artwork.ItemViewHelper;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.common.PrefsWriter;
import app.event.AppEvent;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumAdapter2 extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Holds one representative song per distinct artistName, in sorted order. The position in this
     * list is also the row id returned by getItemId.
     */
    public ArrayList<Song> albums = new ArrayList<>();
    public WeakReference<Fragment> fragment;
    public WeakReference<RecyclerView> recyclerView;
    /**
     * Kept as one fixed instance because removeCallbacks matches by identity. Each evaluation of
     * this::updateAlbums creates a new object, so a fresh reference would not cancel a refresh
     * that is already queued.
     */
    public Runnable refreshTask = this::updateAlbums;

    public AlbumAdapter2(Fragment fragment) {
        this.fragment = new WeakReference<>(fragment);
        updateAlbums();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept so the event handler can debounce refreshes on this view's message queue.
        this.recyclerView = new WeakReference<>(recyclerView);
        // Subscribes only while attached. onDetachedFromRecyclerView unregisters, so each attach
        // is paired with one detach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        EventBus.getDefault().unregister(this);
        // Cancels any queued refresh so updateAlbums does not run after the adapter leaves the
        // view.
        if (this.recyclerView != null && this.recyclerView.get() != null) {
            this.recyclerView.get().removeCallbacks(refreshTask);
        }
        this.recyclerView = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSetChanged(AppEvent event) {
        switch (event.name) {
            case "EventsToAdapter.SPEECH_RECOGNIZER_RESULTS":
                // Voice search results are applied only when tab 2 is selected and no sub-fragment
                // is showing over the list.
                if (MainActivity.selectedTab == 2) {
                    if (fragment != null && fragment.get() instanceof AlbumFragment) {
                        AlbumFragment albumFragment = (AlbumFragment) fragment.get();
                        if (!MainActivity.subFragmentShowing) {
                            // Searches the representative songs in albums, so each match lines up
                            // with a visible row.
                            ItemViewHelper.search(albumFragment.recyclerView, albums, event.text, 2);
                        }
                    }
                }
                break;
            case "EventsToAdapter.NOTIFY_MULTIPLE_TAG_CHANGED":
            case "EventsToAdapter.NOTIFY_SINGLE_TAG_CHANGED":
            case "EventsToAdapter.NOTIFY_DATA_CHANGE":
                // Remove-then-post debounces the refresh. If three change events arrive 40 ms
                // apart, only one updateAlbums runs, 100 ms after the last event.
                if (recyclerView.get() != null) {
                    recyclerView.get().removeCallbacks(refreshTask);
                    recyclerView.get().postDelayed(refreshTask, 100L);
                }
                break;
        }
    }

    public AlbumViewHolder createViewHolder(ViewGroup parent) {
        View view = PrefsWriter.inflate(parent, R.layout.vh_circle_view, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
        // The row title is the representative song's artistName. The subtitle figures come from
        // every song in the library that shares that name.
        Song song = albums.get(position);
        viewHolder.artwork.setTag(String.valueOf(song.key));
        ArtworkLoader.showThumbnail(song, viewHolder.artwork);
        viewHolder.title.setText(song.artistName);

        // Rescans the whole library on every bind, so bind cost grows with library size. Example:
        // for three matching songs whose artist fields are "A", "a " and "B", trackCount is 3 and
        // the set holds "a" and "b", giving 2.
        int trackCount = 0, totalDuration = 0;
        HashSet<String> albumSet = new HashSet<>();
        for (Song s : AudioRepository.songs) {
            if (song.artistName.equals(s.artistName)) {
                trackCount++;
                totalDuration += s.trackNumber;
                albumSet.add(s.artist.toLowerCase().trim());
            }
        }
        // Joins three figures with middle dots, each next to its resource-string label: the
        // distinct count, the song count and the formatted total.
        String subtitle = albumSet.size() + MyApp.getResourceString(R.string.albums) +
                "\u00b7" + trackCount + MyApp.getResourceString(R.string.song) +
                "\u00b7" + AppUtils.formatDuration(totalDuration);
        viewHolder.subtitle.setText(subtitle);
    }

    /**
     * Clears the bitmap so a recycled row does not show the previous row's artwork before the new
     * thumbnail loads.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((AlbumViewHolder) holder).artwork.setImageBitmap(null);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    // Fast Scroller section
    @Override
    public String getSectionName(int position) {
        // Returns an empty label for any position outside the list, which the fast scroller may
        // pass.
        if (!AppUtils.isValidIndex(albums.size(), position)) return "";
        return AppUtils.getInitialLetter(albums.get(position).artistName);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions. With stable ids turned on in AlbumFragment, an id is tied to a slot
        // in the list rather than to a particular artist.
        return position;
    }

    public final void updateAlbums() {
        // Builds into a new list so that albums is changed only once, after the sort attempt.
        final ArrayList<Song> arr = new ArrayList<>();
        HashSet<String> albumSet = new HashSet<>();
        // Keep one song per artist
        for (Song song : AudioRepository.songs) {
            // Null entries in the shared song list are skipped.
            if (song == null) continue;
            String album = song.artistName;
            // The first song seen for each name becomes the representative, so the choice follows
            // the order of AudioRepository.songs.
            if (!albumSet.contains(album)) {
                arr.add(song);
                albumSet.add(album);
            }
        }
        try {
            // If the comparator throws, the failure is logged and the list is used in scan order.
            Collections.sort(arr, SongTitleComparator.instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // albums becomes null after AlbumFragment.onDestroy. In that case the rebuilt list is
        // dropped, but notifyDataSetChanged still runs.
        if (albums != null) {
            albums.clear();
            albums.addAll(arr);
        }
        notifyDataSetChanged();
        // Keeps the fragment's empty message in step with the new row count.
        if (fragment != null && fragment.get() instanceof AlbumFragment) {
            ((AlbumFragment) fragment.get()).setEmptyVisible(getItemCount() == 0);
        }
    }

    /**
     * Holds the row views. The constructor wires the options button and the whole row to listeners
     * that receive this holder.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        /**
         * Lets listeners that hold only the view holder reach the outer adapter and its list.
         */
        public final AlbumAdapter2 adapter = AlbumAdapter2.this;
        public ImageView artwork;
        public TextView title, subtitle;
        public ImageButton optionsButton;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            artwork = itemView.findViewById(R.id.image_view);
            title = itemView.findViewById(R.id.text_app_bar_title);
            subtitle = itemView.findViewById(R.id.text_description);
            optionsButton = itemView.findViewById(R.id.button_options);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTypeface(Typeface.DEFAULT);
            ArtworkLoader.setButtonImage(optionsButton, R.drawable.ic_option_white);
            optionsButton.setOnClickListener(new ItemOptionsClickListener(this));
            itemView.setOnClickListener(new ArtistClickListener(this));
        }
    }
}
