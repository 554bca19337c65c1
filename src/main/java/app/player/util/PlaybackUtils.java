package app.player.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PointF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.event.AppEvent;
import app.event.CallbackEvent;
import app.event.ComplexEvent;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.library.list.SongAdapter;
import app.ui.dialog.MenuDialog;
import app.favorite.FavoriteAdapter;
import app.favorite.FolderFragment;
import app.audio.library.AudioQueryHandler;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.audio.library.ThumbnailRequest;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;
import app.library.LongTaskThread;
import app.library.PlaylistRefresher;
import app.library.ShortTaskThread;
import app.artwork.AlphaResetListener;
import app.artwork.AppUtils;
import app.artwork.CaseInsensitiveNameComparator;
import app.artwork.MenuActionListener;
import app.artwork.NameComparator;
import app.artwork.NoOpListener;
import app.artwork.OrderComparator;
import app.artwork.SongMenuListener;
import app.artwork.SongOrderComparator;
import app.artwork.TitleComparator;
import app.artwork.TitleComparator2;
import app.artwork.TitleComparator3;
import app.artwork.ViewAlphaListener;
import app.artwork.WeakMenuActionListener;

import app.common.PrefsWriter;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.fragments.subs.ArtistFragment;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Miscellaneous helper methods for tracks, task routing, dialogs, scrollbars and views.
 **/
public final class PlaybackUtils {

