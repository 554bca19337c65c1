package app.favorite;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import com.peldero.frannyplayer.R;

import b.b.d.a.a_2;
import c.a.a.a.PrefsWriter;
import e.a.a.c_2;
import app.artwork.ArtworkLoader;
import app.artwork.AppUtils;
import app.artwork.FragmentNavigator;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.artwork.VoiceSearch;
import app.audio.library.Album;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.event.AppEvent;
import app.event.UiEvent;
import app.library.PlaylistLoader;
import app.player.util.PlaybackUtils;
import app.ui.handler.IntSelectionListener;
import app.ui.handler.ItemActionListener;

/**
 * Shows the songs of the Album passed under the "play_list" argument. Without that argument no
 * adapter is created, so the title, list and empty view stay unset.
 */
public class PlaylistFragment extends b.l.c.m implements ItemActionListener, IntSelectionListener {

    public PlaylistAdapter adapter;

    public TextView titleView;
    public TextView emptyView;

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    public Album playList;

    public boolean userInteracted = false;
    public boolean paused = false;

    /**
     * Static, so the saved scroll is shared by every instance and outlives a recreated view. It is
     * reset to 0 in U once the user has picked a destination.
     */
    public static int savedPosition = 0;
    public static int savedOffset = 0;

    @Override
    public View T(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_common_sub, container, false);

        ScreenUtils.setAppBarTopPadding(rootView == null ? this.G : rootView, this.k(), -1);
        FragmentNavigator.refreshMainActivity(this.k());
        ThemeUtils.applyAppBarTheme(rootView, this.k());

