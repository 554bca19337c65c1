package app.favorite;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.FragmentNavigator;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.audio.library.AlbumwithTag;
import app.player.util.PlaybackUtils;
import app.ui.handler.IntSelectionListener;
import app.ui.handler.ItemActionListener;
import app.ui.handler.SnackBarFragment;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.views.MyRecyclerView;

import e.a.a.c_2;

import java.lang.ref.WeakReference;

/**
 * Shows one playlist with drag reordering and swipe removal. The scroll position is kept in static
 * fields, so it outlives this instance.
 */
public class FavoriteFragment2 extends SnackBarFragment implements ItemActionListener, IntSelectionListener {
    public AlbumwithTag playlist;
    public FavoriteAdapter2 adapter;
    public TextView titleView;
    /**
     * Static, so shared by every instance. U resets it to the top when restoreScroll was set on
     * leaving.
     */
    public static int savedScrollPosition;
    public static int savedScrollOffset;
    public LinearLayoutManager layoutManager;
    public boolean restoreScroll = false;
    public boolean wasStopped = false;
    public MyRecyclerView recyclerView;
    @Override
    public View T(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        this.container = rootView.findViewById(R.id.root);
        ScreenUtils.setAppBarTopPadding(rootView, k(), -1);
        ThemeUtils.applyAppBarTheme(rootView, k());
        if (this.g_3 != null) {
            playlist = (AlbumwithTag) this.g_3.getSerializable("play_list");
        }
        titleView = rootView.findViewById(R.id.title);
        if (playlist != null) {
            titleView.setText(playlist.title);
        }
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(k());
        recyclerView.setLayoutManager(layoutManager);

        if (playlist != null) {
            adapter = new FavoriteAdapter2(this, playlist);
            c_2.b().k(adapter);
            recyclerView.setOnActionUpListener(new AdapterFlagListener(adapter));
            // Needed before any drag or swipe: scheduleRefresh and the swipe handler do nothing
            // without it.
            adapter.recyclerRef = new WeakReference<>(recyclerView);
            recyclerView.setAdapter(adapter);
        }

        emptyText = rootView.findViewById(R.id.text_view);
        setEmptyViewVisible(adapter.getItemCount() == 0, false);

        FavoriteAdapter2.DragSwipeCallback callback = adapter.new DragSwipeCallback(3, 8);

        new b.r.c.n(callback).i(recyclerView);
        ImageButton backButton = rootView.findViewById(R.id.button_back);
        backButton.setOnClickListener(new BackClickListener2(this));

        ImageButton optionsButton = rootView.findViewById(R.id.button_options);
        optionsButton.setOnClickListener(new TrackMenuClickListener(this));

        ImageButton playButton = rootView.findViewById(R.id.button_shuffle);
        playButton.setOnClickListener(new PlayFavoritesClickListener(this));

        return rootView;
    }
    @Override
    public void h0() {
        E = true;
        if (layoutManager != null) {
            layoutManager.E1(savedScrollPosition, savedScrollOffset);
        }
        // Fades the views in only on a fresh view, not when coming back from stopped.
        if (!wasStopped) {
            PlaybackUtils.animateViewsAlpha(new View[]{titleView, recyclerView, emptyText}, 500);
        }
        FragmentNavigator.refreshMainActivity(k());
    }
    @Override
    public void U() {
        FragmentNavigator.refreshMainActivity(k());
        E = true;
        // Leaving through back, onEnd or onSelect sets restoreScroll, so the next visit starts at
        // the top.
        if (restoreScroll) {
            savedScrollPosition = 0;
            savedScrollOffset = 0;
        }
    }
    @Override
    public void i0() {
        E = true;
        wasStopped = true;
        if (layoutManager != null && recyclerView != null) {
            // Saves the top row's index and its top less 7 dp. If that row has no holder, the
            // previous offset is kept.
            savedScrollPosition = layoutManager.h1();
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(savedScrollPosition);
            if (holder != null) {
                savedScrollOffset = holder.itemView.getTop() - ScreenUtils.dpToPx(7.0F);
            }
        }
    }
    @Override
    public void Q(Bundle owner) {
        super.Q(owner);
        FragmentNavigator.refreshMainActivity(k());
    }
    /**
     * Every exit writes a changed track order first, as onEnd and the back button do.
     */
    @Override
    public void onSelect(int position) {
        restoreScroll = true;
        if (adapter != null) {
            adapter.syncOrderIfChanged();
        }
        FragmentNavigator.openDestination(position, w());
    }
    @Override
    public void onStart() {
        ThemeUtils.applyAppBarTheme(G, k());
    }
    @Override
    public void onItemClick(View view, int position) {
        view = G;
        Context context = k();
        ScreenUtils.setAppBarTopPadding(view, context, position);
    }

    @Override
    public void V() {
        super.V();
        // Detached first, because items becomes null below and getItemCount would throw on it.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
            recyclerView = null;
        }
        if (adapter != null) {
            c_2.b().o(adapter);
            if (adapter.recyclerRef != null && adapter.recyclerRef.get() != null) {
                if (adapter.recyclerRef.get().getHandler() != null) {
                    // Drops every callback pending on this handler, including a swipe removal
                    // still waiting its 500 ms.
                    adapter.recyclerRef.get().getHandler().removeCallbacksAndMessages(null);
                }
                adapter.recyclerRef.get().setOnActionUpListener(null);
            }
            adapter.recyclerRef = null;
            adapter.fragmentRef = null;
            if (adapter.items != null) {
                adapter.items.clear();
                adapter.items = null;
            }
            if (adapter.originalOrder != null) {
                adapter.originalOrder.clear();
                adapter.originalOrder = null;
            }
            adapter.fragmentRef = null;
            adapter.playlist = null;
            adapter = null;
        }
        playlist = null;
        titleView = null;
        container = null;
        wasStopped = false;
    }
    @Override
    public void onEnd() {
        restoreScroll = true;
        if (adapter != null) {
            adapter.syncOrderIfChanged();
        }
        FragmentNavigator.ensureTabFragment(w());
    }
}
