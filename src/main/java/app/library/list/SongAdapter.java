package app.library.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.ThemeUtils;
import app.artwork.VoiceSearch;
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

import org.greenrobot.eventbus.ThreadMode;

public class SongAdapter extends RecyclerView.g implements FastScrollRecyclerView.e_2 {
	
    public WeakReference<b.l.c.m> fragmentRef;
    public static final String allListTitle = MyApp.instance.getString(R.string.all_list);
    
    // Constructor
	public SongAdapter(b.l.c.m f) {
		this.fragmentRef = new WeakReference<b.l.c.m>(f);
	}

	@Override
	public RecyclerView.d0 i(ViewGroup parent, int viewType) {
		return this.newViewHolder(parent);
	}

	@Override
	public void g(RecyclerView.d0 holder, int position) {
        
		SongViewHolder presenterHolder = (SongViewHolder) holder;
        ArrayList<Song> songs = AudioRepository.songs;
        if (!AppUtils.isValidIndex(songs.size(), position)) return;
        
        Song song = songs.get(position);
		
        // Menjadikan key sebagai tag
		presenterHolder.albumArt.setTag(String.valueOf(song.key));
		
        // Bind fungsi ke View    
        ArtworkLoader.showThumbnail(song, presenterHolder.albumArt);
        ThemeUtils.bindSongView(song, presenterHolder.favoriteButton, presenterHolder.titleText, presenterHolder.artistText);
        
	}

	@Override
	public long c(int position) {
		return position;
	}

	@Override
	public int b() {
		return AudioRepository.songs.size();
	}

	@Override
	public String a(int position) {
        ArrayList<Song> songs = AudioRepository.songs;
        if (!AppUtils.isValidIndex(songs.size(), position)) return "";
		Song song = songs.get(position);
		String initial = AppUtils.getInitialLetter(song.title);
        return initial;
	}

	@Override
	public void f(RecyclerView recyclerView) {
		e.a.a.c_2.b().k(this);
	}

	@Override
	public void j(RecyclerView recyclerView) {
		e.a.a.c_2.b().o(this);
	}

	@Override
	public void n(RecyclerView.d0 holder) {
		// Gambar dihapus
		((SongViewHolder) holder).albumArt.setImageBitmap(null);
	}

	@e.a.a.m(threadMode = ThreadMode.MAIN)
	public void onDataSetChanged(AppEvent event) {
        WeakReference<b.l.c.m> fragmentRef = null;
        switch (event.name) {
            
            // Data baru tersedia
            case "EventsToAdapter.NOTIFY_FAVORITE_CHANGED" :
            case "EventsToAdapter.NOTIFY_DATA_CHANGE" :
				this.a.b();
				// Tampilkan empty view jika lagu kosong
				if ((fragmentRef = this.fragmentRef) != null && fragmentRef.get() instanceof SongListFragment) {
					((SongListFragment) this.fragmentRef.get()).setEmptyViewVisible(this.b() != 0 ? false : true);
				} 
            break;
            
            // Pengenalan suara selesai, lakukan pencarian
			case "EventsToAdapter.SPEECH_RECOGNIZER_RESULTS" : 
				if (MainActivity.selectedTab == 0) {
					if ((fragmentRef = this.fragmentRef) != null && fragmentRef.get() instanceof SongListFragment) {
                        ArrayList<Song> songs = AudioRepository.songs;
						String liText = event.text;
                        SongListFragment fragment = (SongListFragment) this.fragmentRef.get();
						if (!MainActivity.subFragmentShowing) {
                            VoiceSearch.search(fragment.recyclerView, songs, liText, 0);
                        }
					}
				} 
				break;
            default : break;
		}
	}

	@e.a.a.m(threadMode = ThreadMode.MAIN)
	public void onDataSetChanged(UiEvent event) {
		if ("EventsToUI.UPDATE_UI".equals(event.name)) {
            a.b();
        }
	}
    
    public SongViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_main, parent, false);
        SongViewHolder holder = new SongViewHolder(v);
        return holder;
    }

    public class SongViewHolder extends RecyclerView.d0 {
            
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
