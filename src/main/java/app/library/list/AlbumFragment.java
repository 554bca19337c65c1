/*
 * Hosts the list driven by AlbumAdapter2. The layout manager and adapter are created once per
 * fragment instance and reattached each time the view is recreated. onPause saves the scroll
 * position into static fields and onResume restores it, so the position survives both view and
 * fragment recreation. onDestroyView releases the view-side objects, while onDestroy empties the
 * adapter's list and cuts its links back to this fragment.
 */
package app.library.list;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.artwork.FragmentNavigator;
import app.artwork.ScreenUtils;
import app.ui.handler.IntSelectionListener;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class AlbumFragment extends Fragment implements IntSelectionListener {
    public FastScrollRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public AlbumAdapter2 adapter;
    public TextView emptyView;
    /**
     * Static, so every instance of this fragment shares one saved scroll state, and that state
     * outlives any single instance.
     */
    public static int scrollPosition, scrollOffset;

    public AlbumFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common_main, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // Reused across view recreations, so the adapter keeps its data while the fragment lives.
        if (layoutManager == null) layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        if (adapter == null) {
            adapter = new AlbumAdapter2(this);
            // Must be set before setAdapter, because RecyclerView rejects a stable-id change once
            // the adapter has registered observers.
            adapter.setHasStableIds(true);
        }
        recyclerView.setAdapter(adapter);

        emptyView = rootView.findViewById(R.id.text_view);
        emptyView.setText(getString(R.string.no_artist));
        // The adapter already loaded its rows in its constructor, so the empty state can be
        // decided at once.
        setEmptyVisible(adapter.getItemCount() == 0);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // With albums set to null, any later updateAlbums call builds a list but no longer
            // stores it.
            if (adapter.albums != null) {
                adapter.albums.clear();
                adapter.albums = null;
            }
            adapter.fragment = null;
            // Clearing refreshTask drops the adapter's method reference to its own update logic.
            adapter.refreshTask = null;
            adapter = null;
        }
        layoutManager = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (recyclerView != null) {
            if (recyclerView.getHandler() != null) {
                // Only the adapter's pending delayed refresh is removed.
                recyclerView.removeCallbacks(adapter.refreshTask);
            }
            // setAdapter(null) triggers the adapter's onDetachedFromRecyclerView, which
            // unregisters it from EventBus and clears its view reference.
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
            recyclerView = null;
        }
        emptyView = null;
    }

    @Override
    public void onSelect(int position) {
        // Selections are acted on only while tab 2 is the selected tab.
        if (MainActivity.selectedTab == 2) {
            FragmentManager fragmentManager = getParentFragmentManager();
            FragmentNavigator.openDestination(position, fragmentManager);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the state saved by onPause. Before any pause, both static values are 0, which
        // gives the top of the list.
        if (layoutManager != null) layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
        // Only an instance created without arguments asks FragmentNavigator to refresh the
        // activity.
        if (getArguments() == null) FragmentNavigator.refreshMainActivity(getActivity());
    }

    public void setEmptyVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so the hidden message takes no layout space.
        int resource = visible ? View.VISIBLE : View.GONE;
        if (emptyView != null) {
            // The top drawable is loaded once, only when the view is being shown, none is set yet
            // and getContext() is non-null.
            if (visible && emptyView.getCompoundDrawables()[1] == null && getContext() != null) {
                Drawable d = AppCompatResources.getDrawable(getContext(), R.drawable.ic_note_no_music);
                // Set message images
                emptyView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            }
            emptyView.setVisibility(resource);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save scroll position
        if (layoutManager == null || recyclerView == null) return;
        // This is NO_POSITION (-1) when no row is fully visible. In that case no holder is found
        // and the previous offset is kept.
        scrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        // Find first item view
        AlbumAdapter2.AlbumViewHolder v = (AlbumAdapter2.AlbumViewHolder) recyclerView.findViewHolderForLayoutPosition(scrollPosition);
        // The offset is the row's top edge minus 7 dp, converted to pixels by ScreenUtils.dpToPx.
        if (v != null) {
            // Set offset
            scrollOffset = v.itemView.getTop() - ScreenUtils.dpToPx(7.0f);
        }
    }
}
