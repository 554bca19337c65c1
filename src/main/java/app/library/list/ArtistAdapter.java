/*
 * Builds a fast-scrolling list with one row per distinct parent directory among the songs in
 * AudioRepository.songs, sorted with NameComparator. updateArtists rebuilds the artists list in
 * place and tells the owning ArtistFragment2 whether to show its empty message. It runs in the
 * constructor, and again through refreshTask 100 ms after a data change event arrives over
 * EventBus while the adapter is attached. Each bound row shows the name taken from the directory
 * path, plus a count and a total found by scanning every song.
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

import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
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

public class ArtistAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Holds directory paths from AppUtils.getParentDir, with no duplicates, in sorted order. Row
     * positions index this list.
     */
    public ArrayList<String> artists = new ArrayList<>();
    public WeakReference<Fragment> fragment;
    public WeakReference<RecyclerView> recyclerView;
    /**
     * One fixed instance, so removeCallbacks can cancel exactly the Runnable that was posted.
     */
    public Runnable refreshTask = this::updateArtists;

    public ArtistAdapter(Fragment fragment) {
        this.fragment = new WeakReference<>(fragment);
        updateArtists();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = new WeakReference<>(recyclerView);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        EventBus.getDefault().unregister(this);
        if (this.recyclerView != null && this.recyclerView.get() != null) {
            this.recyclerView.get().removeCallbacks(refreshTask);
        }
        this.recyclerView = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSetChanged(AppEvent event) {
        switch (event.name) {
            case "EventsToAdapter.SPEECH_RECOGNIZER_RESULTS":
                // Voice search runs only when tab 3 is selected and no sub-fragment is showing.
                if (MainActivity.selectedTab == 3) {
                    if (fragment != null && fragment.get() instanceof ArtistFragment2) {
                        ArtistFragment2 artistFragment = (ArtistFragment2) fragment.get();
                        // Picks one song per directory, in row order: the first song whose parent
                        // directory matches. This gives the search helper songs instead of raw
                        // paths.
                        ArrayList<Song> songs = new ArrayList<>();
                        for (String s : artists) {
                            for (Song song : AudioRepository.songs) {
                                if (s.equals(AppUtils.getParentDir(song))) {
                                    songs.add(song);
                                    break;
                                }
                            }
                        }
                        if (!MainActivity.subFragmentShowing) {
                            ItemViewHelper.search(artistFragment.recyclerView, songs, event.text, 3);
                        }
                    }
                }
                break;
            // Only the generic data-change event refreshes this list. Remove-then-post collapses a
            // burst of events into one rebuild, 100 ms after the last.
            case "EventsToAdapter.NOTIFY_DATA_CHANGE":
                if (recyclerView.get() != null) {
                    recyclerView.get().removeCallbacks(refreshTask);
                    recyclerView.get().postDelayed(refreshTask, 100L);
                }
                break;
        }
    }

    public ArtistViewHolder createViewHolder(ViewGroup parent) {
        View view = PrefsWriter.inflate(parent, R.layout.vh_folder, parent, false);
        return new ArtistViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArtistViewHolder viewHolder = (ArtistViewHolder) holder;
        // The full path is kept for matching songs, while AppUtils.getFileName of it becomes the
        // visible title.
        String path = artists.get(position), folder = AppUtils.getFileName(path);
        viewHolder.title.setText(folder);

        int trackCount = 0, totalDuration = 0;
        // Counts only songs whose parent directory equals this row's path exactly, rescanning the
        // whole library on every bind.
        for (Song song : AudioRepository.songs) {
            if (path.equals(AppUtils.getParentDir(song))) {
                trackCount++;
                totalDuration += song.trackNumber;
            }
        }
        String subtitle = trackCount + MyApp.getResourceString(R.string.song) +
                "\u00b7" + AppUtils.formatDuration(totalDuration);
        viewHolder.subtitle.setText(subtitle);
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    // Fast Scroller section
    @Override
    public String getSectionName(int position) {
        // Positions outside the list from the fast scroller get an empty label.
        if (!AppUtils.isValidIndex(artists.size(), position)) return "";
        // Section letters come from the displayed name rather than the full path, so they agree
        // with the row titles.
        String fileName = AppUtils.getFileName(artists.get(position));
        return AppUtils.getInitialLetter(fileName);
    }

    public final void updateArtists() {
        // Rebuilds the shared list in place. The list is null only after
        // ArtistFragment2.onDestroy, and then the method returns before notifying anything.
        ArrayList<String> arr = artists;
        if (arr == null) return;
        // Clearing first drops directories that no longer have any songs.
        arr.clear();
        HashSet<String> artistsSet = new HashSet<>();
        // Add missing items
        for (Song song : AudioRepository.songs) {
            // Null entries in the shared song list are skipped.
            if (song == null) continue;
            String parent = AppUtils.getParentDir(song);
            // The set gives fast duplicate checks, while the list keeps first-seen order until it
            // is sorted.
            if (!artistsSet.contains(parent)) {
                artists.add(parent);
                artistsSet.add(parent);
            }
        }
        // Sort
        try {
            // If the comparator throws, the failure is logged and the list stays in scan order.
            Collections.sort(artists, NameComparator.instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
        // Keeps the fragment's empty message in step with the new row count.
        if (fragment != null && fragment.get() instanceof ArtistFragment2) {
            ((ArtistFragment2) fragment.get()).setEmptyVisible(getItemCount() == 0);
        }
    }

    public class ArtistViewHolder extends RecyclerView.ViewHolder {
        /**
         * Lets listeners that hold only the view holder reach the outer adapter and its list.
         */
        public final ArtistAdapter adapter = ArtistAdapter.this;
        public ImageView artwork;
        public TextView title, subtitle;
        public ImageButton optionsButton;

        public ArtistViewHolder(View itemView) {
            super(itemView);
            artwork = itemView.findViewById(R.id.image_view);
            title = itemView.findViewById(R.id.text_artist);
            subtitle = itemView.findViewById(R.id.text_description);
            optionsButton = itemView.findViewById(R.id.button_options);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTypeface(Typeface.DEFAULT);
            // The artwork view always shows the folder icon; no thumbnail is loaded per row.
            ArtworkLoader.setButtonImage(artwork, R.drawable.ic_folder);
            ArtworkLoader.setButtonImage(optionsButton, R.drawable.ic_option_white);
            optionsButton.setOnClickListener(new SongMenuClickListener(this));
            itemView.setOnClickListener(new FolderClickListener(this));
        }
    }
}
