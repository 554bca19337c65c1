/*
 * Builds a horizontal strip for the songs whose artistName matches the "artist_name" argument,
 * keeping one representative song for each distinct artist value, with a header tile at position 0
 * and songs[position-1] at every later position. albumNames holds the currently selected artist
 * values: the constructor fills it with all of them, selectAlbums rewrites it and passes it to a
 * parent ArtistFragment, and binding dims the entries not in it. The fragment is retained, so the
 * adapter survives view recreation and is torn down only in onDestroy. loadImage serves a cached
 * bitmap, downscaled when too wide, or hands the request to ArtworkLoader.deliverThumbnail.
 */
package app.favorite;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.core.graphics.ColorUtils;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.AlbumArtCache;
import app.artwork.AppStatePrefs;
import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.SettingsPrefs;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.audio.library.ThumbnailRequest;
import app.event.CallbackEvent;
import app.player.util.PlaybackUtils;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.fragments.subs.ArtistFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;

public class AlbumListFragment extends Fragment {

    public RecyclerView recyclerView;
    public AlbumAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the adapter field across configuration changes, so
        // onCreateView reuses it instead of rebuilding it from the repository.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_album_list, container, false);
        recyclerView = v.findViewById(R.id.recycler_view);

        // horizontal, not reversed
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);

        Bundle bundle = getArguments();
        // Without arguments no adapter is attached and the strip stays empty.
        if(bundle!=null) {
            String name = bundle.getString("artist_name");
            // Reusing the retained adapter keeps its current selection in albumNames when the view
            // is recreated.
            if(adapter==null){
                adapter = new AlbumAdapter(name, this);
                // Stable ids here are just positions, because getItemId returns the position.
                adapter.setHasStableIds(true);
            }
            recyclerView.setAdapter(adapter);
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy comes after onDestroyView, which has already detached the adapter from the
        // RecyclerView, so its lists can be emptied and its fragment reference dropped.
        if(adapter!=null){
            if(adapter.songs!=null){
                adapter.songs.clear();
                adapter.songs = null;
            }
            if(adapter.albumNames!=null){
                adapter.albumNames.clear();
                adapter.albumNames = null;
            }
            adapter.fragment = null;
            adapter = null;
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(recyclerView!=null){
            // The adapter outlives the view, so it is detached here to stop it from staying
            // registered with a destroyed RecyclerView.
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
            recyclerView = null;
        }
    }
    /**
     * RecyclerView adapter for albums
     * */
    public static class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * One song per distinct artist key, sorted by TitleComparator. The header occupies adapter
         * position 0, so row k shows songs[k-1].
         */
        public ArrayList<Song> songs = new ArrayList<>();
        /**
         * Selected artist values. It starts with every value in repository order, and only songs
         * is sorted afterwards.
         */
        public ArrayList<String> albumNames = new ArrayList<>();

        /**
         * A third of the smaller screen dimension, capped at 400. For example, 1080 gives 360,
         * while 1440 gives 480, which is capped to 400.
         */
        public final int maxImageSize;
        /**
         * The long-press hint is shown on unselected rows while this count is below 10.
         */
        public int longPressCount;
        public WeakReference<AlbumListFragment> fragment;

        public AlbumAdapter(String filter, AlbumListFragment f) {
            // -1 means the preference has not been read yet. It is read once, with a default of 0,
            // and cached in AppStatePrefs so later adapters skip the lookup.
            if(AppStatePrefs.pendingValue==-1){
                AppStatePrefs.pendingValue = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getInt("album_list_long_press_count", 0);
            }
            this.longPressCount = AppStatePrefs.pendingValue;
            songs.clear();
            HashSet<String> seen = new HashSet<>();
            for (Song s : AudioRepository.songs) {
                if (filter.equals(s.artistName)) {
                    // Keys are lowercased and trimmed, so "Rock " and "rock" count as one entry.
                    // The first song met in repository order is kept, with its own spelling.
                    String key = s.artist.toLowerCase().trim();
                    if (!seen.contains(key)) {
                        songs.add(s);
                        albumNames.add(s.artist);
                        seen.add(key);
                    }
                }
            }
            Collections.sort(songs, TitleComparator.instance);
            // The fragment is held weakly, so the adapter does not keep it alive.
            fragment = new WeakReference<>(f);
            int minScreen = ArtworkLoader.getMinScreenDimension();
            maxImageSize = Math.min(minScreen / 3, 400);
        }

        /**
         * selectedItem 0, the header, selects every entry. Any other position k selects only
         * songs[k-1]. Nothing changes unless the index is valid and the parent fragment is an
         * ArtistFragment.
         */
        public static void selectAlbums(AlbumAdapter adapter, int selectedItem){
            // The bound is getItemCount(), which is songs.size()+1, so any value from 0 to
            // songs.size() passes.
            if(AppUtils.isValidIndex(adapter.getItemCount(), selectedItem)){
                if(adapter.fragment.get() != null){
                    Fragment frag = adapter.fragment.get().getParentFragment();
                    if (frag instanceof ArtistFragment) {
                        ArtistFragment artistFrag = (ArtistFragment) frag;
                        if(artistFrag != null){
                            adapter.albumNames.clear();
                            if(selectedItem == 0){
                                for (Song s : adapter.songs) {
                                    adapter.albumNames.add(s.artist);
                                }
                            }else {
                                String albumName = adapter.songs.get(selectedItem - 1).artist;
                                adapter.albumNames.add(albumName);
                            }
                            artistFrag.setAdapterList(adapter.albumNames);
                            // A full refresh is needed because both the header styling and the
                            // dimming of every row depend on albumNames.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if(!AppUtils.isValidIndex(getItemCount(), position)) {
                return;
            }
            if (holder instanceof HeaderHolder) {
                final HeaderHolder vh = (HeaderHolder) holder;
                int counter = 1;
                int color = 0x60000000;
                // Equal sizes mean everything is selected, so the header title is hidden and the
                // overlay is lighter. With a single song, selecting row 1 also makes the sizes
                // equal.
                if (albumNames.size() == songs.size()) {
                    vh.title.setVisibility(View.INVISIBLE);
                    color = 0x10000000;
                } else {
                    vh.title.setVisibility(View.VISIBLE);
                }
                vh.overlay.setBackgroundColor(color);
                int index;
                // Slots past the end of songs reuse earlier covers. With 2 songs the indices are
                // 0,1,1,0. With 3 songs they are 0,1,2,0. With 1 song they are 0,0,-1,-2, and
                // slots 2 and 3 are skipped.
                for (int i = 0; i < vh.covers.length; i++) {
                    if(i > songs.size() - 1){
                        // special case for album list that has only 3 items and to display first and one alt
                        if(songs.size() == 3){
                            index = i - songs.size();
                        }else {
                            index = i - counter;
                            counter += 2;
                        }
                    }else {
                        index = i;
                    }
                    // Slots with an out-of-range index are left showing whatever they had before.
                    if(AppUtils.isValidIndex(songs.size(), index)){
                        Song song = songs.get(index);
                        ArtworkLoader.showThumbnail(song, vh.covers[i]);
                    }
                }
            } else if (holder instanceof AlbumItemHolder) {
                final AlbumItemHolder vh = (AlbumItemHolder) holder;
                Song song = songs.get(position - 1);
                vh.title.setText(song.artist);
                vh.cover.setTag(String.valueOf(song.key));
                // maxImageSize travels in the request and comes back to loadImage as
                // request.position.
                PlaybackUtils.postTaskEvent("TaskRouter.LOAD_IMAGE_MINI_ALBUM", new ThumbnailRequest(song, vh.cover, maxImageSize));
                boolean enabled = albumNames.contains(song.artist);
                // Unselected rows get a darker guide overlay (alpha 0x60 rather than 0x10).
                int guideColor = enabled ? 0x10000000 : 0x60000000;
                // get dominant color from cover art
                int color = ArtworkLoader.getDominantColor(song, true);
                // check if color is dark or light
                boolean darkBackground = ArtworkLoader.isDarkColor(color);
                // changes text color based on background
                int fontColor = darkBackground ? Color.WHITE : 0xFF13434F;
                int textBKColor = darkBackground ? Color.WHITE : Color.BLACK;
                // The cover color is blended 10% toward white on dark covers and toward black on
                // light ones to make the title background.
                color = ColorUtils.blendARGB(color, textBKColor, 0.1f);
                vh.title.setTextColor(fontColor);
                vh.title.setBackgroundColor(color);

                String longPressDescription = "";
                // The hint text appears only on unselected rows, and only while longPressCount is
                // below 10. Otherwise the guide is cleared.
                if(longPressCount < 10 && !enabled) {
                   longPressDescription = MyApp.getResourceString(R.string.album_list_long_press);
                }

                vh.guide.setText(longPressDescription);
                vh.guide.setBackgroundColor(guideColor);

            }
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the header, so an empty songs list still has one item.
            return songs.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is the header tile and 1 is an album row, and onCreateViewHolder
            // inflates the matching layout.
            return position == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_mini_album_list_header, parent, false);
                return new HeaderHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_mini_album_list, parent, false);
                return new AlbumItemHolder(v);
            }
        }

        public class HeaderHolder extends RecyclerView.ViewHolder {
            public final AlbumAdapter adapter = AlbumAdapter.this;
            public ImageView[] covers;
            public TextView title;
            public View overlay;
            public HeaderHolder(View v) {
                super(v);
                v.setOnClickListener(new OptionsClickListener(this));
                // The four slots match the cover loop in onBindViewHolder.
                covers = new ImageView[4];
                covers[0] = v.findViewById(R.id.image_view_1);
                covers[1] = v.findViewById(R.id.image_view_2);
                covers[2] = v.findViewById(R.id.image_view_3);
                covers[3] = v.findViewById(R.id.image_view_4);
                title = v.findViewById(R.id.text_album_name);
                overlay = v.findViewById(R.id.overlap_view);
                title.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }

        public class AlbumItemHolder extends RecyclerView.ViewHolder {
            public final AlbumAdapter adapter = AlbumAdapter.this;
            public ImageView cover;
            public TextView title, guide;
            public AlbumItemHolder(View v) {
                super(v);
                cover = v.findViewById(R.id.image_view);
                title = v.findViewById(R.id.text_album_name);
                guide = v.findViewById(R.id.text_guide);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                guide.setTypeface(Typeface.DEFAULT_BOLD);
                v.setOnClickListener(new MoreClickListener(this));
                v.setOnLongClickListener(new ArtistLongPressListener(this));
            }
        }
    }

    public static void loadImage(ThumbnailRequest request){
        Song song = request.song;
        // The request's position field carries the maximum width set in onBindViewHolder.
        int maxImageSize = request.position;
        Bitmap originalMAL = null;
        String keyMAL = app.library.list.AlbumAdapter.cacheKey(song);
        originalMAL = AlbumArtCache.getInstance().getBitmap(keyMAL);
        if(originalMAL!=null){
            // Only bitmaps wider than maxImageSize are scaled, to a target from
            // scaleByImageQuality. Narrower ones are used as they are.
            if(originalMAL.getWidth() > maxImageSize) {
                int scaled = SettingsPrefs.scaleByImageQuality(maxImageSize);
                originalMAL = ArtworkLoader.scaleBitmap(originalMAL, scaled);
            }
            request.bitmap = originalMAL;
            // A cache hit is delivered through an EventBus SET_IMAGE event. A miss is left to
            // ArtworkLoader.deliverThumbnail.
            EventBus.getDefault().post(new CallbackEvent("EventsToShortTask.SET_IMAGE", request));
        }else {
            ArtworkLoader.deliverThumbnail(request);
        }
    }
}
