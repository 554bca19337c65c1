/*
 * Shows one playlist, passed in the arguments under play_list, as a reorderable list backed by
 * FavoriteAdapter2. onCreateView builds the adapter, registers it on the event bus, hooks the
 * finger-up listener and attaches an ItemTouchHelper; onDestroyView undoes all of that and cancels
 * the adapter's posted work. Each way out (back button, onSelect, onEnd) sets restoreScroll and
 * asks the adapter to write a changed order before navigating. The scroll position is saved into
 * static fields on stop and restored on start.
 */
package app.favorite;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.FragmentNavigator;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.audio.library.Album;
import app.player.util.PlaybackUtils;
import app.ui.handler.IntSelectionListener;
import app.ui.handler.ItemActionListener;
import app.ui.handler.SnackBarFragment;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.views.MyRecyclerView;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class FavoriteFragment2 extends SnackBarFragment implements ItemActionListener, IntSelectionListener {
    public Album playlist;
    public FavoriteAdapter2 adapter;
    public TextView titleView;
    /**
     * Static, so shared by every instance. onDestroy resets it to the top when restoreScroll was set on
     * leaving.
     */
    public static int savedScrollPosition;
    public static int savedScrollOffset;
    public LinearLayoutManager layoutManager;
    /**
     * Set to true by the back button, onSelect and onEnd.
     */
    public boolean restoreScroll = false;
    /**
     * False until the first onStop, so only the first onStart fades the views in. onDestroyView
     * clears it again.
     */
    public boolean wasStopped = false;
    public MyRecyclerView recyclerView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        this.container = rootView.findViewById(R.id.root);
        ScreenUtils.setAppBarTopPadding(rootView, getActivity(), -1);
        ThemeUtils.applyAppBarTheme(rootView, getActivity());
        if (getArguments() != null) {
            playlist = (Album) getArguments().getSerializable("play_list");
        }
        titleView = rootView.findViewById(R.id.title);
        if (playlist != null) {
            titleView.setText(playlist.title);
        }
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Without a playlist, no adapter is created.
        if (playlist != null) {
            adapter = new FavoriteAdapter2(this, playlist);
            // Registered here and unregistered in onDestroyView, together with the finger-up hook
            // and recyclerRef set next.
            EventBus.getDefault().register(adapter);
            recyclerView.setOnActionUpListener(new AdapterFlagListener(adapter));
            // Must be set before any drag or swipe, because scheduleRefresh and onSwiped post
            // their tasks through it.
            adapter.recyclerRef = new WeakReference<>(recyclerView);
            recyclerView.setAdapter(adapter);
        }

        emptyText = rootView.findViewById(R.id.text_view);
        setEmptyViewVisible(adapter.getItemCount() == 0, false);

        // In ItemTouchHelper terms, drag directions 3 are UP|DOWN and swipe direction 8 is RIGHT.
        FavoriteAdapter2.DragSwipeCallback callback = adapter.new DragSwipeCallback(3, 8);

        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
        ImageButton backButton = rootView.findViewById(R.id.button_back);
        backButton.setOnClickListener(new BackClickListener2(this));

        ImageButton optionsButton = rootView.findViewById(R.id.button_options);
        optionsButton.setOnClickListener(new TrackMenuClickListener(this));

        ImageButton playButton = rootView.findViewById(R.id.button_shuffle);
        playButton.setOnClickListener(new PlayFavoritesClickListener(this));

        return rootView;
    }
    @Override
    public void onStart() {
        super.onStart();
        if (layoutManager != null) {
            // Restores what the last onStop saved, or the top after an exit path reset the fields.
            layoutManager.scrollToPositionWithOffset(savedScrollPosition, savedScrollOffset);
        }
        if (!wasStopped) {
            PlaybackUtils.animateViewsAlpha(new View[]{titleView, recyclerView, emptyText}, 500);
        }
        FragmentNavigator.refreshMainActivity(getActivity());
    }
    @Override
    public void onDestroy() {
        FragmentNavigator.refreshMainActivity(getActivity());
        super.onDestroy();
        // A plain stop keeps the saved scroll for the next instance; only an exit path clears it.
        if (restoreScroll) {
            savedScrollPosition = 0;
            savedScrollOffset = 0;
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        wasStopped = true;
        if (layoutManager != null && recyclerView != null) {
            // Can be -1 when no row is fully visible; the offset is updated only when a holder is
            // found for the position.
            savedScrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(savedScrollPosition);
            if (holder != null) {
                savedScrollOffset = holder.itemView.getTop() - ScreenUtils.dpToPx(7.0F);
            }
        }
    }
    @Override
    public void onCreate(Bundle owner) {
        super.onCreate(owner);
        FragmentNavigator.refreshMainActivity(getActivity());
    }
    @Override
    public void onSelect(int position) {
        // Same order as the back button: flag, write any changed order, then navigate.
        restoreScroll = true;
        if (adapter != null) {
            adapter.syncOrderIfChanged();
        }
        FragmentNavigator.openDestination(position, getParentFragmentManager());
    }
    @Override
    public void onThemeChanged() {
        ThemeUtils.applyAppBarTheme(getView(), getActivity());
    }
    @Override
    public void onItemClick(View view, int position) {
        // The view passed in is replaced by this fragment's root. position is forwarded to
        // setAppBarTopPadding, which onCreateView calls with -1.
        view = getView();
        Activity context = getActivity();
        ScreenUtils.setAppBarTopPadding(view, context, position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            // Detaching the adapter first means no further binds reach it while its state is
            // cleared below.
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
            recyclerView = null;
        }
        if (adapter != null) {
            EventBus.getDefault().unregister(adapter);
            if (adapter.recyclerRef != null && adapter.recyclerRef.get() != null) {
                // View.getHandler is null once the view is detached, in which case no callbacks
                // are removed.
                if (adapter.recyclerRef.get().getHandler() != null) {
                    // Drops the adapter's pending poll and sort, and every swipe removal or undo
                    // still waiting its 500 ms.
                    adapter.recyclerRef.get().removeCallbacks(adapter.refreshTask);
                    adapter.recyclerRef.get().removeCallbacks(adapter.sortTask);
                    for (Runnable task : adapter.pendingTasks) adapter.recyclerRef.get().removeCallbacks(task);
                }
                // Detaches AdapterFlagListener so a later finger lift no longer reaches this
                // adapter.
                adapter.recyclerRef.get().setOnActionUpListener(null);
            }
            adapter.recyclerRef = null;
            adapter.fragmentRef = null;
            // Once items and playlist are nulled, syncOrderIfChanged and startPlaylistWork return
            // early for any late call.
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
        // Reset so that a recreated view fades in again on its next start.
        wasStopped = false;
    }
    @Override
    public void onEnd() {
        restoreScroll = true;
        if (adapter != null) {
            adapter.syncOrderIfChanged();
        }
        FragmentNavigator.ensureTabFragment(getParentFragmentManager());
    }
}
