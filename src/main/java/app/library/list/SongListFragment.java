/*
 * Shows the full song list in a fast-scroll RecyclerView and keeps the scroll position in static
 * fields. onPause saves the first fully visible row and its offset, and onResume restores them, so
 * the position survives even when the fragment is created again. The adapter and layout manager
 * live until onDestroy and are reused when the view is rebuilt. onDestroyView only detaches them
 * from the old RecyclerView.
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
import androidx.recyclerview.widget.LinearLayoutManager;

import app.artwork.FragmentNavigator;
import app.artwork.ScreenUtils;
import app.ui.handler.IntSelectionListener;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

/**
 * Fragment yang menampilkan daftar semua lagu. Posisi scroll disimpan saat pause
 * dan dipulihkan saat resume.
 */
public class SongListFragment extends Fragment implements IntSelectionListener {

	public FastScrollRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public TextView emptyView;
    public SongAdapter adapter;
	/**
	 * Static, so the position is shared by every instance and survives the fragment being
	 * destroyed.
	 */
	public static int savedScrollPosition;
	public static int savedScrollOffset;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_main, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
		// Reused across view recreation, which keeps scroll state while the fragment is on the
		// back stack.
		if (layoutManager == null) {
			layoutManager = new LinearLayoutManager(getActivity());
		}
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		if (adapter == null) {
			adapter = new SongAdapter(this);
			// Stable ids come from song keys in SongAdapter.getItemId.
			adapter.setHasStableIds(true);
		}
		recyclerView.setAdapter(adapter);
		// init views
		emptyView = (TextView) view.findViewById(R.id.text_view);
        emptyView.setText(getString(R.string.no_track));
        setEmptyViewVisible(adapter.getItemCount() == 0);
		return view;
    }
	
	@Override
	public void onResume() {
        super.onResume();
		if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(savedScrollPosition, savedScrollOffset);
        }
        // The main activity is refreshed only when the fragment was created without arguments.
        if (getArguments() == null) {
            FragmentNavigator.refreshMainActivity(getActivity());
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (layoutManager != null && recyclerView != null) {
			// The offset is the row's top minus 7 dp; for example, a row whose top is at 20 px on
			// a screen where 7 dp is 21 px saves -1.
			savedScrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
			SongAdapter.SongViewHolder holder = (SongAdapter.SongViewHolder) recyclerView.findViewHolderForLayoutPosition(savedScrollPosition);
			// If no holder is laid out at that position, the previous offset is kept.
			if (holder != null) {
				savedScrollOffset = holder.itemView.getTop() - ScreenUtils.dpToPx(7.0F);
            }
		}
	}
	
	@Override
	public void onDestroy() {
        super.onDestroy();
		if (adapter != null) {
			// Clearing the adapter's weak reference stops later events from reaching this
			// fragment's views.
			adapter.fragmentRef = null;
			adapter = null;
		}
		layoutManager = null;
	}
	
	@Override
	public void onDestroyView() {
        super.onDestroyView();
		if (recyclerView != null) {
			// Detaching the adapter lets it unregister from EventBus through
			// onDetachedFromRecyclerView, while the adapter itself is kept for the next view.
			recyclerView.setAdapter(null);
			recyclerView.setLayoutManager(null);
			recyclerView = null;
		}
        emptyView = null;
	}

	@Override
	public void onSelect(int position) {
		// Navigation runs only while the songs tab is selected, so a selection made on another tab
		// is ignored.
		if (MainActivity.selectedTab == 0) {
            FragmentNavigator.openDestination(position, getParentFragmentManager());
        }
	}
	
    public void setEmptyViewVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        // Does nothing before onCreateView or after onDestroyView, when emptyView is null.
        if (emptyView != null) {
            // The top drawable is loaded once, the first time the view is shown, and is skipped
            // when the fragment has no context.
            if (visible && emptyView.getCompoundDrawables()[1] == null && getContext() != null) {
                Drawable top = AppCompatResources.getDrawable(getContext(), com.peldero.frannyplayer.R.drawable.ic_note_no_music);
                emptyView.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            }
            emptyView.setVisibility(visibility);
        }
    }
}
