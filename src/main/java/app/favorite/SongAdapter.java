/*
 * Lists the songs of one folder, given as a full path, for a RecyclerView. On construction and on
 * each data-change event it filters AudioRepository.songs by parent directory and sorts them by
 * name. It listens to EventBus only while attached to a RecyclerView. Each row's holder wires tap,
 * long-press and favorite-button listeners that reach back to this adapter. The host fragment is
 * held weakly, and FolderFragment clears it when its views are destroyed.
 */
package app.favorite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.ThemeUtils;
import app.artwork.ItemViewHelper;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.common.PrefsWriter;
import app.event.AppEvent;
import app.event.UiEvent;
import com.peldero.frannyplayer.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionedAdapter {

	/**
	 * Compared by equals with AppUtils.getParentDir of each song, so it must match that form
	 * exactly.
	 */
	public final String folder;
	public ArrayList<Song> songs = new ArrayList<>();
	public WeakReference<Fragment> host;

	// Внутренний класс, чтобы слушатели строки могли обратиться к адаптеру
	public class SongViewHolder extends RecyclerView.ViewHolder {
		public final SongAdapter adapter = SongAdapter.this;
		public ImageView artwork;
		public TextView artist;
		public TextView title;
		public ImageButton favoriteButton;

		public SongViewHolder(View view) {
			super(view);
			this.artwork = view.findViewById(R.id.image_view);
			this.artist = view.findViewById(R.id.text_artist);
			this.title = view.findViewById(R.id.text_title);
			this.favoriteButton = view.findViewById(R.id.button_favorite);

			// Each holder gets its own listeners, which read the adapter position at click time,
			// so a recycled holder still acts on the row it currently shows.
			view.setOnClickListener(new SongClickListener(this));
			view.setOnLongClickListener(new SongLongClickListener(this));
			this.favoriteButton.setOnClickListener(new FavoriteClickListener(this));
		}
	}

	public SongAdapter(String folder, Fragment host) {
		this.folder = folder;
		this.host = new WeakReference<Fragment>(host);
		// The list is filled before the adapter is attached, so the first layout already has the
		// folder's songs.
		loadSongs(folder);
	}

	@Override
	public int getItemCount() {
		return this.songs.size();
	}

	public SongViewHolder inflateHolder(ViewGroup vg) {
		View v = PrefsWriter.inflate(vg, R.layout.vh_main, vg, false);
		return new SongViewHolder(v);
	}

	@Override
	public long getItemId(int position) {
		// Ids are song keys, and FolderFragment turns on stable ids. Out-of-range positions get
		// NO_ID.
		if (!AppUtils.isValidIndex(songs.size(), position)) return RecyclerView.NO_ID;
		return songs.get(position).key;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		// Registration is paired with unregister in onDetachedFromRecyclerView. EventBus rejects
		// registering the same subscriber twice, so attaching to a second RecyclerView without
		// detaching would fail.
		EventBus.getDefault().register(this);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateHolder(parent);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SongViewHolder h = (SongViewHolder) holder;

		if (AppUtils.isValidIndex(songs.size(), position)) {
			Song song = songs.get(position);
			h.artwork.setTag(String.valueOf(song.key));
			ArtworkLoader.showThumbnail(song, h.artwork);
			ThemeUtils.bindSongView(song, h.favoriteButton, h.title, h.artist);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDataSetChanged(AppEvent dataChanged) {
		String name = dataChanged.name;

		switch (name) {
			// A data change reloads the folder and then falls into the favorite case to redraw. A
			// favorite change only redraws.
			case "EventsToAdapter.NOTIFY_DATA_CHANGE":
				loadSongs(folder);
				// переход к уведомлению ниже
			case "EventsToAdapter.NOTIFY_FAVORITE_CHANGED":
				notifyDataSetChanged();
				break;
			case "EventsToAdapter.SPEECH_RECOGNIZER_RESULTS":
				// Voice search results are applied only while the host is still a live
				// FolderFragment, using its RecyclerView and the current song list.
				if (host != null && host.get() instanceof FolderFragment) {
					FolderFragment frag = (FolderFragment) host.get();
					ItemViewHelper.search(frag.recyclerView, songs, dataChanged.text, 7);
				}
				break;
			default:
				break;
		}

	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		EventBus.getDefault().unregister(this);
	}

	public final void loadSongs(String folder) {
		// The list is refilled in place rather than replaced, so holders that read adapter.songs
		// keep seeing the same list object.
		songs.clear();

		for (Song song : AudioRepository.songs) {
			if (folder.equals(AppUtils.getParentDir(song))) {
				songs.add(song);
			}
		}

		Collections.sort(songs, SongNameComparator.INSTANCE);
		notifyDataSetChanged();
	}
	@Override
	public String getSectionName(int position) {
		// Out-of-range positions give an empty section name to the fast scroller.
		return AppUtils.isValidIndex(songs.size(), position) ? AppUtils.getInitialLetter(songs.get(position).title) : "";
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDataSetChanged(UiEvent uiEvent) {
		// UPDATE_UI is posted, for example, by AddToPlaylistTask after it refreshes the queue.
		if ("EventsToUI.UPDATE_UI".equals(uiEvent.name)) notifyDataSetChanged();
	}

}
