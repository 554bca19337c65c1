/*
 * Hosts the playlist list in a RecyclerView whose PlaylistAdapter and layout manager survive view
 * recreation. It shows an empty message when the adapter has no items and keeps the scroll
 * position in static fields across pauses. onPause marks the page for reload, and onResume then
 * posts RELOAD_PLAYLIST, which the adapter turns into a delayed load. onDestroyView releases the
 * view, and onDestroy stops the adapter's pending reload and cuts the adapter's link back to the
 * fragment.
 */
package app.library.list;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.artwork.FragmentNavigator;
import app.artwork.ScreenUtils;
import app.event.AppEvent;
import app.ui.handler.IntSelectionListener;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class PlaylistFragment extends Fragment implements IntSelectionListener {
    public PlaylistAdapter adapter;
    public FastScrollRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public TextView emptyView;
    public boolean reloadOnResume = false;
    /**
     * Static, so the saved place is shared by every instance of this fragment and outlives a
     * recreated fragment.
     */
    public static int savedPosition, savedOffset;

    @Override public void onSelect(int position) {
        // Navigation from a selection is followed only while tab 4 is selected.
        if (MainActivity.selectedTab == 4) {
            getParentFragmentManager();
            FragmentNavigator.openDestination(position, getParentFragmentManager());
        }
    }

    /**
     * The scroll position saved by onPause is restored, and a reload is posted only after onPause has set
     * reloadOnResume.
     */
    @Override public void onResume() {// 重显：恢复位置、刷新此页
        super.onResume();
        if (layoutManager != null) {
            // restore recycler view scroll position
            layoutManager.scrollToPositionWithOffset(savedPosition, savedOffset);
        }
        // Only an instance created without arguments refreshes MainActivity on resume.
        if (getArguments() == null) {
            FragmentNavigator.refreshMainActivity(getActivity());
        }
        if (reloadOnResume) AppEvent.post(
                "EventsToAdapter.RELOAD_PLAYLIST");
    }

    @Override public void onPause() {// 暂记此页滚动位置
        super.onPause();
        if (layoutManager != null && recyclerView != null) {
            // The first fully visible row and its top, less 7 dp, are saved; if no holder is found
            // at that position, the previous offset is kept.
            savedPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            PlaylistAdapter.ViewHolder holder = (PlaylistAdapter.ViewHolder) recyclerView.findViewHolderForLayoutPosition(savedPosition);
            if (holder != null) {
                savedOffset = holder.itemView.getTop() - ScreenUtils.dpToPx(7.0F);
            }
        }
        // Set on every pause so that the next resume posts a reload.
        reloadOnResume = true;
    }

    @Override public void onDestroyView() {// 解绑并释放列表视图
        super.onDestroyView();
        if (recyclerView != null) {
            if (recyclerView.getHandler() != null) {
                // The adapter's delayed ItemScrollRunnable is dropped so it does not run against a
                // list that is being torn down.
                recyclerView.removeCallbacks(adapter.scrollTask);
            }
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
            recyclerView = null;
        }
        emptyView = null;
        // Cleared so the first resume of a recreated view does not post a reload; only a later
        // pause sets it again.
        reloadOnResume = false;
    }

    @Override public void onDestroy() {// 释放适配器
        super.onDestroy();
        if (adapter != null) {
            if (adapter.handler != null) {
                // Dropping the pending reload and nulling the handler make any later
                // refreshPlaylists(true) on this adapter do nothing. Nulling fragmentRef stops the
                // adapter's event handling from calling back into this fragment.
                adapter.handler.removeCallbacks(adapter.refreshRunnable);
                adapter.handler = null;
            }
            adapter.fragmentRef = null;
            adapter = null;
        }
        layoutManager = null;
    }

    public void updateEmptyState(boolean show) {
        int state = show ? View.VISIBLE : View.GONE;
        if (emptyView != null) {
            // The top drawable is loaded only the first time the empty message is shown with a
            // context present; later calls just toggle visibility.
            if (show && emptyView.getCompoundDrawables()[1] == null && getContext() != null) {
                Drawable top = AppCompatResources.getDrawable(getContext(), R.drawable.ic_note_no_music);
                emptyView.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            }
            emptyView.setVisibility(state);
        }
    }

    @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common_main, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // The layout manager and adapter outlive view recreation and are created only if onDestroy has not
        // yet cleared them.
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getActivity());
        }
        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new PlaylistAdapter(this);
            adapter.setHasStableIds(true);
        }
        recyclerView.setAdapter(adapter);

        emptyView = rootView.findViewById(R.id.text_view);
        emptyView.setText(getString(R.string.no_playlist));

        // A list that is empty at creation shows the message at once; later changes update it
        // through the adapter's events.
        updateEmptyState(adapter.getItemCount() == 0);
        return rootView;
    }
}
