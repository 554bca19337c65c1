package app.library.list;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
public class SongListFragment extends b.l.c.m implements IntSelectionListener {

	public FastScrollRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public TextView emptyView;
    public SongAdapter adapter;
	public static int savedScrollPosition;
	public static int savedScrollOffset;

	@Override
    public View T(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_main, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
		if (layoutManager == null) {
			layoutManager = new LinearLayoutManager(k());
		}
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		if (adapter == null) {
			adapter = new SongAdapter(this);
			adapter.o(true);
		}
		recyclerView.setAdapter(adapter);
		// init views
		emptyView = (TextView) view.findViewById(R.id.text_view);
        emptyView.setText(F(R.string.no_track));
        setEmptyViewVisible(adapter.b() == 0);
		return view;
    }
	
	@Override
	public void h0() {
        super.h0();
		if (layoutManager != null) {
            layoutManager.E1(savedScrollPosition, savedScrollOffset);
        }
        if (g_3 == null) {
            FragmentNavigator.refreshMainActivity(k());
        }
	}
	
	@Override
	public void i0() {
		super.i0();
		if (layoutManager != null && recyclerView != null) {
			savedScrollPosition = layoutManager.h1();
			SongAdapter.SongViewHolder holder = (SongAdapter.SongViewHolder) recyclerView.findViewHolderForLayoutPosition(savedScrollPosition);
			if (holder != null) {
				savedScrollOffset = holder.a.getTop() - ScreenUtils.dpToPx(7.0F);
            }
		}
	}
	
	@Override
	public void U() {
        super.U();
		if (adapter != null) {
			adapter.fragmentRef = null;
			adapter = null;
		}
		layoutManager = null;
	}
	
	@Override
	public void V() {
        super.V();
		if (recyclerView != null) {
			if(recyclerView.getHandler() != null) {
                recyclerView.getHandler().removeCallbacksAndMessages(null);
            }
			recyclerView.setAdapter(null);
			recyclerView.setLayoutManager(null);
			recyclerView = null;
		}
        emptyView = null;
	}

	@Override
	public void onSelect(int position) {
		if (MainActivity.selectedTab == 0) {
            FragmentNavigator.openDestination(position, w());
        }
	}
	
    public void setEmptyViewVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (emptyView != null) {
            if (visible && emptyView.getCompoundDrawables()[1] == null && n() != null) {
                Drawable top = b.b.d.a.a_2.b(n(), com.peldero.frannyplayer.R.drawable.ic_note_no_music);
                emptyView.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            }
            emptyView.setVisibility(visibility);
        }
    }
}