    /**
     * Deletes the file whose path is held in song.album. Only when that succeeds does it drop the
     * song from the in-memory lists, move playback off it and remove its MediaStore row. An
     * IOException from resolving the canonical path is printed and leaves every list unchanged.
     */
    public static void deleteTrack(Song song) {
        try {
            boolean isDeleted;
            final File f = new File(song.album);

            isDeleted = f.delete();

            // If the file survives, its canonical path is tried. isDeleted holds the result of the
            // last File.delete call, and the deleteFile fallback does not change it.
            if (f.exists()) {
                isDeleted = f.getCanonicalFile().delete();
                if (f.exists() && MyApp.instance.getFilesDir().getCanonicalFile()
                        .equals(f.getCanonicalFile().getParentFile())) {
                    MyApp.instance.deleteFile(f.getName());
                }
            }

            if (isDeleted) {
                final ArrayList<Song> allSongs = AudioRepository.songs;
                allSongs.remove(song);
                if (FavoriteAdapter.queue != null) FavoriteAdapter.queue.remove(song);

                // Deleting the only queued song while it is current stops playback and clears the
                // current song. The source is then reset to the full list, which no longer holds
                // the song.
                if (song.equals(PlaybackQueue.getCurrentSong())
	                    && PlaybackQueue.queueSize() == 1) {

	                EventBus.getDefault().post(new PlaybackEvent("EventsToPlayer.STOP"));
                    PlaybackQueue.setCurrentSong(null);
                    PlaybackQueue.setSource(allSongs, SongAdapter.allListTitle,
		                    PlaybackQueue.allListTitle, true);

                } else if (song.equals(PlaybackQueue.getCurrentSong())) {

                    if (PlaybackController.isPlaying()) {
	                    PlaybackEvent.post("EventsToPlayer.SKIP");
                    } else {
		                PlaybackQueue.nextSong(true);
	                    PlaybackEvent.post("EventsToPlayer.CREATE_NOTIFICATION");
                    }
                }
                UiEvent.showToast(song.title + MyApp.getResourceString(R.string.toast_file_deleted));
                AppEvent.post("EventsToAdapter.NOTIFY_DATA_CHANGE");

                // The MediaStore row is matched by its _data column against the same path as the
                // file.
                final AudioQueryHandler handler = new AudioQueryHandler(MyApp.instance.getContentResolver());
                handler.changeListener = NoOpListener.instance;
	            handler.startDelete(0, 0, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
		            "_data = ?", new String[] {song.album});
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Until the long-task looper is ready, the runnable runs on a fresh thread instead of being
     * posted, so it still runs before the looper can receive events.
     */
    public static void executeLongRunnable(final Runnable runnable) {
        if (LongTaskThread.looperReady) {
            EventBus.getDefault().post(new ComplexEvent("EventsToLongTask.EXECUTE_LONG_RUNNABLE", runnable));
        } else new Thread(runnable).start();
    }

    /**
     * When the long-task thread is busy, the pending short-task counter is raised before posting,
     * so the count already includes this task when the event is delivered. Otherwise the long-task
     * thread is started and the runnable goes as a ComplexEvent.
     */
    public static void executeShortRunnable(final Runnable runnable) {
        if (LongTaskThread.isBusy()) {
	        ShortTaskThread.pendingShortTasks.getAndIncrement();
            EventBus.getDefault().post(new CallbackEvent("TaskRouter.EXECUTE_SHORT_RUNNABLE", runnable));
        } else {
            LongTaskThread.startTask(true);
            EventBus.getDefault().post(new ComplexEvent("TaskRouter.EXECUTE_SHORT_RUNNABLE", runnable));
        }
    }

    /**
     * Actions 0 and 1 follow the same two routes as executeShortRunnable, and 2 runs the
     * PlaylistRefresher instance on a new thread. Any other value does nothing.
     */
    public static void loadLockScreenImage(final int action) {
        switch (action) {
            case 0:
	            ShortTaskThread.pendingShortTasks.getAndIncrement();
                EventBus.getDefault().post(new CallbackEvent("TaskRouter.LOAD_IMAGE_LOCK_SCREEN"));
                break;
            case 1:
                LongTaskThread.startTask(true);
                EventBus.getDefault().post(new ComplexEvent("TaskRouter.LOAD_IMAGE_LOCK_SCREEN"));
                break;
            case 2:
	            PlaylistRefresher refresher = PlaylistRefresher.INSTANCE;
                new Thread(refresher).start();
                break;
        }
    }

    /**
     * Returns the field from the first match, or "" when nothing matches or the list is empty.
     * With isAlbum, albumId is compared and artistName returned; otherwise id is compared with
     * dateAdded and artist returned.
     */
    public static String findTrackName(long id, boolean isAlbum) {
        String trackName = "";
        for (final Song song : AudioRepository.songs) {
            if (isAlbum) {
                if (song.albumId == id) {
                    trackName = song.artistName;
                    break;
                }
            } else if (song.dateAdded == id) {
                trackName = song.artist;
                break;
            }
        }

        return trackName;
    }

    /**
     * Collections.sort is stable, so the last sort is the primary key and earlier ones only break
     * ties. In case 100, tracks end up ordered by CaseInsensitiveNameComparator, then
     * OrderComparator, then TitleComparator. An unknown sortId returns an empty list.
     */
    public static ArrayList<Song> getSortedRelatedTracks(Song musicTrack, int sortId) {
        final ArrayList<Song> tracks = new ArrayList<>();

        switch (sortId) {

            case 100:
                for (final Song s : AudioRepository.songs) {

                    if (s.artist.equals(musicTrack.artist)) {
                        tracks.add(s);
                    }
                }

	            Collections.sort(tracks, TitleComparator.INSTANCE);
	            Collections.sort(tracks, OrderComparator.instance);
	            Collections.sort(tracks, CaseInsensitiveNameComparator.INSTANCE);

                break;
            case 101:
                for (final Song s : AudioRepository.songs) {
                    if (s.artistName.equals(musicTrack.artistName)) {
                        tracks.add(s);
                    }
                }

	            Collections.sort(tracks, TitleComparator2.instance);
	            Collections.sort(tracks, SongOrderComparator.instance);
	            Collections.sort(tracks, TitleComparator3.instance);

                break;
            case 102:
                // Matches songs whose parent directory, as given by AppUtils.getParentDir, equals
                // this track's.
                final String filePath = AppUtils.getParentDir(musicTrack);

                for (final Song s : AudioRepository.songs) {
                    if (filePath.equals(AppUtils.getParentDir(s))) {
                        tracks.add(s);
                    }
                }
	            Collections.sort(tracks, NameComparator.instance);
                break;

            default:
                break;
        }

        return tracks;
    }

    /**
     * Returns the tracks matching the given values, ignoring case. The first applicable
     * combination of non-null values decides which fields are compared.
     *
     * @param title      The title to match, or null.
     * @param artist     The artist to match, or null.
     * @param artistName The artist name to match, or null.
     * @return songList ArrayList containing all the matching songs.
     */
    public static ArrayList<Song> searchTracks(String title, String artist, String artistName) {
        final ArrayList<Song> songList = new ArrayList<>();

        // The branch taken depends only on which arguments are non-null, so every song is tested
        // the same way. For example, title and artistName given with artist null uses the third
        // branch. All three null matches nothing and returns an empty list.
        for (Song song : AudioRepository.songs) {

	        if (title != null && artist != null && artistName != null) {
		        if (song.title.toLowerCase().equals(title.toLowerCase())
			        && song.artistName.toLowerCase().equals(artistName.toLowerCase())
			        && song.artist.toLowerCase().equals(artist.toLowerCase())) {
			        songList.add(song);
		        }

	        } else if (title != null && artist != null) {
		        if (song.title.toLowerCase().equals(title.toLowerCase())
			        && song.artist.toLowerCase().equals(artist.toLowerCase())) {
			        songList.add(song);
		        }

	        } else if (title != null && artistName != null) {
		        if (song.title.toLowerCase().equals(title.toLowerCase())
			        && song.artistName.toLowerCase().equals(artistName.toLowerCase())) {
			        songList.add(song);
		        }

            } else if (title == null && artist != null && artistName != null) {
		        if (song.artistName.toLowerCase().equals(artistName.toLowerCase())
			        && song.artist.toLowerCase().equals(artist.toLowerCase())) {
			        songList.add(song);
		        }

	        } else if (title != null) {
		        if (song.title.toLowerCase().equals(title.toLowerCase())) {
			        songList.add(song);
		        }

	        } else if (artist != null) {
		        if (song.artist.toLowerCase().equals(artist.toLowerCase())) {
			        songList.add(song);
		        }

	        } else if (artistName != null && song.artistName.toLowerCase().equals(artistName.toLowerCase())) {
		        songList.add(song);
	        }
        }

        return songList;
    }

    /**
     * Posts an event carrying the request, choosing the event type by whether the task thread is busy.
     */
    public static void postTaskEvent(final String event, final ThumbnailRequest request) {
        // Same routing as executeShortRunnable, with the request as the event payload.
        if (LongTaskThread.isBusy()) {
	        ShortTaskThread.pendingShortTasks.getAndIncrement();
            EventBus.getDefault().post(new CallbackEvent(event, request));
        } else {
            LongTaskThread.startTask(true);
            EventBus.getDefault().post(new ComplexEvent(event, request));
        }
    }

	/**
	 * Both fields are cached by isTraceEnabled after the first successful reflective lookup.
	 */
	public static long traceTagApp;
	public static Method isTagEnabledMethod;

	/**
	 * Returns whether tracing is enabled, falling back to calling isTagEnabled via reflection.
	 */
	public static @SuppressLint("NewApi") boolean isTraceEnabled() {
		try {
			// Trace.isEnabled exists only from API 29. On older platforms it throws
			// NoSuchMethodError or NoClassDefFoundError, and the reflective path is used. Once the
			// reflective method is cached, this call is skipped.
			if (isTagEnabledMethod == null) {
				return android.os.Trace.isEnabled();
			}
		} catch (NoSuchMethodError ignored) {
		} catch (NoClassDefFoundError ignored) {
		}

		boolean traceEnabled = false;

		try {
			if (isTagEnabledMethod == null) {

				traceTagApp = android.os.Trace.class.getField("TRACE_TAG_APP").getLong(null);
				isTagEnabledMethod = android.os.Trace.class.getMethod("isTagEnabled", long.class);
			}
			traceEnabled = (Boolean) isTagEnabledMethod.invoke(null, traceTagApp);

		} catch (Exception e) {
			// Exceptions thrown inside isTagEnabled are rethrown, unwrapped when they are
			// RuntimeExceptions. Lookup or access failures are only logged and yield false. A
			// failed lookup leaves the method null, so the next call tries again.
			if (e instanceof InvocationTargetException) {
				final Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}

				throw new RuntimeException(cause);
			}

			Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
		}

		return traceEnabled;
	}

	/**
	 * Sets the track list as the queue and starts playing its first track.
	 *
	 * @param trackList ArrayList containing the songs to play
	 * @param title     The title of the track list
	 * @param tabTitle  The title of the host tab
	 */
	public static void playTrackList(final ArrayList<Song> trackList, final String title, final String tabTitle) {

		// A null or empty list returns before the queue is touched.
		if (trackList == null || trackList.size() == 0) {
			return;
		}

		PlaybackQueue.setSource(trackList, title, tabTitle, false);

		// Shuffle is switched on if it is off, so playback always starts shuffled. Index 0 is read
		// after the toggle.
		if (!PlaybackQueue.shuffled) {
			PlaybackQueue.toggleShuffle();
		}

		PlaybackQueue.setCurrentSong(PlaybackQueue.getSongAt(0));
		PrefsWriter.postEvent("EventsToPlayer.PLAY", EventBus.getDefault());
	}

	/**
	 * Share songs.
	 *
	 * @param activity The current activity
	 * @param trackList The track list to share
	 * @param shareText The text shown in the chooser title
	 */
	public static void shareTracks(final Activity activity,
								 final ArrayList<Song> trackList, String shareText) {
		if (activity == null) {
			return;
		}

		final Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.setType("audio/*");

		// Each song's key is appended as the id of an external audio MediaStore URI.
		final ArrayList<Uri> mediaStoreUris = new ArrayList<>();
		for (final Song s : trackList) {
			mediaStoreUris.add(
			ContentUris.withAppendedId(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, s.key));
		}
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mediaStoreUris);

		// Text longer than 30 chars becomes its first 29 plus "..", so a 40-char text becomes 31
		// chars. Text of 30 chars or fewer is kept as is.
		shareText = shareText.length() > 30 ? shareText.substring(0, 29) + ".." : shareText;

		activity.startActivity(Intent.createChooser(shareIntent,
				"Sharing\n" + shareText));
	}

    public static void shareTrack(final Activity activity, final Song song) {
        if (activity == null) {
            return;
        }

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");

        shareIntent.putExtra(Intent.EXTRA_STREAM,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.key));

        String shareText = song.title;
        shareText = shareText.length() > 30 ? shareText.substring(0, 29) + ".." : shareText;

        activity.startActivity(Intent.createChooser(shareIntent,
                "Sharing\n" + shareText));
    }

