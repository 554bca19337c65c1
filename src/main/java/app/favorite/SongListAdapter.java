/*
 * Lists the library songs whose artistName (when byArtist is set) or artist equals selectedKey.
 * filterBy scans AudioRepository.songs into the reused filtered list and passes it to setSongs,
 * which copies or filters it into songs, sorts it and notifies the RecyclerView. The EventBus
 * handlers run on the main thread: they re-filter when library data or tags change, redraw on
 * favorite or UI updates, and update the host ArtistFragment's header or run a search. The host is
 * held weakly and is used only when it is an ArtistFragment.
 */
package app.favorite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.ThemeUtils;
import app.artwork.ItemViewHelper;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.event.AppEvent;
import app.event.UiEvent;
import app.playback.PlaybackQueue;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.fragments.subs.ArtistFragment;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This is where all list of songs are populated.
 */
public class SongListAdapter extends RecyclerView.Adapter {

    /**
     * This is null only when the adapter was built with a null key. getItemCount() and getSongs() treat null
     * as empty.
     */
    public ArrayList<Song> songs;
    /**
     * Scratch buffer refilled by every filterBy. setSongs copies from it, so songs never shares
     * this list.
     */
    public ArrayList<Song> filtered = new ArrayList<>();
    public WeakReference<Fragment> fragmentRef;
    /**
     * When set and byArtist is true, setSongs keeps only songs whose artist appears here, gathered
     * in this list's order before sorting.
     */
    public ArrayList<String> filterNames;
    /**
     * The key of the current filter. Retag events replace it with the changed song's artistName or
     * artist.
     */
    public String selectedKey;
    public final String sortField;
    public final boolean byArtist;
    public boolean showDetails;

    public SongListAdapter(Fragment fragmentHost, String key, boolean byArtist, boolean showDetails) {
        fragmentRef = new WeakReference<>(fragmentHost);
        this.byArtist = byArtist;
        this.showDetails = showDetails;
        selectedKey = key;
        // Chosen from byArtist when the adapter is built and never reassigned.
        sortField = byArtist ? PlaybackQueue.artistTitle : PlaybackQueue.albumTitle;
        filterBy(key, byArtist);
    }

