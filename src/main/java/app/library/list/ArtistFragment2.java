/*
 * Hosts the directory list backed by ArtistAdapter. The layout manager and adapter are kept across
 * view recreations and reattached in onCreateView. onPause saves the scroll state into static
 * fields and onResume applies it. onDestroyView releases the view objects, and onDestroy clears
 * the adapter's list and unlinks the adapter from this fragment.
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

public class ArtistFragment2 extends Fragment implements IntSelectionListener {
    public FastScrollRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public ArtistAdapter adapter;
    public TextView emptyView;
    /**
     * Static, so every instance of this fragment shares one saved scroll state that outlives any
     * single instance.
     */
    public static int scrollPosition, scrollOffset;

    public ArtistFragment2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common_main, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Reused across view recreations, so the adapter keeps its data while the fragment lives.
        if (layoutManager == null) layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Stable ids are not enabled here, so the adapter's default getItemId applies.
        if (adapter == null) adapter = new ArtistAdapter(this);
        recyclerView.setAdapter(adapter);

        emptyView = rootView.findViewById(R.id.text_view);
        emptyView.setText(getString(R.string.no_folder));
        // The adapter already filled its list in its constructor, so the empty state is known at
        // once.
        setEmptyVisible(adapter.getItemCount() == 0);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // With artists set to null, later updateArtists calls return early without rebuilding.
            if (adapter.artists != null) {
                adapter.artists.clear();
                adapter.artists = null;
            }
            adapter.fragment = null;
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
        // Selections are acted on only while tab 3 is the selected tab.
        if (MainActivity.selectedTab == 3) {
            FragmentManager fragmentManager = getParentFragmentManager();
            FragmentNavigator.openDestination(position, fragmentManager);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the state saved by onPause. Before any pause, both values are 0, which gives
        // the top of the list.
        if (layoutManager != null) layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
        // Only an instance created without arguments asks FragmentNavigator to refresh the
        // activity.
        if (getArguments() == null) FragmentNavigator.refreshMainActivity(getActivity());
    }

    public void setEmptyVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so the hidden message takes no layout space.
        int resource = visible ? View.VISIBLE : View.GONE;
        if (emptyView != null) {
            // The top drawable is loaded once, only when showing, none is set yet and getContext() is
            // non-null.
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
        // This is NO_POSITION (-1) when no row is fully visible. Then no holder is found and the
        // earlier offset stays.
        scrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        // Find first item view
        ArtistAdapter.ArtistViewHolder v = (ArtistAdapter.ArtistViewHolder) recyclerView.findViewHolderForLayoutPosition(scrollPosition);
        // The offset is the row's top edge minus 7 dp, converted to pixels by ScreenUtils.dpToPx.
        if (v != null) {
            // Set offset
            scrollOffset = v.itemView.getTop() - ScreenUtils.dpToPx(7.0f);
        }
    }
}