	/**
	 * Removes any fragment with the same tag, then adds the dialog fragment, so that
	 * several dialogs do not overlap.
	 * @param transaction   The fragment manager to use
	 * @param tag           The tag to assign to the fragment transaction
	 * @param src           The dialog fragment to show
	 */
	public static void replaceFragment(final FragmentManager transaction,
										final String tag, final DialogFragment src) {
		// Does nothing when transaction is null or AppUtils.isRapidClick() returns true.
		if (transaction != null && !AppUtils.isRapidClick()) {
			final Fragment f = transaction.findFragmentByTag(tag);
			if (f != null) {
				final FragmentTransaction ft = transaction.beginTransaction();
				ft.remove(f);
				ft.commit();
			}
			// show() adds the dialog under the tag in a new transaction and commits it.
			src.show(transaction, tag);
		}
	}

	public static boolean suppressLayoutChecked;
	public static Method suppressLayoutMethod;

	/**
	 * The lookup runs only once, because suppressLayoutChecked is set even when it fails; after a
	 * failure every call does nothing. Invocation errors are logged, not thrown.
	 */
	public static void setLayoutSuppressed(ViewGroup sceneRoot, boolean suppress) {
		if(!suppressLayoutChecked) {
			try {
				suppressLayoutMethod = ViewGroup.class.getDeclaredMethod("suppressLayout", new Class[]{Boolean.TYPE});
				suppressLayoutMethod.setAccessible(true);
			} catch (NoSuchMethodException e) {
				Log.i("ViewUtilsApi18", "Failed to retrieve suppressLayout method", e);
			}

			suppressLayoutChecked = true;
		}

		if(suppressLayoutMethod != null) {
			try {
				suppressLayoutMethod.invoke(sceneRoot, new Object[]{Boolean.valueOf(suppress)});
			} catch (IllegalAccessException e) {
				Log.i("ViewUtilsApi18", "Failed to invoke suppressLayout method", e);
			} catch (InvocationTargetException e) {
				Log.i("ViewUtilsApi18", "Error invoking suppressLayout method", e);
			}
		}

	}

