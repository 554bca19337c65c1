/*
 * Hosts the album grid. onCreateView builds a GridLayoutManager and an AlbumAdapter; the adapter
 * calls back into setEmptyViewVisible and takes its thumbnail size from calculateCardWidth. Static
 * fields carry the scroll position across view recreation: onPause saves it and onResume restores
 * it. onDestroyView detaches the adapter, cancels its pending refresh and nulls its lists and
 * references, so refreshAlbums returns early afterwards.
 */
package app.library.list;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.FragmentNavigator;
import app.artwork.ScreenUtils;
import app.ui.handler.IntSelectionListener;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;

public class AlbumsFragment extends Fragment implements IntSelectionListener {

    public RecyclerView recyclerView;

    public GridLayoutManager layoutManager;

    public AlbumAdapter adapter;

    public TextView emptyView;

    /**
     * Holds -1 until calculateCardWidth first runs; after that, the computed width is reused for
     * the rest of the process.
     */
    public static int cachedColumnWidth = -1;
    /**
     * Static, so the scroll position survives view recreation. It is saved in onPause and restored in
     * onResume.
     */
    public static int savedPosition;
    /**
     * Pixel offset of the first visible card's top, less 11 dp.
     */
    public static int savedOffset;

    public AlbumsFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tab2, container, false);
        emptyView = rootView.findViewById(R.id.text_view);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // Two columns on phones and three otherwise, but four in landscape on any device.
        int spanCount = AppUtils.isPhone() ? 2 : 3;

        if (getActivity() != null) {
            int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();

            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                spanCount = 4; // landscape mode
        }

        layoutManager = new GridLayoutManager(getActivity(), spanCount);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AlbumAdapter(this);
        // Stable ids are on, while AlbumAdapter.getItemId returns the position.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        emptyView.setText(getString(R.string.no_album));
        // The adapter filled its items in its constructor, so this is the real count, or 0 while
        // AlbumAdapter.loaded is false.
        setEmptyViewVisible(adapter.getItemCount() == 0);

        return rootView;
    }

    @Override
    public void onSelect(int position) {

        // Navigation happens only while the albums tab (index 1) is selected.
        if (MainActivity.selectedTab == 1){

            getParentFragmentManager();
            FragmentNavigator.openDestination(position, getParentFragmentManager());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the static position even into a new view. The first resume uses position 0 and
        // offset 0, the int defaults.
        if (layoutManager != null)
            layoutManager.scrollToPositionWithOffset(savedPosition, savedOffset);

        // Only an instance created without arguments refreshes the main activity.
        if (getArguments() == null)
            FragmentNavigator.refreshMainActivity(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();

        if (layoutManager != null && recyclerView != null) {

            // An empty grid gives -1 here, and that value is saved too.
            int firstVisiblePosition = savedPosition = layoutManager.findFirstVisibleItemPosition();
            AlbumAdapter.AlbumViewHolder holder = (AlbumAdapter.AlbumViewHolder) recyclerView.findViewHolderForLayoutPosition(firstVisiblePosition);

            // If the holder is not laid out, the previous offset stays. Example: a card top at 40
            // px, with 11 dp being 33 px at density 3, saves 7.
            if (holder != null) {
                savedOffset = holder.itemView.getTop() - ScreenUtils.dpToPx(11);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (recyclerView != null) {

            if (recyclerView.getHandler() != null)
                recyclerView.removeCallbacks(adapter.refreshTask);

            // Clearing the adapter makes RecyclerView call
            // AlbumAdapter.onDetachedFromRecyclerView, which unregisters it from EventBus.
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
            recyclerView = null;
        }

        // A null seenKeys makes any later refreshAlbums return at once. Dropping fragmentRef and
        // refreshTask keeps the adapter from holding the torn-down fragment.
        if (adapter != null) {

            if (adapter.items != null) {
                adapter.items.clear();
                adapter.items = null;
            }

            if (adapter.seenKeys != null) {
                adapter.seenKeys.clear();
                adapter.seenKeys = null;
            }


            adapter.fragmentRef = null;
            adapter.refreshTask = null;

        } adapter = null;

        layoutManager = null;
        emptyView = null;

    }

    /**
     * GONE rather than INVISIBLE, so a hidden empty view takes no layout space. The top drawable
     * (index 1 of left, top, right, bottom) is attached the first time the view shows and is kept
     * after that.
     */
    public void setEmptyViewVisible(boolean visible) {

        int visibility = visible ? View.VISIBLE : View.GONE;

        if (emptyView != null) {

            if (visible && emptyView.getCompoundDrawables()[1] == null) {

                if (getContext() != null) {

                    Drawable drawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_note_no_music);
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                }
            }

            emptyView.setVisibility(visibility);
        }
    }

    /**
     * The smaller screen side minus 30 dp, split over 2 or 3 columns, clamped to 300–400 px and
     * cached. Example: 1080 px, with 30 dp being 90 px, gives 990 / 2 = 495, which is clamped to
     * 400. The four-column landscape grid is not considered here.
     */
    public static int calculateCardWidth() {

        if (cachedColumnWidth == -1) {

            int columns = AppUtils.isPhone() ? 2 : 3;
            cachedColumnWidth = (ArtworkLoader.getMinScreenDimension() - ScreenUtils.dpToPx(30)) / columns;

            if (cachedColumnWidth < 300)
                cachedColumnWidth = 300;
            else if (cachedColumnWidth > 400)
                cachedColumnWidth = 400;
        }

        return cachedColumnWidth;
    }
}
