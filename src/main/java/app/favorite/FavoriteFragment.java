package app.favorite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.views.MyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import app.artwork.FragmentNavigator;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.audio.library.Song;
import app.ui.handler.IntSelectionListener;
import app.ui.handler.ItemActionListener;
import app.ui.handler.SnackBarFragment;
import app.player.util.a_2;
import b.r.c.n;

public class FavoriteFragment extends SnackBarFragment implements ItemActionListener, IntSelectionListener {

    /**
     * Static, so the scroll position outlives the fragment. U zeroes both after a user-driven
     * navigation.
     */
    public static int savedScrollOffset;
    public static int savedScrollPosition;

    public MyRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public FavoriteAdapter adapter;
    public TextView titleView;

    public boolean userInteracted = false;
    public boolean paused = false;

    // creates the view
    @Override
    public View T(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, parent, false);

        ScreenUtils.setAppBarTopPadding(view == null? G: view, k(), -1);
        ThemeUtils.applyAppBarTheme(view, k());

        container = view.findViewById(R.id.root);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(k());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FavoriteAdapter(this);
        recyclerView.setAdapter(adapter);
        // The adapter, not the fragment, subscribes to events; V unregisters it again.
        EventBus.getDefault().register(adapter);
        recyclerView.setOnActionUpListener(new ActionUpListener(adapter));
        adapter.recyclerView = new WeakReference<>(recyclerView);

        titleView = view.findViewById(R.id.title);
        emptyText = view.findViewById(R.id.text_view);
        setEmptyViewVisible(adapter.b() == 0, false);

        // drag up/down, swipe right
        FavoriteAdapter.DragCallback callback = adapter.new DragCallback(3, 8);

        new n(callback).i(recyclerView);

        ImageButton backButton = view.findViewById(R.id.button_back);
        backButton.setOnClickListener(new BackClickListener(this));

        ImageButton optionsButton = view.findViewById(R.id.button_options);
        optionsButton.setOnClickListener(new ContextMenuClickListener(this));

        ImageButton playAllButton = view.findViewById(R.id.button_shuffle);
        playAllButton.setOnClickListener(PlayAllClickListener.INSTANCE);

        return view;
    }

    @Override
    public void onStart() {
        ThemeUtils.applyAppBarTheme(G, k());
    }

    @Override
    public void h0() {
        // marks the lifecycle callback as handled
        E = true;

        if (layoutManager != null) {
            // Restores the position saved in i0, with the row's top offset in pixels.
            layoutManager.E1(savedScrollPosition, savedScrollOffset);
        }

        // Runs only while paused is false; i0 sets it and V clears it.
        if (!paused) {
            View[] views = new View[] {titleView, recyclerView, emptyText};

            a_2.v(views, 500);
        }

        FragmentNavigator.refreshMainActivity(k());
    }

    @Override
    public void i0() {
        // marks the lifecycle callback as handled
        E = true;

        paused = true;

        if (layoutManager != null && recyclerView != null) {
            savedScrollPosition = layoutManager.h1();
            RecyclerView.d0 vh = recyclerView.findViewHolderForLayoutPosition(savedScrollPosition);
            if (vh != null) {
                // Kept 7 dp above the row's top. The offset stays unchanged when that row has no
                // holder.
                savedScrollOffset = vh.a.getTop() - ScreenUtils.dpToPx(7.0F);
            }
        }
    }

    @Override
    public void V() {
        super.V();

        if (recyclerView != null) {
            // Detaching adapter and layout manager drops the view's references to them.
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
            recyclerView = null;
        }

        if (adapter != null) {
            EventBus.getDefault().unregister(adapter);

            WeakReference<MyRecyclerView> adapterView = adapter.recyclerView;
            if (adapterView != null && adapterView.get() != null) {
                // Drops pending runnables from scheduleScroll and removeItem, so none runs after
                // teardown.
                if (adapterView.get().getHandler() != null) {
                    adapterView.get().getHandler().removeCallbacksAndMessages(null);
                }
                adapterView.get().setOnActionUpListener(null);
            }
            adapter.recyclerView = null;
            adapter.hostFragment = null;

            // stores the play order when the favorites differ from the copy taken on creation
            ArrayList<Song> queue = FavoriteAdapter.queue;
            // An empty list writes nothing.
            if (queue != null && queue.size() != 0) {
                // Same songs in a different order also count as changed, and they are renumbered.
                boolean changed = FavoriteAdapter.savedQueue.size() != queue.size();
                for (int i = 0; !changed && i < FavoriteAdapter.savedQueue.size(); i++) {
                    if (!FavoriteAdapter.savedQueue.get(i).equals(queue.get(i))) {
                        changed = true;
                    }
                }
                if (changed) {
                    adapter.updatePlayOrder();
                }
            }

            adapter = null;
        }
        container = null;
        titleView = null;
        paused = false;
    }

    @Override
    public void Q(Bundle savedInstanceState) {
        super.Q(savedInstanceState);

        FragmentNavigator.refreshMainActivity(k());
    }

    @Override
    public void U() {
        FragmentNavigator.refreshMainActivity(k());

        // marks the lifecycle callback as handled
        E = true;

        // After a user-driven navigation the next visit starts at the top.
        if (userInteracted) {
            savedScrollPosition = 0;
            savedScrollOffset = 0;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        ScreenUtils.setAppBarTopPadding(G, k(), position);
    }

    @Override
    public void onSelect(int value) {
        userInteracted = true;

        FragmentNavigator.openDestination(value, w());
    }

    @Override
    public void onEnd() {
        userInteracted = true;

        FragmentNavigator.ensureTabFragment(w());
    }
}