	/**
	 * Returns 0 unless the layout manager and carrier both report non-zero and both views exist.
	 * Otherwise, without poolNeedsAllViews, it is the inclusive distance between the two adapter
	 * positions: 3 and 7 give 5. With poolNeedsAllViews, it is the helper difference capped by
	 * helper.getTotalSpace().
	 */
	public static int countItemsBetween(RecyclerView.State carrier, OrientationHelper helper, View fakeView, View target, RecyclerView.LayoutManager layoutManager, boolean poolNeedsAllViews) {
		return layoutManager.getChildCount() != 0 && carrier.getItemCount() != 0 && fakeView != null && target != null?(!poolNeedsAllViews?Math.abs(layoutManager.getPosition(fakeView) - layoutManager.getPosition(target)) + 1:Math.min(helper.getTotalSpace(), helper.getDecoratedEnd(target) - helper.getDecoratedStart(fakeView))):0;
	}

	/**
	 * start is the smaller adapter position, or with invertInvalidDim the count after the larger
	 * one. For an item count of 20 and positions 3 and 7, that gives 3, or 20 - 7 - 1 = 12
	 * inverted; negatives floor at 0.
	 */
	public static int computeItemOffset(RecyclerView.State carrier, OrientationHelper helper, View fakeView, View target, RecyclerView.LayoutManager layoutManager, boolean poolNeedsAllViews, boolean invertInvalidDim) {
		if(layoutManager.getChildCount() != 0 && carrier.getItemCount() != 0 && fakeView != null && target != null) {
			int minPos = Math.min(layoutManager.getPosition(fakeView), layoutManager.getPosition(target));
			int maxPos = Math.max(layoutManager.getPosition(fakeView), layoutManager.getPosition(target));
			int start = !invertInvalidDim?Math.max(0, minPos):Math.max(0, carrier.getItemCount() - maxPos - 1);

			if(!poolNeedsAllViews) {
				return start;
			} else {
				int itemsBefore = Math.abs(layoutManager.getPosition(fakeView) - layoutManager.getPosition(target)) + 1;
				// Float division keeps the fraction: 200 over 5 items gives 40 per item, so start
				// 3 maps to 120 plus the start-after-padding minus decorated-start offset.
				float laidOutArea = (float)Math.abs(helper.getDecoratedEnd(target) - helper.getDecoratedStart(fakeView));
				float avgSizePerItem = laidOutArea / (float)itemsBefore;
				return Math.round((float)start * avgSizePerItem + (float)(helper.getStartAfterPadding() - helper.getDecoratedStart(fakeView)));
			}
		} else {
			return 0;
		}
	}

