/*
 * Keeps the app-wide static song list and drives database work through sticky EventBus events.
 * loadDatabase chooses between creating and reading the database. Media-store changes seen by
 * mediaObserver are debounced by scheduleUpdate before DbUpdateStarter requests an update.
 * publishSongs sends a copy of the songs to a runnable that counts them for the navigation header.
 */
package app.audio.library;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import app.artwork.AppUtils;
import app.event.ComplexEvent;
import app.event.UiEvent;
import app.player.util.PlaybackUtils;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.activities.MainActivity;

import org.greenrobot.eventbus.EventBus;


import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioRepository {
	public static boolean dbCreating;
	public static boolean firstRun;
	public static boolean enabled = true;
	public static final ArrayList<Song> songs = new ArrayList();
	public static final AtomicBoolean updating = new AtomicBoolean(false);
	public static final AtomicBoolean refreshPending = new AtomicBoolean(false);
	public static final Handler mainHandler = new Handler(Looper.getMainLooper());
	public static final Runnable dbStarter = DbUpdateStarter.INSTANCE;
	public static final ContentObserver mediaObserver = new ContentObserver(mainHandler) {
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			AudioRepository.scheduleUpdate();
		}

		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			AudioRepository.scheduleUpdate();
		}
	};

	/**
	 * On the first run, or when forceCreate is true, this requests a database build. Otherwise it
	 * asks only for a read, and only while MainActivity.loading is set. The first-run flag comes
	 * from the default preferences and defaults to true.
	 */
	public static void loadDatabase(boolean forceCreate) {
		// While the database is being created, try again a little later.
		if (dbCreating) {
			mainHandler.postDelayed(() -> {
				loadDatabase(forceCreate);
			}, (long)300);
			return;
		}

		firstRun = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getBoolean("is_first_run", true);
		if (!firstRun && !forceCreate) {
			if (MainActivity.loading) {
				EventBus.getDefault().postSticky(new ComplexEvent("EventsToLongTask.READ_DB_START"));
			}

			return;
		}

		dbCreating = true;
		EventBus.getDefault().postSticky(new ComplexEvent("EventsToLongTask.CREATE_DB", forceCreate));
	}

	/**
	 * Scans the list in order by key and returns the first match, or null when no song matches.
	 */
	public static Song findById(long id) {
		Iterator iterator = songs.iterator();

		Song song;
		do {
			if (!iterator.hasNext()) {
				song = null;
				break;
			}

			song = (Song)iterator.next();
		} while(song.key != id);

		return song;
	}

	public static ArrayList<Song> getSongs() {
		return AppUtils.copyTracks(songs);
	}

	// Coalesces bursts of media changes into one database update.
	public static void scheduleUpdate() {
		mainHandler.removeCallbacks(dbStarter);
		// Each call cancels the pending start and sets it again. A run of changes 200 ms apart
		// therefore triggers one update, 500 ms after the last change.
		mainHandler.postDelayed(dbStarter, 500L);
	}

	public static void publishSongs() {
		PlaybackUtils.executeShortRunnable(new AudioRepository.NavigationHeaderTask(getSongs()));
	}

	public static class NavigationHeaderTask implements Runnable {
		public final ArrayList<Song> songs = new ArrayList();

		public NavigationHeaderTask(ArrayList<Song> songs) {
			this.songs.addAll(songs);
		}

		/**
		 * Counts distinct artist values and distinct artistName values separately. Null songs are
		 * skipped, and a null artist or name still counts as one distinct value.
		 */
		public void run() {
			HashSet artists = new HashSet();
			HashSet artistNames = new HashSet();
			List songList = Collections.unmodifiableList(this.songs);

			try {
				Iterator iterator = songList.iterator();

				while(iterator.hasNext()) {
					Song song = (Song)iterator.next();
					if (song != null) {
						artists.add(song.artist);
						artistNames.add(song.artistName);
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			// The three counts are posted as strings: total songs, distinct artist values and
			// distinct artist names. For example, 10 songs by two artists who share one name gives
			// {10, 2, 1}.
			String[] counts = new String[]{String.valueOf(songList.size()), String.valueOf(artists.size()), String.valueOf(artistNames.size())};
			artists.clear();
			artistNames.clear();
			EventBus.getDefault().post(new UiEvent("EventsToUI.UPDATE_NAVIGATION_HEADER", counts));
		}
	}
}
