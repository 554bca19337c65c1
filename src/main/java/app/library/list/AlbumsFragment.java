package app.library.list;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.ArtworkLoader;
import app.artwork.Constants;
import app.artwork.FragmentNavigator;
import app.artwork.ScreenUtils;
import app.ui.handler.IntSelectionListener;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;

public class AlbumsFragment extends b.l.c.m implements IntSelectionListener {

    public RecyclerView recyclerView;

    public GridLayoutManager layoutManager;

    public AlbumAdapter adapter;

    public TextView emptyView;

    /**
     * -1 means not yet computed. Being static, the value is computed once per process, using the
     * portrait column count.
     */
    public static int cachedColumnWidth = -1;
    /**
     * Static, so the scroll position survives view recreation. It is saved in i0 and restored in
     * h0.
     */
    public static int savedPosition;
    public static int savedOffset;

    public AlbumsFragment() { }

    @Override
    public View T(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tab2, container, false);
        emptyView = rootView.findViewById(R.id.text_view);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // Two columns on phones and three otherwise; any landscape rotation uses four.
        int spanCount = Constants.isPhone() ? 2 : 3;

        if (k() != null) {
            int rotation = k().getWindowManager().getDefaultDisplay().getRotation();

            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                spanCount = 4; // landscape mode
        }

        layoutManager = new GridLayoutManager(k(), spanCount);
        layoutManager.F1(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AlbumAdapter(this);
        adapter.o(true);
        recyclerView.setAdapter(adapter);

        emptyView.setText(F(R.string.no_album));
        setEmptyViewVisible(adapter.b() == 0);

        return rootView;
    }

    @Override
    public void onSelect(int position) {

        if (MainActivity.selectedTab == 1){

            w();
            FragmentNavigator.openDestination(position, w());
        }
    }

    @Override
    public void h0() {
        super.h0();

        if (layoutManager != null)
            layoutManager.E1(savedPosition, savedOffset);

        if (g_3 == null)
            FragmentNavigator.refreshMainActivity(k());
    }

    @Override
    public void i0() {
        super.i0();

        if (layoutManager != null && recyclerView != null) {

            int firstVisiblePosition = savedPosition = layoutManager.l1();
            AlbumAdapter.AlbumViewHolder holder = (AlbumAdapter.AlbumViewHolder) recyclerView.findViewHolderForLayoutPosition(firstVisiblePosition);

            if (holder != null) {
                // 11 dp is subtracted from the row top before it is stored as the restore offset.
                savedOffset = holder.a.getTop() - ScreenUtils.dpToPx(11);
            }
        }
    }

    @Override
    public void V() {
        super.V();

        if (recyclerView != null) {

            if (recyclerView.getHandler() != null)
                recyclerView.getHandler().removeCallbacksAndMessages(null);

            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
            recyclerView = null;
        }

        if (adapter != null) {

            if (adapter.items != null) {
                adapter.items.clear();
                adapter.items = null;
            }

            // A null seenKeys makes any later refreshAlbums call on this adapter return early.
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

    public void setEmptyViewVisible(boolean visible) {

        int visibility = visible ? View.VISIBLE : View.GONE;

        if (emptyView != null) {

            // The top drawable is loaded only the first time the empty view is shown.
            if (visible && emptyView.getCompoundDrawables()[1] == null) {

                if (n() != null) {

                    Drawable drawable = b.b.d.a.a_2.b(n(), R.drawable.ic_note_no_music);
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                }
            }

            emptyView.setVisibility(visibility);
        }
    }

    public static int calculateCardWidth() {

        if (cachedColumnWidth == -1) {

            int columns = Constants.isPhone() ? 2 : 3;
            // Example: 1080 px minimum dimension and 30 dp = 90 px give 990 / 2 = 495, clamped to
            // the 300 to 400 range, so 400.
            cachedColumnWidth = (ArtworkLoader.getMinScreenDimension() - ScreenUtils.dpToPx(30)) / columns;

            if (cachedColumnWidth < 300)
                cachedColumnWidth = 300;
            else if (cachedColumnWidth > 400)
                cachedColumnWidth = 400;
        }

        return cachedColumnWidth;
    }
}
