/*
 * Shows the favourites screen: it builds a FavoriteAdapter, registers it on EventBus and attaches
 * drag and swipe handling. The static scroll fields are saved in onStop and restored in onStart,
 * and onDestroy zeroes them once userInteracted is set. onDestroyView unregisters the adapter,
 * cancels its posted runnables and, when the list differs from the snapshot taken at creation,
 * stores the play order.
 */
package app.favorite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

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
import app.player.util.PlaybackUtils;
import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * container and emptyText are assigned here but not declared in this class, so they are inherited
 * from SnackBarFragment.
 */
public class FavoriteFragment extends SnackBarFragment implements ItemActionListener, IntSelectionListener {

    /**
     * Static, so the scroll position outlives the fragment. onDestroy zeroes both after a user-driven
     * navigation.
     */
    public static int savedScrollOffset;
    public static int savedScrollPosition;

    public MyRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public FavoriteAdapter adapter;
    public TextView titleView;

    /**
     * Set by the back button, onSelect and onEnd. Leaving the screen any other way keeps the saved
     * scroll position.
     */
    public boolean userInteracted = false;
    public boolean paused = false;

    // creates the view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, parent, false);

        ScreenUtils.setAppBarTopPadding(view == null? getView(): view, getActivity(), -1);
        ThemeUtils.applyAppBarTheme(view, getActivity());

        container = view.findViewById(R.id.root);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FavoriteAdapter(this);
        recyclerView.setAdapter(adapter);
        // The adapter is built before it is registered, so it does not receive the
        // NOTIFY_FAVORITE_CHANGED its constructor posts. onDestroyView must unregister it.
        EventBus.getDefault().register(adapter);
        recyclerView.setOnActionUpListener(new ScrollEnabledListener(adapter));
        // Set after setAdapter, and scheduleScroll, removeItem and onUndoDeleteClick rely on it.
        adapter.recyclerView = new WeakReference<>(recyclerView);

        titleView = view.findViewById(R.id.title);
        emptyText = view.findViewById(R.id.text_view);
        // Set once from the starting count. Later changes come through the adapter's
        // notifyEmptyState.
        setEmptyViewVisible(adapter.getItemCount() == 0, false);

        // drag up/down, swipe right
        FavoriteAdapter.DragCallback callback = adapter.new DragCallback(3, 8);

        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);

        ImageButton backButton = view.findViewById(R.id.button_back);
        backButton.setOnClickListener(new BackClickListener(this));

        ImageButton optionsButton = view.findViewById(R.id.button_options);
        optionsButton.setOnClickListener(new ContextMenuClickListener(this));

        ImageButton playAllButton = view.findViewById(R.id.button_shuffle);
        playAllButton.setOnClickListener(PlayAllClickListener.instance);

        return view;
    }

    @Override
    public void onThemeChanged() {
        ThemeUtils.applyAppBarTheme(getView(), getActivity());
    }

    @Override
    public void onStart() {
        // marks the lifecycle callback as handled
        super.onStart();

        if (layoutManager != null) {
            // Restores the position saved in onStop, with the row's top offset in pixels.
            layoutManager.scrollToPositionWithOffset(savedScrollPosition, savedScrollOffset);
        }

        // Runs only while paused is false; onStop sets it and onDestroyView clears it.
        if (!paused) {
            View[] views = new View[] {titleView, recyclerView, emptyText};

            PlaybackUtils.animateViewsAlpha(views, 500);
        }

        FragmentNavigator.refreshMainActivity(getActivity());
    }

    @Override
    public void onStop() {
        // marks the lifecycle callback as handled
        super.onStop();

        paused = true;

        if (layoutManager != null && recyclerView != null) {
            // When no row is fully visible this is -1 and no holder is found, so the offset keeps
            // its previous value.
            savedScrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            RecyclerView.ViewHolder vh = recyclerView.findViewHolderForLayoutPosition(savedScrollPosition);
            if (vh != null) {
                // The stored offset is the row's top minus 7 dp. For example, if dpToPx(7.0F)
                // gives 14 and the row's top is 40 px, the stored offset is 26.
                savedScrollOffset = vh.itemView.getTop() - ScreenUtils.dpToPx(7.0F);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (recyclerView != null) {
            // Detaching the adapter and layout manager lets the view release its rows.
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
            recyclerView = null;
        }

        if (adapter != null) {
            EventBus.getDefault().unregister(adapter);

            WeakReference<MyRecyclerView> adapterView = adapter.recyclerView;
            if (adapterView != null && adapterView.get() != null) {
                // Drops the adapter's pending runnables from scheduleScroll, removeItem and
                // onUndoDeleteClick, so none runs after teardown.
                if (adapterView.get().getHandler() != null) {
                    adapterView.get().removeCallbacks(adapter.notifyTask);
                    adapterView.get().removeCallbacks(adapter.scrollTask);
                    for (Runnable task : adapter.pendingTasks) adapterView.get().removeCallbacks(task);
                }
                // Drops the listener that holds the adapter.
                adapterView.get().setOnActionUpListener(null);
            }
            adapter.recyclerView = null;
            adapter.hostFragment = null;

            // stores the play order when the favorites differ from the copy taken on creation
            ArrayList<Song> queue = FavoriteAdapter.queue;
            if (queue != null && queue.size() != 0) {
                // The lists count as changed on a size difference or when any index holds a
                // different song by equals. A playOrder change that keeps the element order does
                // not count.
                boolean changed = FavoriteAdapter.savedQueue.size() != queue.size();
                for (int i = 0; !changed && i < FavoriteAdapter.savedQueue.size(); i++) {
                    if (!FavoriteAdapter.savedQueue.get(i).equals(queue.get(i))) {
                        changed = true;
                    }
                }
                if (changed) {
                    // This renumbers and stores every song. Its NOTIFY_FAVORITE_CHANGED is posted
                    // after the unregister, so this adapter does not get it.
                    adapter.updatePlayOrder();
                }
            }

            adapter = null;
        }
        container = null;
        titleView = null;
        // Cleared so the next onStart fades the views in.
        paused = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentNavigator.refreshMainActivity(getActivity());
    }

    @Override
    public void onDestroy() {
        // Refreshes the main activity before super.onDestroy.
        FragmentNavigator.refreshMainActivity(getActivity());

        // marks the lifecycle callback as handled
        super.onDestroy();

        if (userInteracted) {
            savedScrollPosition = 0;
            savedScrollOffset = 0;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Passes the clicked position where onCreateView passes -1.
        ScreenUtils.setAppBarTopPadding(getView(), getActivity(), position);
    }

    @Override
    public void onSelect(int value) {
        userInteracted = true;

        // Marks the exit as user-driven, so onDestroy resets the scroll position, then opens the
        // chosen destination.
        FragmentNavigator.openDestination(value, getParentFragmentManager());
    }

    @Override
    public void onEnd() {
        userInteracted = true;

        FragmentNavigator.ensureTabFragment(getParentFragmentManager());
    }
}
