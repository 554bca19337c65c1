/*
 * Shows the songs of an Album, read from the "play_list" argument, in a RecyclerView with a title,
 * an empty-state text and back, options and play buttons. The nested adapter rebuilds its list
 * from the audio repository in reloadSongs, picking a loader by playlist id, and reports emptiness
 * back through a weak reference to the fragment. While attached to the RecyclerView, the adapter
 * is registered on EventBus, where events make it reload or rebind. The scroll position is stored
 * in static fields on pause and restored on resume, and cleared on destroy only after onSelect or
 * onEnd.
 */
package app.favorite;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.peldero.frannyplayer.R;

import app.common.PrefsWriter;
import app.artwork.ArtworkLoader;
import app.artwork.AppUtils;
import app.artwork.FragmentNavigator;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.artwork.ItemViewHelper;
import app.audio.library.Album;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.event.AppEvent;
import app.event.UiEvent;
import app.library.PlaylistLoader;
import app.player.util.PlaybackUtils;
import app.ui.handler.IntSelectionListener;
import app.ui.handler.ItemActionListener;

public class PlaylistFragment extends Fragment implements ItemActionListener, IntSelectionListener {

    public PlaylistAdapter adapter;

    public TextView titleView;
    public TextView emptyView;

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    /**
     * Set only from the "play_list" argument in onCreateView; when that is absent, no adapter is
     * created and the list stays empty.
     */
    public Album playList;

    /**
     * Set by onSelect and onEnd. onDestroy resets the static scroll only when this is true, so
     * leaving any other way keeps the scroll for the next instance.
     */
    public boolean userInteracted = false;
    /**
     * True from onPause until onDestroyView.
     */
    public boolean paused = false;

