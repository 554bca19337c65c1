/*
 * Backs the main song list with the shared AudioRepository.songs list instead of a copy of its
 * own. Each bind, id and section lookup checks the position against the list's current size before
 * reading from it. While attached to a RecyclerView, the adapter is registered on EventBus. Data,
 * favorite and UI events make it redraw and update the fragment's empty view, and speech results
 * start a search in the fragment's list.
 */
package app.library.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import app.event.AppEvent;
import app.event.UiEvent;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements SectionedAdapter so the fast scroller can show a letter for the row under its thumb.
 */
public class SongAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionedAdapter {
	
    /**
     * Weak so the adapter does not keep a destroyed fragment alive; SongListFragment sets it to
     * null in onDestroy, so every use checks for null.
     */
    public WeakReference<Fragment> fragmentRef;
    /**
     * Read once when the class loads, so MyApp.instance must already exist by the time SongAdapter
     * is first used.
     */
    public static final String allListTitle = MyApp.instance.getString(R.string.all_list);
    
    // Constructor
	public SongAdapter(Fragment f) {
		this.fragmentRef = new WeakReference<Fragment>(f);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return this.newViewHolder(parent);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        
		SongViewHolder presenterHolder = (SongViewHolder) holder;
        ArrayList<Song> songs = AudioRepository.songs;
        // The shared list can change between layout and bind; an out-of-range position leaves the
        // holder showing its old content.
        if (!AppUtils.isValidIndex(songs.size(), position)) return;
        
        Song song = songs.get(position);
		
        // Menjadikan key sebagai tag
		presenterHolder.albumArt.setTag(String.valueOf(song.key));
		
        // Bind fungsi ke View    
        ArtworkLoader.showThumbnail(song, presenterHolder.albumArt);
        ThemeUtils.bindSongView(song, presenterHolder.favoriteButton, presenterHolder.titleText, presenterHolder.artistText);
        
	}

	@Override
	public long getItemId(int position) {
        ArrayList<Song> songs = AudioRepository.songs;
        if (!AppUtils.isValidIndex(songs.size(), position)) return RecyclerView.NO_ID;
		// Song keys serve as stable ids, which SongListFragment turns on with setHasStableIds.
		return songs.get(position).key;
	}

	@Override
	public int getItemCount() {
		return AudioRepository.songs.size();
	}

	@Override
	public String getSectionName(int position) {
        ArrayList<Song> songs = AudioRepository.songs;
        // Returns an empty section name for a bad position, so the fast scroller just shows no
        // letter.
        if (!AppUtils.isValidIndex(songs.size(), position)) return "";
		Song song = songs.get(position);
		String initial = AppUtils.getInitialLetter(song.title);
        return initial;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		// Registration follows the RecyclerView attach and detach calls, so events reach this
		// adapter only while a list shows it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		// Gambar dihapus
		((SongViewHolder) holder).albumArt.setImageBitmap(null);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDataSetChanged(AppEvent event) {
        WeakReference<Fragment> fragmentRef = null;
        switch (event.name) {
            
            // Data baru tersedia
            case "EventsToAdapter.NOTIFY_FAVORITE_CHANGED" :
            case "EventsToAdapter.NOTIFY_DATA_CHANGE" :
				this.notifyDataSetChanged();
				// Tampilkan empty view jika lagu kosong
				if ((fragmentRef = this.fragmentRef) != null && fragmentRef.get() instanceof SongListFragment) {
					((SongListFragment) this.fragmentRef.get()).setEmptyViewVisible(this.getItemCount() != 0 ? false : true);
				} 
            break;
            
            // Pengenalan suara selesai, lakukan pencarian
			case "EventsToAdapter.SPEECH_RECOGNIZER_RESULTS" : 
				// Speech results are used only while tab 0 is selected and no sub-fragment covers
				// the list, so a search in another screen does not scroll this one.
				if (MainActivity.selectedTab == 0) {
					if ((fragmentRef = this.fragmentRef) != null && fragmentRef.get() instanceof SongListFragment) {
                        ArrayList<Song> songs = AudioRepository.songs;
						String liText = event.text;
                        SongListFragment fragment = (SongListFragment) this.fragmentRef.get();
						if (!MainActivity.subFragmentShowing) {
                            ItemViewHelper.search(fragment.recyclerView, songs, liText, 0);
                        }
					}
				} 
				break;
            default : break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDataSetChanged(UiEvent event) {
		if ("EventsToUI.UPDATE_UI".equals(event.name)) {
            notifyDataSetChanged();
        }
	}
    
    public SongViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_main, parent, false);
        SongViewHolder holder = new SongViewHolder(v);
        return holder;
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {

        /**
         * Keeps a reference to the adapter that created this holder, so click listeners can reach
         * it.
         */
        public final SongAdapter outer = SongAdapter.this;
            
        public ImageView albumArt;
        public ImageButton favoriteButton;
        public TextView titleText, artistText;
        
        public SongViewHolder(View itemView) {
            super(itemView);
            FrameLayout container = itemView.findViewById(R.id.frame_layout);
            albumArt = itemView.findViewById(R.id.image_view);
            artistText = itemView.findViewById(R.id.text_artist);
            titleText = itemView.findViewById(R.id.text_title);
            favoriteButton = itemView.findViewById(R.id.button_favorite);
            // set click dan long click listener ke item view, serta click listener ke favorite button
            itemView.setOnClickListener(new AlbumItemClickListener(this));
            itemView.setOnLongClickListener(new AlbumLongClickListener(this));
            favoriteButton.setOnClickListener(new AlbumClickListener(this));
        }
    }
}