        final Bundle args = this.g_3;
        if (args != null) {
            playList = (Album) args.getSerializable("play_list");
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(this.k());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        titleView = rootView.findViewById(R.id.text_app_bar_title);

        if (playList != null) {
            titleView.setText(playList.title);
            adapter = new PlaylistAdapter(this, playList);
            adapter.o(true);
            // reloadSongs replaces the list the constructor resolved. It runs before emptyView is
            // looked up, so on a fresh view its setEmptyVisible call does nothing. The call below
            // sets the first empty state.
            adapter.reloadSongs();
            recyclerView.setAdapter(adapter);
        }

        emptyView = rootView.findViewById(R.id.text_view);
        if (adapter != null) {
            setEmptyVisible(adapter.b() == 0, true);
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
    public void U() {
        FragmentNavigator.refreshMainActivity(this.k());

        this.E = true;

        // After onSelect or onEnd, the next showing starts from the top instead of the saved
        // scroll.
        if (userInteracted) {
            savedPosition = 0;
            savedOffset = 0;
        }
    }

    @Override
    public void V() {
        this.E = true;

        // The adapter and layout manager are detached before the adapter's list is cleared, so the
        // RecyclerView no longer reads songs. The adapter also drops its fragment and playlist
        // references.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
            recyclerView = null;
        }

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

        // Reset so the next created view fades in again in h0.
        paused = false;
    }

    @Override
    public void onStart() {
        ThemeUtils.applyAppBarTheme(this.G, this.k());
    }

    @Override
    public void onItemClick(View view, int position) {
        ScreenUtils.setAppBarTopPadding(G, this.k(), position);
    }

    @Override
    public void h0() {
        this.E = true;

        if (layoutManager != null) {
            layoutManager.E1(savedPosition, savedOffset);
        }

        // The 500 ms fade runs only when paused is false: on a view created since the last V, not
        // when resuming after i0.
        if (!paused) {
            PlaybackUtils.animateViewsAlpha(new View[]{titleView, recyclerView, emptyView}, 500);
        }

        FragmentNavigator.refreshMainActivity(this.k());
    }

    @Override
    public void i0() {
        this.E = true;

        paused = true;

        // remember the scroll position for when the list is shown again
        if (layoutManager != null && recyclerView != null) {
            // savedPosition comes from layoutManager.h1(). The offset is that item's top minus
            // 7dp. For example, a top of 30px at density 2 gives 30 - 14 = 16. If no holder is
            // laid out at that position, savedOffset keeps its previous value.
            savedPosition = layoutManager.h1();
            RecyclerView.d0 holder =
                    recyclerView.findViewHolderForLayoutPosition(savedPosition);
            if (holder != null) {
                savedOffset = holder.a.getTop() -
                        ScreenUtils.dpToPx(7f);
            }
        }
    }

    /**
     * Does nothing when emptyView is null or already in the requested state, so repeated calls
     * don't restart the fade.
     */
    public void setEmptyVisible(boolean visible, boolean animate) {
        int visibility = visible ? View.VISIBLE : View.GONE;

        if (emptyView != null) {
            if (emptyView.getVisibility() == visibility) {
                return;
            }

            // Index 1 is the top drawable. It is loaded only the first time the view is shown, and
            // only while n() is non-null.
            if (visible && emptyView.getCompoundDrawables()[1] == null && n() != null) {
                Drawable img = a_2.b(n(), R.drawable.ic_note_no_music);
                emptyView.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
            }

            emptyView.setVisibility(visibility);

            // The 300 ms fade runs only when becoming visible, never when hiding.
            if (visible && animate) {
                PlaybackUtils.animateViewsAlpha(new View[]{emptyView}, 300);
            }
        }
    }

    @Override
    public void onSelect(int position) {
        // Set before navigating so that U clears the saved scroll.
        userInteracted = true;
        FragmentNavigator.openDestination(position, w());
    }

    @Override
    public void onEnd() {
        userInteracted = true;
        FragmentNavigator.ensureTabFragment(w());
    }

    /**
     * Holds the fragment through a WeakReference and checks its type before each use, so the
     * adapter does not keep the fragment alive.
     */
    public static class PlaylistAdapter extends RecyclerView.g
    {
        public Album playList;
        public ArrayList<Song> songs = new ArrayList<>();

        public WeakReference<b.l.c.m> fragmentRef;

        @e.a.a.m(threadMode = ThreadMode.MAIN)
        public void onDataSetChanged(UiEvent event) {
            if ("EventsToUI.UPDATE_UI".equals(event.name)) {
                a.b();
            }
        }

        @e.a.a.m(threadMode = ThreadMode.MAIN)
        public void onDataSetChanged(AppEvent event) {
            String eventType = event.name;
            // event.name must not be null, because a switch on a null String throws. Names not
            // listed are ignored.
            switch (eventType) {
                case "EventsToAdapter.NOTIFY_DATA_CHANGE":
                case "EventsToAdapter.NOTIFY_FILE_DELETED":
                case "EventsToUI.NOTIFY_COUNT_PLAYED_UPDATED":
                    reloadSongs();
                    break;
                case "EventsToAdapter.NOTIFY_FAVORITE_CHANGED":
                    a.b();
                    break;
                case "EventsToAdapter.SPEECH_RECOGNIZER_RESULTS":
                    // Voice results need the fragment's RecyclerView. They are skipped once the
                    // fragment is gone.
                    if (fragmentRef != null
                            && fragmentRef.get() instanceof PlaylistFragment) {
                        PlaylistFragment fragment =
                                (PlaylistFragment) fragmentRef.get();
                        VoiceSearch.search(
                                fragment.recyclerView, songs, event.text, 8
                        );
                    }
                    break;
                case "EventsToAdapter.SPEECH_RECOGNIZER_PLAY":
                    VoiceSearch.playFromList(songs, event.payload, playList, event.flag);
                    break;
            }
        }

        /**
         * Maps each song to the equal instance in AudioRepository.songs, using equals, and keeps
         * the input order. Songs not found there are dropped, and duplicates are each kept.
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

        public PlaylistAdapter(b.l.c.m fragment, Album playlist) {
            this.playList = playlist;
            this.fragmentRef =
                    new WeakReference<>(fragment);

            // A null playlist leaves songs empty.
            if (playlist != null) {
                this.songs.clear();
                this.songs.addAll(resolveSongs(playlist.songs));
            }
        }

        public class SongViewHolder extends RecyclerView.d0 {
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
        public void f(RecyclerView recyclerView) {
            c_2.b().k(this);
        }

        @Override
        public void j(RecyclerView recyclerView) {
            c_2.b().o(this);
        }

        @Override
        public RecyclerView.d0 i(ViewGroup parent, int viewType) {
            return createSongViewHolder(parent);
        }

        @Override
        public void g(RecyclerView.d0 holder, int i) {
            SongViewHolder songHolder = (SongViewHolder) holder;

            // A position outside songs binds nothing, and the holder keeps its previous content.
            if (AppUtils.isValidIndex(songs.size(), i)) {
                Song song = songs.get(i);

                songHolder.artImage.setTag(String.valueOf(song.key));
                ArtworkLoader.showThumbnail(song, songHolder.artImage);

                ThemeUtils.bindSongView(song, songHolder.favoriteButton, songHolder.titleText,
                        songHolder.artistText);
            }
        }

        @Override
        public long c(int position) {
            // The id is the position, so a song's id changes whenever the list is reordered or
            // reloaded.
            return position;
        }

        @Override
        public int b() {
            return songs.size();
        }

        public SongViewHolder createSongViewHolder(ViewGroup parent) {
            View view = PrefsWriter.b(parent, R.layout.vh_main, parent, false);
            return new SongViewHolder(view);
        }

        public final void reloadSongs() {
            // With no playlist, neither the list nor the empty state is touched.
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
                // Any other id leaves the list empty.
                songs = new ArrayList<>();
            }

            // songs is filled before a.b() and before the empty check, which reads b().
            this.songs.clear();
            this.songs.addAll(resolveSongs(songs));
            a.b();

            if (fragmentRef != null && fragmentRef.get() instanceof PlaylistFragment) {
                ((PlaylistFragment) fragmentRef.get()).setEmptyVisible(
                        b() == 0, true
                );
            }
        }

    }
}