	/**
	 * Without poolNeedsAllViews this returns the item count. Otherwise it is the per-item average
	 * times the item count, truncated: 200 over 5 items with 20 gives 800.
	 */
	public static int computeItemExtent(RecyclerView.State carrier, OrientationHelper helper, View fakeView, View target, RecyclerView.LayoutManager layoutManager, boolean poolNeedsAllViews) {
		return layoutManager.getChildCount() != 0 && carrier.getItemCount() != 0 && fakeView != null && target != null?(!poolNeedsAllViews?carrier.getItemCount():(int)((float)(helper.getDecoratedEnd(target) - helper.getDecoratedStart(fakeView)) / (float)(Math.abs(layoutManager.getPosition(fakeView) - layoutManager.getPosition(target)) + 1) * (float)carrier.getItemCount())):0;
	}

	/**
	 * The path supplies the points. No converter is passed because the property already takes
	 * PointF.
	 */
	public static <T> ObjectAnimator animateAlongPath(T target, Property<T, PointF> property, Path path) {
		return ObjectAnimator.ofObject(target, property, null, path);
	}

	/**
	 * A negative long extra, including the -1 default for a missing key, falls back to parsing the
	 * string extra. No long with "42" gives 42; "abc" is logged and gives -1; a stored -5 with no
	 * string gives -5.
	 */
	public static long readLongExtra(final Intent intent, final String keyType,
									final String keyLabel) {

		long trackID = intent.getLongExtra(keyType,-1);
		if (trackID < 0) {
			try {
				String s = intent.getStringExtra(keyLabel);
				if (s != null) {
					trackID = Long.parseLong(s);
				}
			} catch (final NumberFormatException e) {
				Log.e("IntentHandler", PrefsWriter.builderOf("")
						.append(e.getMessage()).toString());
			}
		}

		return trackID;
	}

