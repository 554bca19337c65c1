/*
 * Fills the album thumbnail cache and on-disk art for a list of songs, optionally prunes unused
 * disk cache entries, and exposes a static running flag. The flag starts true, is set by the
 * constructor and is cleared at the end of run; tryAcquire reads or claims it. run makes one
 * thumbnail per distinct album name, caches art on disk for every song, posts NOTIFY_DATA_CHANGE,
 * prunes when asked, and finally clears both input lists.
 */
package app.library;

import android.graphics.Bitmap;

import app.artwork.AlbumArtCache;
import app.artwork.ArtworkLoader;
import app.artwork.CacheStore;
import app.audio.library.Song;
import app.event.AppEvent;
import app.library.list.AlbumAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThumbnailTask implements Runnable {

    public static final AtomicBoolean running = new AtomicBoolean(true);

    /**
     * With checkOnly the flag is just reported; otherwise a true result means a run is already
     * marked, and false means this call set the flag. synchronized makes the check-and-set atomic
     * only among callers of this method, since the constructor and run set the flag directly.
     */
    public static synchronized boolean tryAcquire(final boolean checkOnly) {
        if (checkOnly) {
            return running.get();
        } else {
            // marks the task as running when it was idle; returns the previous state
            final boolean isRunning = running.get();
            if (!isRunning) running.set(true);
            return isRunning;
        }
    }

    public final int thumbnailSize;
    public final ArrayList<Song> songs;
    public final ArrayList<String> cacheKeys;
    public final boolean pruneCache;

    public ThumbnailTask(final int thumbnailSize, final ArrayList<Song> songs,
                         final ArrayList<String> cacheKeys,
                         final boolean pruneCache) {
        this.thumbnailSize = thumbnailSize;
        this.songs = songs;
        this.cacheKeys = cacheKeys;
        this.pruneCache = pruneCache;
        // The flag is marked as soon as a task is built, before it is scheduled.
        running.set(true);
    }

    @Override public void run() {
        // The cache is initialised first because containsKey and put below depend on it.
        AlbumArtCache.getInstance().initCache();

        // Generate album thumbnails missing from cache and save on file
        final ArrayList<Song> songList = new ArrayList<>();
        // filter with distinct album name
        final HashSet<String> values = new HashSet<>();
        // Dedupes on song.artist, which MediaScanner fills from the album_name column; the first
        // song of each album stands for it.
        for (final Song song : songs) {
            if (!values.contains(song.artist)) {
                songList.add(song);
                values.add(song.artist);
            }
        }
        // generate album thumbnail and put in cache if missing
        for (final Song song : songList) {
            final String key = AlbumAdapter.cacheKey(song);
            if (AlbumArtCache.getInstance().containsKey(key)) {
                continue;
            }
            // Embedded art is tried first, then the MediaStore album art at thumbnailSize.
            Bitmap bitmap = ArtworkLoader.loadEmbeddedArt(song, true);
            if (bitmap == null) {
                bitmap = ArtworkLoader.loadAlbumArtFromMediaStore(song, thumbnailSize);
            }
            if (bitmap != null) {
                // Only width is checked; the original is recycled after scaling and must not be
                // used again.
                if (bitmap.getWidth() > thumbnailSize) {
                    final Bitmap resized = ArtworkLoader.scaleBitmap(bitmap, thumbnailSize);
                    bitmap.recycle();
                    bitmap = resized;
                }
                AlbumArtCache.getInstance().put(key, bitmap);
                ArtworkLoader.saveThumbnail(bitmap, song, false);
            }
        }

        // Generate art on disk for all songs (not just distinct albums)
        for (final Song song : songs) {
            ArtworkLoader.cacheArtToDisk(song);
        }

        // update adapter to UI
        AppEvent.post("EventsToAdapter.NOTIFY_DATA_CHANGE");

        // remove disk cache entries no longer used by any song
        if (pruneCache) {
            final AlbumArtCache cache = AlbumArtCache.getInstance();
            // Pruning needs both lists and at least one key; a key is removed only if it matches
            // none of the three keys derived from any current song. A failed removal is logged and
            // the next key is tried.
            if (cacheKeys != null && songs != null && cacheKeys.size() != 0) {
                final HashSet<String> usedKeys = new HashSet<>();
                for (final Song song : songs) {
                    usedKeys.add(ArtworkLoader.largeCacheKey(song));
                    usedKeys.add(ArtworkLoader.thumbCacheKey(song));
                    usedKeys.add(AlbumAdapter.cacheKey(song));
                }
                for (final String key : cacheKeys) {
                    if (!usedKeys.contains(key)) {
                        try {
                            final CacheStore diskCache = cache.diskCache;
                            if (diskCache != null) {
                                diskCache.remove(key);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // The caller's lists are emptied here, so they hold nothing after the task; running goes
        // false last.
        songs.clear();
        cacheKeys.clear();
        running.set(false);
    }
}