    public ArrayList<Song> getSongs() {
        // A null list yields a new empty list, so anything added to the result is not kept.
        return songs == null ? new ArrayList<Song>() : songs;
    }
    public SongViewHolder createHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_main, parent, false);
        return new SongViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SongViewHolder vh = (SongViewHolder) holder;
        // Binding only happens when getItemCount() is positive, which means songs is non-null
        // here.
        if (AppUtils.isValidIndex(songs.size(), position)) {
            Song song = songs.get(position);
            vh.cover.setTag(String.valueOf(song.key));
            ArtworkLoader.showThumbnail(song, vh.cover);
            ThemeUtils.bindFavoriteRow(song, vh.favoriteButton, vh.title, vh.artist, showDetails, false);
        }
    }

    @Override
    public int getItemCount() {
        return songs == null ? 0 : songs.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the slot, not the song.
        return position;
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {
        public final SongListAdapter adapter = SongListAdapter.this;
        public TextView title, artist;
        public ImageView cover;
        public ImageButton favoriteButton;

        public SongViewHolder(View v) {
            super(v);
            cover = v.findViewById(R.id.image_view);
            artist = v.findViewById(R.id.text_artist);
            title = v.findViewById(R.id.text_title);
            favoriteButton = (ImageButton) v.findViewById(R.id.button_favorite);
            // Each row wires three listeners: favorite button, row click and row long press.
            favoriteButton.setOnClickListener(new ArtistFavoriteClickListener(this));
            v.setOnClickListener( new AlbumPlayClickListener(this));
            v.setOnLongClickListener(new SongLongClickListener2(this));
        }
    }

    /**
     * Event bus - respond to events to UI, change routine etc.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(UiEvent e) {
        if ("EventsToUI.UPDATE_UI".equals(e.name)) {
            notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSetChanged(AppEvent e) {
        switch (e.name) {
            // Data changes and deletions re-run the current filter, then rebuild the host's
            // subtitle from its audio and isArtist.
            case "EventsToAdapter.NOTIFY_DATA_CHANGE":
            case "EventsToAdapter.NOTIFY_FILE_DELETED": {
                filterBy(selectedKey, byArtist);
                if (fragmentRef != null) {
                    Fragment fragment = fragmentRef.get();
                    if (fragment instanceof ArtistFragment) {
                        ArtistFragment f = (ArtistFragment) fragment;
                        String details = f.buildSubtitle(f.audio, f.isArtist);
                        f.infoView.setText(details);
                    }
                }
                break;
            }
            case "EventsToAdapter.NOTIFY_FAVORITE_CHANGED":
                // A favorite change only alters how rows are drawn, so no re-filter is needed.
                notifyDataSetChanged();
                break;
            case "EventsToAdapter.NOTIFY_SINGLE_TAG_CHANGED":
            case "EventsToAdapter.NOTIFY_MULTIPLE_TAG_CHANGED": {
                // The new key comes from the changed song, which moves the list to the retagged
                // name.
                selectedKey = byArtist ? e.payload.artistName : e.payload.artist;
                filterBy(selectedKey, byArtist);
                Song changed = e.payload;
                if (fragmentRef != null) {
                    Fragment fragment = fragmentRef.get();
                    if (fragment instanceof ArtistFragment) {
                        ArtistFragment artistFragment = (ArtistFragment) fragment;
                        if (changed == null) {
                            break;
                        }
                        artistFragment.audio = changed;
                        // The title shows the artistName in artist mode and the artist otherwise,
                        // matching how the host was opened.
                        String nameToShow = artistFragment.isArtist ? changed.artistName : changed.artist;
                        if (artistFragment.toolbarTitle != null) {
                            artistFragment.toolbarTitle.setText(nameToShow);
                        }
                        if (artistFragment.titleView != null) {
                            artistFragment.titleView.setText(nameToShow);
                        }
                    }
                }
                break;
            }
            case "EventsToAdapter.SPEECH_RECOGNIZER_RESULTS": {
                if (fragmentRef != null) {
                    Fragment fragment = fragmentRef.get();
                    if (fragment instanceof ArtistFragment) {
                        ArtistFragment f = (ArtistFragment) fragment;
                        // The search mode is 6 for artist hosts and 5 otherwise. The app bar
                        // collapses before the current songs are searched for e.text.
                        int mode = f.isArtist ? 6 : 5;
                        AppBarLayout appBar = f.appBar;
                        if (appBar != null) {
                            appBar.setExpanded(false, true);
                        }
                        ItemViewHelper.search(f.recyclerView, songs, e.text, mode);
                    }
                }
                break;
            }

        }
    }

    public final void setSongs(ArrayList<Song> source) {
        // In artist mode an existing list is rebuilt in place. With filterNames ["A","B"], every
        // song with artist A is added, then every song with artist B, and a name listed twice adds
        // its songs twice.
        if (songs != null && byArtist) {
            songs.clear();
            if (filterNames == null) {
                songs.addAll(source);
            } else {
                for (String aFilter : filterNames) {
                    for (Song item : source) {
                        if (item.artist.equals(aFilter)) {
                            songs.add(item);
                        }
                    }
                }
            }
        } else {
            // Any other case gets a fresh copy of source, which also turns a null songs into a
            // list.
            songs = new ArrayList<>(source);
        }
        // Collections.sort is stable, so the last sort is the primary order and earlier sorts
        // break ties. The result is ordered by position then name, and in artist mode by artist
        // name first.
        Collections.sort(songs, NameComparator.INSTANCE);
        Collections.sort(songs, PositionComparator.INSTANCE);
        if (byArtist) {
            Collections.sort(songs, ArtistNameComparator.INSTANCE);
        }
        notifyDataSetChanged();
    }

    public final void filterBy(String value, boolean byArtist) {
        // A null key leaves songs untouched, so it stays null if it was never set.
        if (value == null) {
            return;
        }
        filtered.clear();
        ArrayList<Song> list = AudioRepository.songs;
        for (Song track : list) {
            // Matching uses exact, case-sensitive equality.
            boolean match = byArtist ? value.equals(track.artistName) : value.equals(track.artist);
            if (match) {
                filtered.add(track);
            }
        }
        setSongs(filtered);
    }
}
