/*
 * Shows the songs of one folder, whose full path comes from the "folder" argument, in a
 * SongAdapter list with a header of options, back and shuffle buttons. The scroll spot is kept in
 * static fields: onStop saves it and onStart restores it. These fields are shared by every
 * instance, so reopening any folder returns to the last spot. onSelect and onEnd set a flag so
 * that onDestroy clears the spot. onDestroyView drops the list, adapter and views, and clears the
 * adapter's host reference.
 */
package app.favorite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.AppUtils;
import app.artwork.FragmentNavigator;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.player.util.PlaybackUtils;
import app.ui.handler.IntSelectionListener;
import app.ui.handler.ItemActionListener;
import com.peldero.frannyplayer.R;

public class FolderFragment extends Fragment implements ItemActionListener, IntSelectionListener {
	public SongAdapter adapter;
	public LinearLayoutManager layoutManager;
	public RecyclerView recyclerView;
	/**
	 * savedIndex is the first fully visible item, and savedPosition is its pixel offset, used as
	 * the scrollToPositionWithOffset offset.
	 */
	public static int savedIndex = 0, savedPosition = 0;
	public TextView titleView;
	public Song currentSong;
	/**
	 * userScrolled is set only by onSelect or onEnd. paused becomes true on the first stop, so the
	 * fade-in in onStart runs only before any stop.
	 */
	public boolean userScrolled = false, paused = false;

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
		final View root = inf.inflate(R.layout.fragment_common_sub, container, false);
		ScreenUtils.setAppBarTopPadding((root == null ? getView() : root), getActivity(), -1);
		FragmentNavigator.refreshMainActivity(getActivity());
		ThemeUtils.applyAppBarTheme(root, getActivity());

		recyclerView = root.findViewById(R.id.recycler_view);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);

		titleView = root.findViewById(R.id.text_app_bar_title);

		String folder;
		// Without a "folder" argument no adapter is created, the title is left unset, and the
		// shuffle button receives an empty name.
		if (getArguments() != null && (folder = getArguments().getString("folder")) != null) {
			adapter = new SongAdapter(folder, this);
			adapter.setHasStableIds(true);
			recyclerView.setAdapter(adapter);

			// From here on, folder holds only the displayed name. The adapter keeps the full path,
			// and this short name is also what PlaylistClickListener gets.
			folder = AppUtils.getFileName(folder);
			titleView.setText(folder);

			// currentSong is the first song of this folder in repository order, which may differ
			// from the adapter's name-sorted order.
			for (Song song : AudioRepository.songs) {
				if (adapter.folder.equals(AppUtils.getParentDir(song))) {
					currentSong = song;
					break;
				}
			}
		} else {
			folder = "";
		}

		((ImageButton) root.findViewById(R.id.button_options)).setOnClickListener(new SharedClickListener(this));
		((ImageButton) root.findViewById(R.id.button_back)).setOnClickListener(new FragmentFlagClickListener(this));
		((ImageButton) root.findViewById(R.id.button_shuffle)).setOnClickListener(new PlaylistClickListener(this, folder));

		return root;
	}

	@Override
	public void onDestroy() {
		FragmentNavigator.refreshMainActivity(getActivity());
		super.onDestroy();
		// The saved scroll spot is cleared only when the user left through onSelect or onEnd.
		// Otherwise it survives for the next folder screen.
		if (userScrolled) {
			savedIndex = 0;
			savedPosition = 0;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Clearing the adapter and layout manager detaches the adapter, which lets SongAdapter
		// unregister from EventBus in onDetachedFromRecyclerView.
		if (recyclerView != null) {
			recyclerView.setAdapter(null);
			recyclerView.setLayoutManager(null);
			recyclerView = null;
		}

		if (adapter != null) {
			if (adapter.songs != null) {
				adapter.songs.clear();
				adapter.songs = null;
			}

			// Nulling host lets SongLongClickListener's host check skip late long presses.
			adapter.host = null;
			adapter = null;
		}

		currentSong = null;
		titleView = null;
		paused = false;
	}

	@Override
	public void onThemeChanged() {
		ThemeUtils.applyAppBarTheme(getView(), getActivity());
	}

	@Override
	public void onItemClick(View v, int position) {
		ScreenUtils.setAppBarTopPadding(getView(), getActivity(), position);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (layoutManager != null) {
			// On the first start savedIndex and savedPosition may still hold another folder's
			// values, since they are static.
			layoutManager.scrollToPositionWithOffset(savedIndex, savedPosition);
		}
		if (!paused) {
			PlaybackUtils.animateViewsAlpha(new View[]{titleView, recyclerView}, 500);
		}
		FragmentNavigator.refreshMainActivity(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		paused = true;
		if (layoutManager != null && recyclerView != null) {
			// If no item is fully visible, no holder is found, so savedPosition keeps its old
			// value while savedIndex changes.
			savedIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(savedIndex);
			if (holder != null) {
				// The offset is the item's top minus ScreenUtils.dpToPx(7f). For example, a top of
				// 40 px with a 14 px result gives 26.
				savedPosition = holder.itemView.getTop() - ScreenUtils.dpToPx(7f);
			}
		}
	}

	@Override
	public void onSelect(int key) {
		userScrolled = true;
		FragmentNavigator.openDestination(key, getParentFragmentManager());
	}

	@Override
	public void onEnd() {
		userScrolled = true;
		FragmentNavigator.ensureTabFragment(getParentFragmentManager());
	}
}
