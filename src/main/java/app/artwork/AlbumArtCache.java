/*
 * Stores album-art bitmaps on disk through a CacheStore, compressing them with the configured
 * format and quality. getInstance creates one shared cache in the directory given by
 * getDiskCacheDir, with a 200 MiB limit, JPEG and quality 70. put writes through writeBitmap into
 * value slot 0, and getBitmap and containsKey read that slot back by key. initCache may reopen
 * diskCache on a fallback directory. Reads, writes and the singleton are synchronized.
 */
package app.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;
import com.peldero.frannyplayer.MyApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AlbumArtCache {

    public static AlbumArtCache instance;
    public CacheStore diskCache;
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    public int quality = 70;
    public boolean useExternalStorage;

    /**
     * Builds the shared instance lazily on the first call; the static synchronization ensures only
     * one instance is created. The limit 200*1024*1024 is 209,715,200 bytes.
     */
    public static synchronized AlbumArtCache getInstance() {
        if (instance == null) {
            instance = new AlbumArtCache(MyApp.instance, "album_arts", 200*1024*1024, Bitmap.CompressFormat.JPEG, 70);
        }
        return instance;
    }

    public synchronized void initCache() {
        // From Android Q on this returns at once, so the cache opened by the constructor is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        if (useExternalStorage) {
            File file = new File(Environment.getExternalStorageDirectory().getPath()
                    + File.separator + MyApp.instance.getPackageName());
            // diskCache is replaced only when the directory is missing and mkdir fails; an
            // existing or newly created directory leaves the current cache untouched.
            if (!file.isDirectory()) {
                boolean mkDir = file.mkdir();
                if (!mkDir) {
                    // Fall back to a sibling directory with a "0" suffix
                    file = new File(Environment.getExternalStorageDirectory().getPath()
                            + File.separator + MyApp.instance.getPackageName() + "0");
                    try {
                        diskCache = CacheStore.open(
                                file,
                                1,
                                1,
                                200*1024*1024
                        );
                        useExternalStorage = true;
                        // Persists the path of the directory that now backs diskCache.
                        AppStatePrefs.setTempCachePath(file.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // With useExternalStorage false, the same check runs on the app cache subdirectory,
            // and the fallback is the package-named directory on external storage.
            File file = getDiskCacheDir(MyApp.instance, "album_arts");
            if (!file.isDirectory()) {
                boolean mkDir = file.mkdir();
                if (!mkDir) {
                    file = new File(Environment.getExternalStorageDirectory().getPath()
                            + File.separator + MyApp.instance.getPackageName());
                    try {
                        diskCache = CacheStore.open(
                                file,
                                1,
                                1,
                                200*1024*1024
                        );
                        useExternalStorage = true;
                        AppStatePrefs.setTempCachePath(file.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public synchronized Bitmap getBitmap(String key) {
        DiskLruCache.Snapshot snapshot = null;
        Bitmap bitmap = null;

        try {
            // A null snapshot means there is no entry for the key; a null diskCache throws here,
            // and the catch below turns that into a null result.
            snapshot = this.diskCache.get(key);

            if (snapshot == null) {
                if (snapshot != null) {
                    snapshot.close();
                }
                 return null;

            } else {
                try {
                    final InputStream bitmapIs = snapshot.getInputStream(0);
                    if (bitmapIs != null) {
                        // Decodes slot 0 through an 8 KiB buffer; decodeStream gives null if the
                        // bytes are not an image, and the snapshot is closed in finally either
                        // way.
                        bitmap = BitmapFactory.decodeStream(new BufferedInputStream(bitmapIs, 8 * 1024));
                    }
                } finally {
                    if (snapshot != null) {
                        snapshot.close();
                    }
                }
            }

            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public final File getDiskCacheDir(Context context, String uniqueName) {
        final String cachePath;
        // Uses external storage when it is mounted or built in, otherwise the internal cache dir;
        // for example, uniqueName album_arts gives <cache dir>/album_arts.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            File file = context.getExternalCacheDir();
            // If getExternalCacheDir returns null before Q, the path is built by hand as
            // /Android/data/<package>/cache/ under the external storage root.
            if (file == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
                file = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
            }
            cachePath = file.getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    public ArrayList<String> getKeys() {
        ArrayList<String> keysList = new ArrayList<>();

        // Returns an empty list when the cache failed to open.
        if (diskCache != null) {
            keysList.addAll(diskCache.keys());
        }

        return keysList;
    }

    public AlbumArtCache(Context context, String uniqueName, int diskCacheSize, Bitmap.CompressFormat compressFormat, int quality) {
        // Open failures are only logged and leave diskCache null; put and getKeys check for that,
        // while the other reads fall into their catch blocks.
        try {
            final File diskCacheDir = getDiskCacheDir(context, uniqueName);
            diskCache = CacheStore.open(diskCacheDir, 1, 1, diskCacheSize);
            this.compressFormat = compressFormat;
            this.quality = quality;
            useExternalStorage = false;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean containsKey(String key) {
        boolean contained = false;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = this.diskCache.get(key);
            // The snapshot is closed at once, since only its existence matters.
            contained = snapshot != null;

            if (snapshot != null) {
                snapshot.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contained;
    }

    public final void deleteRecursive(File parent) {
        if (parent == null) {
            return;
        }

        // Children are deleted before their parent because File.delete fails on a non-empty
        // directory; listFiles returns null on I/O errors, so that case is skipped.
        if (parent.isDirectory()) {
            File[] files = parent.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursive(child);
                }
            }
        }

        parent.delete();
    }

    public synchronized void put(String key, Bitmap bitmap) {
        if (diskCache == null) {
            return;
        }

        DiskLruCache.Editor editor = null;
        try {
            // A null editor means the entry cannot be edited now, and the bitmap is dropped.
            editor = this.diskCache.edit(key);
            if (editor == null) {
                return;
            }

            // A failed compress aborts the editor so no partial entry stays; on success the cache
            // is flushed before the commit below.
            if (this.writeBitmap(bitmap, editor)) {
                this.diskCache.flush();
            } else {
                editor.abort();
                return;
            }

        } catch (IOException e) {
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException ignored) {
            }
            return;
        }

        try {
            // Commit runs outside the first try, so a commit failure is only logged rather than
            // leading to an abort.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized boolean writeBitmap(Bitmap bitmap, DiskLruCache.Editor editor) {
        if (bitmap == null) {
            return false;
        }

        // try-with-resources closes the buffered stream, so all compressed bytes reach the editor
        // before put commits; any error yields false.
        try (OutputStream os = new BufferedOutputStream(editor.newOutputStream(0), 8 * 1024)) {
            return bitmap.compress(this.compressFormat, this.quality, os);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