    /**
     * Static, so the saved scroll is shared by every instance and outlives a recreated view. It is
     * reset to 0 in onDestroy once the user has picked a destination.
     */
    public static int savedPosition = 0;
    public static int savedOffset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_common_sub, container, false);

        // Passes -1 as the position, whereas onItemClick passes the clicked item's position.
        ScreenUtils.setAppBarTopPadding(rootView == null ? this.getView() : rootView, this.getActivity(), -1);
        FragmentNavigator.refreshMainActivity(this.getActivity());
        ThemeUtils.applyAppBarTheme(rootView, this.getActivity());

        final Bundle args = this.getArguments();
        if (args != null) {
            // The cast assumes the argument holds an Album; any other serializable type throws
            // ClassCastException.
            playList = (Album) args.getSerializable("play_list");
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        titleView = rootView.findViewById(R.id.text_app_bar_title);

        if (playList != null) {
            titleView.setText(playList.title);
            adapter = new PlaylistAdapter(this, playList);
            // Stable ids must be enabled before the adapter is attached to the RecyclerView.
            // getItemId returns the position.
            adapter.setHasStableIds(true);
            // Replaces the songs the constructor resolved from playList.songs with the list chosen
            // by the playlist id. Its setEmptyVisible call does nothing yet, because emptyView is
            // still null here.
            adapter.reloadSongs();
            recyclerView.setAdapter(adapter);
        }

        emptyView = rootView.findViewById(R.id.text_view);
        if (adapter != null) {
            // Needed because the call inside reloadSongs ran before emptyView was found.
            setEmptyVisible(adapter.getItemCount() == 0, true);
        }

        ImageButton options = rootView.findViewById(R.id.button_options);
        options.setOnClickListener(new MenuClickListener2(this));

        ImageButton back = rootView.findViewById(R.id.button_back);
        back.setOnClickListener(new FlagAndRefreshClickListener(this));

        ImageButton playAll = rootView.findViewById(R.id.button_shuffle);
        playAll.setOnClickListener(new PlayClickListener(this));

        return rootView;

    }

    @Override
    public void onDestroy() {
        FragmentNavigator.refreshMainActivity(this.getActivity());

        super.onDestroy();

        if (userInteracted) {
            savedPosition = 0;
            savedOffset = 0;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Setting the adapter to null calls onDetachedFromRecyclerView, which unregisters the
        // adapter from EventBus. That is why this runs before the adapter reference is dropped.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
            recyclerView = null;
        }

        // Drops the adapter's links to its songs, playlist and fragment. reloadSongs then returns
        // at its null check, and the fragment checks in the event handler fail.
        if (adapter != null) {
            if (adapter.songs != null) {
                adapter.songs.clear();
                adapter.songs = null;
            }

            adapter.fragmentRef = null;
            adapter.playList = null;
            adapter = null;
        }

        titleView = null;
        emptyView = null;

        // Reset so the next created view fades in again in onResume.
        paused = false;
    }

    @Override
    public void onThemeChanged() {
        // getView() is null between onDestroyView and the next onCreateView.
        ThemeUtils.applyAppBarTheme(this.getView(), this.getActivity());
    }

    @Override
    public void onItemClick(View view, int position) {
        ScreenUtils.setAppBarTopPadding(getView(), this.getActivity(), position);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (layoutManager != null) {
            // The position is shared by all instances. On the first display both values are 0,
            // which is the top of the list.
            layoutManager.scrollToPositionWithOffset(savedPosition, savedOffset);
        }

        // The 500 ms fade runs only when paused is false: on a view created since the last
        // onDestroyView, not when resuming after onPause.
        if (!paused) {
            PlaybackUtils.animateViewsAlpha(new View[]{titleView, recyclerView, emptyView}, 500);
        }

        FragmentNavigator.refreshMainActivity(this.getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;

        // remember the scroll position for when the list is shown again
        if (layoutManager != null && recyclerView != null) {
            // savedPosition comes from findFirstCompletelyVisibleItemPosition(). The offset is
            // that item's top minus 7dp. For example, a top of 30px at density 2 gives 30 - 14 =
            // 16. If no holder is laid out at that position, savedOffset keeps its previous value.
            savedPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            RecyclerView.ViewHolder holder =
                    recyclerView.findViewHolderForLayoutPosition(savedPosition);
            if (holder != null) {
                savedOffset = holder.itemView.getTop() -
                        ScreenUtils.dpToPx(7f);
            }
        }
    }

    /**
     * Uses VISIBLE or GONE, and returns early when the view already has that visibility, so
     * repeated calls neither reload the icon nor replay the 300 ms fade. Does nothing while
     * emptyView is null.
     */
    public void setEmptyVisible(boolean visible, boolean animate) {
        int visibility = visible ? View.VISIBLE : View.GONE;

        if (emptyView != null) {
            if (emptyView.getVisibility() == visibility) {
                return;
            }

            // Index 1 is the top drawable. It is loaded only the first time the view is shown, and
            // only while getContext() is non-null.
            if (visible && emptyView.getCompoundDrawables()[1] == null && getContext() != null) {
                Drawable img = AppCompatResources.getDrawable(getContext(), R.drawable.ic_note_no_music);
                emptyView.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
            }

            emptyView.setVisibility(visibility);

            if (visible && animate) {
                PlaybackUtils.animateViewsAlpha(new View[]{emptyView}, 300);
            }
        }
    }

    @Override
    public void onSelect(int position) {
        // Set before navigating so that onDestroy clears the saved scroll.
        userInteracted = true;
        FragmentNavigator.openDestination(position, getParentFragmentManager());
    }

    @Override
    public void onEnd() {
        // Like onSelect, this marks the exit as user-driven so that onDestroy clears the saved
        // scroll.
        userInteracted = true;
        FragmentNavigator.ensureTabFragment(getParentFragmentManager());
    }

    /**
     * Holds the fragment only weakly, and receives events only between onAttachedToRecyclerView
     * and onDetachedFromRecyclerView, that is, while a RecyclerView shows it.
     */
    public static class PlaylistAdapter extends RecyclerView.Adapter
    {
        public Album playList;
        public ArrayList<Song> songs = new ArrayList<>();

        public WeakReference<Fragment> fragmentRef;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onDataSetChanged(UiEvent event) {
            // Only this event name rebinds the rows; the song list is not rebuilt.
            if ("EventsToUI.UPDATE_UI".equals(event.name)) {
                notifyDataSetChanged();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onDataSetChanged(AppEvent event) {
            String eventType = event.name;
            // Data, deletion and play-count changes rebuild the list, and a favorite change only
            // rebinds the rows. Speech results search the list, and a speech play request starts
            // playback from it. Other names are ignored, and a null name throws
            // NullPointerException in the switch.
            switch (eventType) {
                case "EventsToAdapter.NOTIFY_DATA_CHANGE":
                case "EventsToAdapter.NOTIFY_FILE_DELETED":
                case "EventsToUI.NOTIFY_COUNT_PLAYED_UPDATED":
                    reloadSongs();
                    break;
                case "EventsToAdapter.NOTIFY_FAVORITE_CHANGED":
                    notifyDataSetChanged();
                    break;
                case "EventsToAdapter.SPEECH_RECOGNIZER_RESULTS":
                    // The instanceof test also fails when the fragment has been collected and
                    // get() returns null.
                    if (fragmentRef != null
                            && fragmentRef.get() instanceof PlaylistFragment) {
                        PlaylistFragment fragment =
                                (PlaylistFragment) fragmentRef.get();
                        ItemViewHelper.search(
                                fragment.recyclerView, songs, event.text, 8
                        );
                    }
                    break;
                case "EventsToAdapter.SPEECH_RECOGNIZER_PLAY":
                    ItemViewHelper.playFromList(songs, event.payload, playList, event.flag);
                    break;
            }
        }

        /**
         * Maps each song to the equal instance in AudioRepository.songs found by indexOf, and
         * drops songs that are not there while keeping order and repeats. For example, input [a,
         * x, a] with x absent gives [A, A], where A is the repository's copy of a.
         */
        public final ArrayList<Song> resolveSongs(ArrayList<Song> songs) {
            ArrayList<Song> list = new ArrayList<>();
            ArrayList<Song> reference = AudioRepository.songs;

            for (Song song : songs) {
                int index = reference.indexOf(song);
                if (index >= 0) {
                    list.add(reference.get(index));
                }
            }

            return list;
        }

        /**
         * The songs come from playlist.songs here. onCreateView then replaces them through
         * reloadSongs.
         */
        public PlaylistAdapter(Fragment fragment, Album playlist) {
            this.playList = playlist;
            this.fragmentRef =
                    new WeakReference<>(fragment);

            if (playlist != null) {
                this.songs.clear();
                this.songs.addAll(resolveSongs(playlist.songs));
            }
        }

        public class SongViewHolder extends RecyclerView.ViewHolder {
            /**
             * Lets the listeners reach this adapter's songs and fragmentRef from the holder.
             */
            public final PlaylistAdapter adapter = PlaylistAdapter.this;
            public ImageView artImage;
            public TextView artistText;
            public TextView titleText;
            public ImageButton favoriteButton;

            public SongViewHolder(View itemView) {
                super(itemView);

                artImage = (ImageView) itemView.findViewById(R.id.image_view);
                artistText = (TextView) itemView.findViewById(R.id.text_artist);
                titleText = (TextView) itemView.findViewById(R.id.text_title);
                favoriteButton = itemView.findViewById(R.id.button_favorite);

                itemView.setOnClickListener(new HolderPlayClickListener(this));
                itemView.setOnLongClickListener(new HolderLongClickListener(this));

                favoriteButton.setOnClickListener(new HolderFavoriteClickListener(this));
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            EventBus.getDefault().register(this);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            EventBus.getDefault().unregister(this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSongViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            SongViewHolder songHolder = (SongViewHolder) holder;

            // For a position outside the list, the holder keeps whatever it last showed.
            if (AppUtils.isValidIndex(songs.size(), i)) {
                Song song = songs.get(i);

                // The tag is the song key as text, set before the thumbnail load starts.
                songHolder.artImage.setTag(String.valueOf(song.key));
                ArtworkLoader.showThumbnail(song, songHolder.artImage);

                ThemeUtils.bindSongView(song, songHolder.favoriteButton, songHolder.titleText,
                        songHolder.artistText);
            }
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so with stable ids enabled, row 3 keeps id 3 whichever
            // song fills it after a reload.
            return position;
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }

        public SongViewHolder createSongViewHolder(ViewGroup parent) {
            View view = PrefsWriter.inflate(parent, R.layout.vh_main, parent, false);
            return new SongViewHolder(view);
        }

        /**
         * Starts from AudioRepository.getSongs(), filters it by the playlist id, maps the result
         * through resolveSongs, rebinds the rows and updates the fragment's empty text.
         */
        public final void reloadSongs() {
            if (playList == null) {
                return;
            }

            ArrayList<Song> songs =
                    AudioRepository.getSongs();

            // special playlist ids pick the matching loader
            if (playList.id == -1000L) {
                songs = PlaylistLoader.getMostPlayed(songs);
            } else if (playList.id == -2000L) {
                songs = PlaylistLoader.getRecentlyPlayed(songs);
            } else if (playList.id == -3000L) {
                songs = PlaylistLoader.getRecentlyAdded(songs);
            } else {
                // Any id other than the three above yields an empty list, so the empty text is
                // shown.
                songs = new ArrayList<>();
            }

            // songs is filled before notifyDataSetChanged() and before the empty check, which reads
            // getItemCount().
            this.songs.clear();
            this.songs.addAll(resolveSongs(songs));
            notifyDataSetChanged();

            // Skipped once the fragment has been collected or fragmentRef was cleared in
            // onDestroyView.
            if (fragmentRef != null && fragmentRef.get() instanceof PlaylistFragment) {
                ((PlaylistFragment) fragmentRef.get()).setEmptyVisible(
                        getItemCount() == 0, true
                );
            }
        }

    }
}