	/**
	 * Helper method to display a track menu dialog.
	 *
	 * @param view The anchor view
	 * @param parentFragment The host fragment
	 * @param track The selected track
	 * @param isMainList Whether the source of the menu request is the main list
	 * @param fullTrackList The fully bundled track list
	 */
	public static void showTrackMenu(View view, Fragment parentFragment,
	                                 Song track, boolean isMainList, ArrayList<Song> fullTrackList) {
		if (view == null || parentFragment == null || track == null)
			return;

		// ArtistFragment hosts use 14 or 15 and other hosts use 1 or 2. The first of each pair is
		// for the main list.
		final MenuDialog dialog = MenuDialog.newInstance(parentFragment instanceof ArtistFragment
						? isMainList ? 14 : 15
						: isMainList ? 1 : 2 , track, null,
				new SongMenuListener(fullTrackList, track,
						isMainList, parentFragment, view));

		PlaybackUtils.replaceFragment(parentFragment.getParentFragmentManager(), "dialog_menu", dialog);
	}

	/**
	 * Helper method to display a track options dialog.
	 *
	 * @param view The anchor view
	 * @param parentFragment The host fragment
	 * @param track The selected track
	 */
	public static void showTrackOptions(View view, Fragment parentFragment,
										Song track) {
		if (view == null || parentFragment == null || track == null)
			return;

		// FolderFragment hosts use 16 and other hosts use 3.
		final MenuDialog dialog = MenuDialog.newInstance(parentFragment instanceof FolderFragment
						? 16 : 3, track, null,
				new MenuActionListener(track, view, parentFragment));

		PlaybackUtils.replaceFragment(parentFragment.getParentFragmentManager(), "dialog_menu", dialog);
	}

	public static void showTrackOptionsWeak(View view,
	                                        WeakReference<Fragment> hostRef,
	                                        Song track) {
		if (view == null || hostRef.get() == null || track == null)
			return;

		// The listener gets the weak reference rather than the fragment itself.
		final MenuDialog dialog = MenuDialog.newInstance(0, track,
				null, new WeakMenuActionListener(track, hostRef));
		final FragmentManager transaction = hostRef.get().getParentFragmentManager();
		final Fragment host = hostRef.get();
		PlaybackUtils.replaceFragment(transaction, "dialog_menu",
				dialog);
	}

	/**
	 * Animates the given views with a value animator running from 0 to 1.
	 *
	 * @param array
	 *            The view array to operate on.
	 * @param transitionDuration
	 *            The animation duration in milliseconds.
	 */
	public static void animateViewsAlpha(View[] array, int transitionDuration) {
		// A null array does nothing. ValueAnimator rejects a negative duration with
		// IllegalArgumentException.
		if (array == null)
			return;

		final ValueAnimator fader = ValueAnimator.ofFloat(0f, 1f);
		fader.addUpdateListener(new ViewAlphaListener(array));
		fader.addListener(new AlphaResetListener(array));
		fader.setDuration(transitionDuration);
		fader.start();
	}

}
