/*
 * Loads, scales and caches album artwork for songs, along with button icons and placeholders, and
 * derives per-song edge colors from the art. Full art is looked up in this order: the disk cache
 * under largeCacheKey, then the picture embedded in the audio file, then the media store album
 * art, and finally the bundled placeholder asset. Thumbnails go through the AlbumArtCache disk
 * cache under thumbCacheKey and MyApp's in-memory LruCache under memoryCacheKey. pendingIds
 * records songs that gave no art, so rows show the placeholder until saveThumbnail clears them.
 * Results reach views and the player as EventBus events carrying the filled request or holder, and
 * screen and size values are static fields computed on first use.
 */
package app.artwork;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.model.AudioListCP;

import app.audio.library.ArtworkHolder;
import app.audio.library.AudioQueryHandler;
import app.audio.library.Song;
import app.audio.library.ThumbnailRequest;
import app.event.CallbackEvent;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.library.ThumbnailTask;
import app.playback.PlaybackQueue;
import app.player.util.PlaybackUtils;
import app.common.PrefsWriter;
import org.greenrobot.eventbus.EventBus;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every member is static, so the caches, pending set and lazily computed sizes below are shared
 * across the whole process.
 */
public class ArtworkLoader {
    /**
     * Drawable IDs for player buttons, mostly arranged as adjacent light/dark pairs of the same
     * icon.
     */
    public static final int[] buttonIconIds = {R.drawable.ic_play_mini_button_pause_light, R.drawable.ic_play_mini_button_pause_dark, R.drawable.ic_play_mini_button_play_light, R.drawable.ic_play_mini_button_play_dark, R.drawable.ic_play_mini_button_prev_light, R.drawable.ic_play_mini_button_prev_dark, R.drawable.ic_play_mini_button_next_light, R.drawable.ic_play_mini_button_next_dark, R.drawable.ic_play_button_prev_light, R.drawable.ic_play_button_prev_dark, R.drawable.ic_play_button_pause_light, R.drawable.ic_play_button_pause_dark, R.drawable.ic_play_button_play_light, R.drawable.ic_play_button_play_dark, R.drawable.ic_play_button_next_light, R.drawable.ic_play_button_next_dark, R.drawable.ic_play_button_repeat_all_light, R.drawable.ic_play_button_repeat_all_dark, R.drawable.ic_play_favorite_filled_light, R.drawable.ic_play_favorite_filled_dark, R.drawable.ic_play_favorite_outlined_light, R.drawable.ic_play_favorite_outlined_dark, R.drawable.ic_favorite, R.drawable.ic_favorite_border, R.drawable.ic_play_closed_caption_light, R.drawable.ic_play_closed_caption_dark, R.drawable.ic_play_button_shuffle_on_light, R.drawable.ic_play_button_shuffle_on_dark, R.drawable.ic_play_button_shuffle_off_light, R.drawable.ic_play_button_shuffle_off_dark, R.drawable.ic_folder, R.drawable.ic_option_white};
    /**
     * Disk-cache key for full-size art. It is built from the same dateAdded and albumId fields as
     * thumbCacheKey and differs only by prefix, so two songs with equal values in both fields
     * share entries.
     */
    public static String largeCacheKey(Song song) {
        return PrefsWriter.builderOf("81L").append(song.dateAdded).append("E").append(song.albumId).toString();
    }

    /**
     * In-memory LruCache key with no prefix. Example: dateAdded 1700 and albumId 5 give "1700A5".
     */
    public static String memoryCacheKey(Song song) {
        return String.valueOf(song.dateAdded) + "A" + song.albumId;
    }

    /**
     * Disk-cache key for the small thumbnail; its distinct prefix keeps it apart from the
     * large-art key for the same song.
     */
    public static String thumbCacheKey(Song song) {
        return PrefsWriter.builderOf("71T").append(song.dateAdded).append("E").append(song.albumId).toString();
    }

    /**
     * Renders the drawable into a new square ARGB_8888 bitmap with side size. A resource that
     * cannot be resolved yields a fully transparent bitmap instead of null.
     */
    @SuppressLint("RestrictedApi")
    public static Bitmap drawableToBitmap(int drawableId, int size) {
        Drawable drawable = AppCompatResources.getDrawable(MyApp.instance, drawableId);
        if (drawable == null) {
            drawable = new ColorDrawable(Color.TRANSPARENT);
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap loadPlaceholder(String key) {
        // The medium placeholder is half the shorter screen side, capped at 400. For example, a
        // 1080x2340 screen gives min(400, 540) = 400. Any other key uses the thumbnail size, and
        // both are then reduced by the thumbnail-quality setting.
        int size = "medium_placeholder".equals(key) ? Math.min(400, Math.min(screenWidth, screenHeight) / 2) : getThumbnailSize();
        int scaledSize = SettingsPrefs.scaleByThumbnailQuality(size);
        // Placeholders are cached in the secondary cache under the key itself, so the asset is
        // decoded again only after that entry is gone.
        Bitmap placeholder = MyApp.getSecondaryCachedBitmap(key);
        if (placeholder == null) {
            try {
                Bitmap decoded;
                try (InputStream inputStream = MyApp.instance.getAssets().open("placeholder.jpg")) {
                    decoded = BitmapFactory.decodeStream(inputStream);
                }
                // The full-size decode is squared down to scaledSize and recycled at once, so only
                // the scaled copy stays in memory.
                placeholder = scaleBitmap(decoded, scaledSize);
                decoded.recycle();
            } catch (IOException e) {
                // If the asset cannot be opened, the placeholder vector resource is rendered at
                // the same size instead.
                placeholder = drawableToBitmap(R.drawable.ic_placeholder, scaledSize);
            }
            MyApp.cacheBitmap(key, placeholder);
        }
        return placeholder;
    }

    /**
     * Re-reads the display size into the static fields; other methods treat a zero in either field
     * as not yet measured.
     */
    public static void updateScreenSize() {
        Point screenSize = ScreenUtils.getScreenSize();
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
    }

    /**
     * Measures the screen lazily on first use, then returns the shorter side in pixels.
     */
    public static int getMinScreenDimension() {
        if (screenHeight == 0 || screenWidth == 0) {
            updateScreenSize();
        }
        return Math.min(screenHeight, screenWidth);
    }

    @SuppressLint("RestrictedApi")
    public static Bitmap loadButtonBitmap(int drawableId) {
        // Button bitmaps are cached per drawable ID under a "button_" prefix, so each icon is
        // rasterized once while its entry is cached.
        String cacheKey = PrefsWriter.builderOf("button_").append(drawableId).toString();
        Bitmap cachedBitmap = MyApp.getSecondaryCachedBitmap(cacheKey);
        if (cachedBitmap != null) {
            return cachedBitmap;
        }
        Drawable drawable = AppCompatResources.getDrawable(MyApp.instance, drawableId);
        // Tracks whether the resource resolved, because only real drawables are stored in the
        // cache below.
        boolean missing = true;
        if (drawable == null) {
            drawable = new ColorDrawable(Color.TRANSPARENT);
        } else {
            missing = false;
        }
        // The bitmap takes the drawable's intrinsic size and uses ARGB_4444, which holds half the
        // bytes per pixel of ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        // the transparent stand-in for a missing drawable is not cached
        if (!missing) {
            MyApp.cacheBitmap(cacheKey, bitmap);
        }
        return bitmap;
    }

    /**
     * Builds the small list thumbnail. With permission, it reads the disk thumbnail cache first;
     * otherwise it decodes media store art and squares it to the thumbnail size. When
     * ThumbnailTask.tryAcquire(false) returns false, a UI event asks for disk caching of
     * thumbnails to start.
     */
    public static Bitmap loadThumbnailArt(Song song) {
        String thumbKey = thumbCacheKey(song);
        Bitmap bitmap = (MainActivity.permissionGranted && AlbumArtCache.getInstance().containsKey(thumbKey)) ? AlbumArtCache.getInstance().getBitmap(thumbKey) : null;
        if (bitmap == null) {
            Bitmap storeArt = loadAlbumArtFromMediaStore(song, getThumbnailSize());
            if (storeArt != null) {
                bitmap = scaleBitmap(storeArt, getThumbnailSize());
                storeArt.recycle();
                if (!ThumbnailTask.tryAcquire(false)) {
                    UiEvent.post("EventsToUI.START_DISK_CACHE_THUMBNAIL");
                }
            }
        }
        if (bitmap != null) {
            // Any quality setting other than 2 rescales the thumbnail through
            // scaleByThumbnailQuality and recycles the unscaled one.
            if (SettingsPrefs.getThumbnailQuality() != 2) {
                Bitmap scaled = scaleBitmap(bitmap, SettingsPrefs.scaleByThumbnailQuality(getThumbnailSize()));
                bitmap.recycle();
                bitmap = scaled;
            }
            String memoryKey = memoryCacheKey(song);
            // Locks on MyApp.class, as saveThumbnail does, so this check-then-put does not
            // interleave with its removal. An existing entry is never replaced, so the bitmap
            // returned may differ from the one in the cache.
            synchronized (MyApp.class) {
                if (MyApp.getPrimaryCachedBitmap(memoryKey) == null) {
                    LruCache<String, Bitmap> primaryCache = MyApp.primaryBitmapCache;
                    if (primaryCache != null) {
                        primaryCache.put(memoryKey, bitmap);
                    }
                }
            }
        } else {
            // With no art found, the song key is recorded as pending, so showThumbnail and
            // prefetchThumbnail stop requesting it until saveThumbnail clears it. The small
            // placeholder is returned instead.
            pendingIds.add(song.key);
            bitmap = loadPlaceholder("small_placeholder");
        }
        return bitmap;
    }

    /**
     * Decodes in two passes: the first reads only the bounds, and the second decodes with a
     * power-of-two sample size from calculateSampleSize sized toward size. Any exception, such as
     * when no art exists, is logged and gives null.
     */
    public static Bitmap loadAlbumArtFromMediaStore(Song song, int size) {
        Bitmap bitmap = null;
        Uri artUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), song.dateAdded);
        try (ParcelFileDescriptor pfd = MyApp.instance.getContentResolver().openFileDescriptor(artUri, "r")) {
            if (pfd != null) {
                FileDescriptor fileDescriptor = pfd.getFileDescriptor();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                options.inSampleSize = calculateSampleSize(options, size, size);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns displayable art and stores the song's portrait and landscape edge colors as a side
     * effect. Art comes from embedded art, then the media store (sized toward the shorter screen
     * side), then the placeholder asset downscaled when wider than that side, and last a 200x200
     * black bitmap if the asset cannot be decoded or opened.
     */
    public static Bitmap loadArtAndColors(Song song) {
        int minScreenDimension = getMinScreenDimension();
        Bitmap art = loadEmbeddedArt(song, true);
        boolean isPlaceholder = false;
        if (art == null) {
            art = loadAlbumArtFromMediaStore(song, minScreenDimension);
        }
        if (art == null) {
            try {
                try (InputStream inputStream = MyApp.instance.getAssets().open("placeholder.jpg")) {
                    art = BitmapFactory.decodeStream(inputStream);
                }
                if (art != null) {
                    if (art.getWidth() > minScreenDimension) {
                        Bitmap scaled = scaleBitmap(art, minScreenDimension);
                        art.recycle();
                        art = scaled;
                    }
                } else {
                    art = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                    new Canvas(art).drawColor(Color.BLACK);
                }
            } catch (Exception e) {
                art = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                new Canvas(art).drawColor(Color.BLACK);
                e.printStackTrace();
            }
            isPlaceholder = true;
        }
        if (art != null) {
            // placeholder art gets fixed colors instead of sampled ones
            if (isPlaceholder) {
                song.colorPortrait = -16049111;
                song.colorLandScape = -16049626;
                return art;
            }
            // Colors are sampled from a 30x30 copy, which keeps the row averages cheap. The
            // 90-degree rotated copy makes its bottom row run along a side edge of the art instead
            // of the bottom edge.
            Bitmap small = Bitmap.createScaledBitmap(art, 30, 30, true);
            Matrix matrix = new Matrix();
            matrix.postRotate(90.0f);
            Bitmap rotated = Bitmap.createBitmap(small, 0, 0, small.getWidth(), small.getHeight(), matrix, true);
            int portraitColor = averageEdgeColor(small, true);
            int landscapeColor = averageEdgeColor(rotated, true);
            small.recycle();
            rotated.recycle();
            // The database row keyed by audio_id is updated asynchronously through
            // AudioQueryHandler only when a color changed. If this is the current song, the UI is
            // refreshed to pick up the new colors.
            if (portraitColor != song.colorPortrait || landscapeColor != song.colorLandScape) {
                song.colorPortrait = portraitColor;
                song.colorLandScape = landscapeColor;
                String selection = PrefsWriter.builderOf("audio_id=").append(song.key).toString();
                ContentValues contentValues = new ContentValues();
                contentValues.put("color_port", Integer.valueOf(portraitColor));
                contentValues.put("color_land", Integer.valueOf(landscapeColor));
                new AudioQueryHandler(MyApp.instance.getContentResolver()).startUpdate(0, 0, AudioListCP.AUDIO_LIST_URI, contentValues, selection, null);
                if (song.equals(PlaybackQueue.getCurrentSong())) {
                    UiEvent.post("EventsToUI.UPDATE_UI");
                }
            }
        }
        return art;
    }

    /**
     * Returns the portrait color when portrait is true, otherwise the landscape color. Colors not
     * yet computed trigger a full artwork load and edge sampling.
     */
    public static int getDominantColor(Song song, boolean portrait) {
        // A null song gets the same fixed fallback color that averageEdgeColor returns on failure.
        if (song == null) {
            return -3237682;
        }
        int color = portrait ? song.colorPortrait : song.colorLandScape;
        // -33554432 marks colors that have not been computed yet
        if (color != -33554432) {
            return color;
        }
        // Only the side effect of filling both color fields is used; the decoded art is discarded.
        // This decodes the artwork on the calling thread.
        loadArtAndColors(song);
        return portrait ? song.colorPortrait : song.colorLandScape;
    }

    /**
     * Averages the bottom row when bottomRow is true, otherwise the top row, skipping fully
     * transparent pixels. The result is always opaque. Example: pixels (255,0,0) and (0,0,255)
     * average to (127,0,127).
     */
    public static int averageEdgeColor(Bitmap bitmap, boolean bottomRow) {
        if (bitmap == null) {
            return -3237682;
        }
        int width = bitmap.getWidth();
        // Only one row is read, so the buffer is exactly one row wide.
        int[] pixels = new int[width];
        try {
            if (bottomRow) {
                bitmap.getPixels(pixels, 0, width, 0, bitmap.getHeight() - 1, width, 1);
            } else {
                bitmap.getPixels(pixels, 0, width, 0, 0, width, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -3237682;
        }
        int count = 0;
        int red = 0;
        int green = 0;
        int blue = 0;
        // Channel sums are plain ints; with the 30-pixel rows from loadArtAndColors, each sum
        // stays at or below 30 × 255 = 7650.
        for (int x = 0; x < width; x++) {
            int pixel = pixels[x];
            if (Color.alpha(pixel) > 0) {
                red += Color.red(pixel);
                green += Color.green(pixel);
                blue += Color.blue(pixel);
                count++;
            }
        }
        // A row where every pixel is fully transparent has no samples, so the fallback color is
        // returned instead of dividing by zero.
        if (count == 0) {
            return -3237682;
        }
        // Integer division truncates each channel average, and the three averages are packed into
        // RGB positions.
        return (-16777216) | ((red / count) << 16) | ((green / count) << 8) | (blue / count);
    }

    /**
     * A null view is ignored, so callers can pass optional buttons directly.
     */
    public static void setButtonImage(ImageView imageView, int drawableId) {
        if (imageView != null) {
            imageView.setImageBitmap(loadButtonBitmap(drawableId));
        }
    }

    /**
     * Places the icon above the text at its intrinsic size and clears the other three sides;
     * textView must not be null.
     */
    public static void setTextIcon(TextView textView, int drawableId) {
        textView.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(textView.getContext(), drawableId), null, null);
    }

    /**
     * views must be at least as long as drawableIds; null views are skipped.
     */
    public static void setButtonImages(ImageView[] views, int[] drawableIds) {
        for (int i = 0; i < drawableIds.length; i++) {
            if (views[i] != null) {
                views[i].setImageBitmap(loadButtonBitmap(drawableIds[i]));
            }
        }
    }

    /**
     * The drawable is detached before its bitmap is recycled, so the view is not left drawing a
     * recycled bitmap. Non-bitmap drawables are only detached.
     */
    public static void clearImage(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            imageView.setImageDrawable(null);
            if (bitmap != null) {
                bitmap.recycle();
            }
        } else {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Same detach-then-recycle order as clearImage, applied to the view background.
     */
    public static void clearBackground(View view) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
            view.setBackground(null);
            if (bitmap != null) {
                bitmap.recycle();
            }
        } else {
            view.setBackground(null);
        }
    }

    /**
     * Song keys with no art found yet. The set is backed by ConcurrentHashMap, so adds, removes
     * and contains checks need no extra lock.
     */
    public static final Set<Long> pendingIds = Collections.newSetFromMap(new ConcurrentHashMap());
    /**
     * Lock-screen art side in pixels: 180dp on API level 29 and 120dp on all other levels.
     */
    public static final int lockScreenSize = ScreenUtils.dpToPx(Build.VERSION.SDK_INT == 29 ? 180.0f : 120.0f);
    /**
     * -1 means not computed; getThumbnailSize fills it on first call.
     */
    public static int thumbnailSize = -1;
    /**
     * Zero in either dimension means the screen has not been measured; updateScreenSize fills
     * both.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Zero means not computed; getMaxEmbeddedBytes fills it on first call.
     */
    public static int maxEmbeddedBytes = 0;

    /**
     * Prepares lock-screen artwork for the holder and posts it to the player. The main art is
     * squared down when taller than the longer screen side. lockScreenArt is that art scaled to
     * lockScreenSize, or the medium placeholder when art is null.
     */
    public static void loadArtAndColors(ArtworkHolder artworkHolder) {
        Song song = artworkHolder.song;
        if (song == null) {
            return;
        }
        Bitmap art = loadArtAndColors(song);
        if (screenHeight == 0 || screenWidth == 0) {
            updateScreenSize();
        }
        int maxSide = Math.max(screenHeight, screenWidth);
        if (art != null && art.getHeight() > maxSide) {
            Bitmap scaled = scaleBitmap(art, maxSide);
            art.recycle();
            art = scaled;
        }
        Bitmap lockScreenArt = art == null ? loadPlaceholder("medium_placeholder") : scaleBitmap(art, lockScreenSize);
        // Song colors were just filled by loadArtAndColors, so this normally returns the stored
        // landscape color without another load.
        int dominantColor = getDominantColor(artworkHolder.song, false);
        // Below API 26 only, a 60x120dp gradient runs from the dominant color to the same color
        // fully transparent. It is stored in holder.bitmap, and holder.loaded is set to whether
        // that color is dark.
        if (Build.VERSION.SDK_INT < 26) {
            boolean dark = isDarkColor(dominantColor);
            int transparentColor = ColorUtils.setAlphaComponent(dominantColor, 0);
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{dominantColor, transparentColor});
            Bitmap gradientBitmap = Bitmap.createBitmap(ScreenUtils.dpToPx(60.0f), ScreenUtils.dpToPx(120.0f), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(gradientBitmap);
            gradient.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            gradient.draw(canvas);
            artworkHolder.bitmap = gradientBitmap;
            artworkHolder.loaded = dark;
        }
        artworkHolder.portraitBitmap = art;
        artworkHolder.landscapeBitmap = lockScreenArt;
        artworkHolder.colorIndex = dominantColor;
        EventBus.getDefault().post(new PlaybackEvent("EventsToPlayer.SET_IMAGE_LOCK_SCREEN", artworkHolder));
    }

    public static void showThumbnail(Song song, ImageView imageView) {
        // Tagged on every path, so a late SET_IMAGE for the row's previous song is not applied.
        imageView.setTag(String.valueOf(song.key));
        // Pending songs get the placeholder immediately and no load is queued for them.
        if (pendingIds.contains(song.key)) {
            imageView.setImageBitmap(loadPlaceholder("small_placeholder"));
            return;
        }
        Bitmap primaryCachedBitmap = MyApp.getPrimaryCachedBitmap(memoryCacheKey(song));
        if (primaryCachedBitmap != null) {
            imageView.setImageBitmap(primaryCachedBitmap);
        } else {
            // On a memory-cache miss, a background thumbnail load is queued; its result comes back
            // later as a SET_IMAGE event carrying the request.
            PlaybackUtils.postTaskEvent("TaskRouter.LOAD_IMAGE_THUMBNAIL", new ThumbnailRequest(song, imageView, getThumbnailSize()));
        }
    }

    /**
     * Weighted brightness with weights 299, 587 and 114 out of 1000, dark below 160. Example: pure
     * red gives 255 × 299 / 1000 = 76.2, which is dark; white gives 255, which is not dark.
     */
    public static boolean isDarkColor(int color) {
        return !((((Color.red(color) * 299) + (Color.green(color) * 587)) + (Color.blue(color) * 114)) / 1000.0f >= 160.0d);
    }

    public static void prefetchThumbnail(Song song) {
        // Nothing is done for pending songs or songs already in memory; otherwise the thumbnail is
        // loaded synchronously and cached in memory.
        if (pendingIds.contains(song.key) || MyApp.getPrimaryCachedBitmap(memoryCacheKey(song)) != null) {
            return;
        }
        loadThumbnailArt(song);
    }

    /**
     * overwrite replaces an existing entry. The caller keeps ownership of the passed bitmap;
     * only the scaled copy is recycled after storing.
     */
    public static void saveThumbnail(Bitmap bitmap, Song song, boolean overwrite) {
        String thumbKey = thumbCacheKey(song);
        if (overwrite || !AlbumArtCache.getInstance().containsKey(thumbKey)) {
            // The thumbnail is squared to the thumbnail size before storing.
            Bitmap scaled = scaleBitmap(bitmap, getThumbnailSize());
            AlbumArtCache.getInstance().put(thumbKey, scaled);
            scaled.recycle();
            // Clearing the pending mark lets showThumbnail queue a real load again.
            pendingIds.remove(song.key);
            String memoryKey = memoryCacheKey(song);
            // The in-memory entry is dropped so the next load reads the new disk thumbnail instead
            // of a stale bitmap.
            synchronized (MyApp.class) {
                LruCache<String, Bitmap> primaryCache = MyApp.primaryBitmapCache;
                if (primaryCache != null && memoryKey != null) {
                    primaryCache.remove(memoryKey);
                }
            }
        }
    }

    /**
     * Writes a disk thumbnail for a song that lacks one, but only when permission is granted.
     */
    public static void cacheArtToDisk(Song song) {
        String thumbKey = thumbCacheKey(song);
        if (MainActivity.permissionGranted && !AlbumArtCache.getInstance().containsKey(thumbKey)) {
            Bitmap art = loadEmbeddedArt(song, true);
            // loadEmbeddedArt with cacheLarge may already have saved the thumbnail for large
            // pictures, so the check is repeated to skip a second save.
            if (AlbumArtCache.getInstance().containsKey(thumbKey)) {
                return;
            }
            if (art == null) {
                art = loadAlbumArtFromMediaStore(song, getThumbnailSize());
            }
            if (art != null) {
                saveThumbnail(art, song, true);
            }
        }
    }

    /**
     * Uses the full art path, which also computes the song colors. The target side comes from
     * scaleByImageQuality on the request's position value, and art wider than that is squared down
     * before being posted.
     */
    public static void deliverThumbnail(ThumbnailRequest thumbnailRequest) {
        Bitmap art = loadArtAndColors(thumbnailRequest.song);
        int targetSize = SettingsPrefs.scaleByImageQuality(thumbnailRequest.position);
        if (art != null && art.getWidth() > targetSize) {
            Bitmap scaled = scaleBitmap(art, targetSize);
            art.recycle();
            art = scaled;
        }
        thumbnailRequest.bitmap = art;
        EventBus.getDefault().post(new CallbackEvent("EventsToShortTask.SET_IMAGE", thumbnailRequest));
    }

    public static void deliverAlbumArt(ThumbnailRequest thumbnailRequest) {
        // Uses the thumbnail path, so a song with no art gets the placeholder and is marked
        // pending.
        thumbnailRequest.bitmap = loadThumbnailArt(thumbnailRequest.song);
        EventBus.getDefault().post(new CallbackEvent("EventsToShortTask.SET_IMAGE", thumbnailRequest));
    }

    /**
     * 56dp capped at 112 pixels; for example, density 3 gives 168, capped to 112, while density
     * 1.5 gives 84. A non-positive result falls back to 112. The method is synchronized so the
     * lazy setup runs once.
     */
    public static synchronized int getThumbnailSize() {
        if (thumbnailSize == -1) {
            thumbnailSize = Math.min(ScreenUtils.dpToPx(56.0f), 112);
            if (thumbnailSize <= 0) {
                thumbnailSize = 112;
            }
        }
        return thumbnailSize;
    }

    /**
     * Byte limit above which embedded pictures are kept in the disk cache: 768000 when the shorter
     * screen side exceeds 1000 pixels, otherwise 512000.
     */
    public static synchronized int getMaxEmbeddedBytes() {
        if (maxEmbeddedBytes == 0) {
            if (getMinScreenDimension() > 1000) {
                maxEmbeddedBytes = 768000;
            } else {
                maxEmbeddedBytes = 512000;
            }
        }
        return maxEmbeddedBytes;
    }

    /**
     * Returns the large disk-cached copy when permission allows and it exists. Otherwise it reads
     * the audio file's embedded picture and decodes it sampled toward the shorter screen side,
     * capped at 1200. When cacheLarge is set, large pictures are also stored on disk along with a
     * thumbnail.
     */
    public static Bitmap loadEmbeddedArt(Song song, boolean cacheLarge) {
        try {
            Bitmap bitmap;
            int sampleSize;
            String largeKey = largeCacheKey(song);
            if (MainActivity.permissionGranted && AlbumArtCache.getInstance().containsKey(largeKey)) {
                bitmap = AlbumArtCache.getInstance().getBitmap(largeKey);
                if (bitmap != null) {
                    return bitmap;
                }
            } else {
                bitmap = null;
            }
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // The audio file is opened by song.key used as the media store audio ID.
            try (ParcelFileDescriptor pfd = MyApp.instance.getContentResolver().openFileDescriptor(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.key), "r")) {
                if (pfd != null) {
                    mediaMetadataRetriever.setDataSource(pfd.getFileDescriptor());
                    byte[] embeddedPicture = mediaMetadataRetriever.getEmbeddedPicture();
                    if (embeddedPicture != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length, options);
                        int height = options.outHeight;
                        int width = options.outWidth;
                        // A target of 1200 caps decode size on large screens even when the shorter
                        // side is wider.
                        int targetSize = Math.min(getMinScreenDimension(), 1200);
                        if (height <= targetSize && width <= targetSize) {
                            sampleSize = 1;
                        } else {
                            int halfHeight = height / 2;
                            int halfWidth = width / 2;
                            int factor = 1;
                            // Halving stops once either halved side would drop below targetSize,
                            // so both decoded sides stay at least targetSize. Example: a 3000x2000
                            // picture with targetSize 800 gives 1500/2000 ≥ 800, then 750 < 800, so
                            // sample size 2 and a 1500x1000 decode.
                            while (halfHeight / factor >= targetSize && halfWidth / factor >= targetSize) {
                                factor *= 2;
                            }
                            sampleSize = factor;
                        }
                        options.inSampleSize = sampleSize;
                        options.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length, options);
                        // large embedded pictures are kept in the disk cache
                        if (bitmap != null && cacheLarge && (embeddedPicture.length > getMaxEmbeddedBytes() || height > 1350) && MainActivity.permissionGranted) {
                            // Art is reduced to targetSize before it goes to the disk cache, and a
                            // thumbnail is derived from it too.
                            if (bitmap.getWidth() > targetSize) {
                                Bitmap scaled = scaleBitmap(bitmap, targetSize);
                                bitmap.recycle();
                                bitmap = scaled;
                            }
                            AlbumArtCache.getInstance().put(largeKey, bitmap);
                            saveThumbnail(bitmap, song, true);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The retriever is released on every path, including after a failed decode.
                mediaMetadataRetriever.release();
            }
            return bitmap;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Expects bounds from an inJustDecodeBounds pass. It returns 1 when the image already fits
     * within reqWidth by reqHeight, and otherwise the power-of-two sample size found below.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        if (height <= reqHeight && width <= reqWidth) {
            return 1;
        }
        int halfHeight = height / 2;
        int halfWidth = width / 2;
        int sampleSize = 1;
        // Same power-of-two search as in loadEmbeddedArt, with reqWidth as target width and
        // reqHeight as target height. Example: 4000x3000 toward 500x500 halves to 2000x1500, and
        // the loop runs to 4, since 1500/4 = 375 < 500, giving a 1000x750 decode.
        while (halfHeight / sampleSize >= reqHeight && halfWidth / sampleSize >= reqWidth) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Synchronized on the class, so concurrent callers load thumbnails one at a time. A
     * memory-cache hit returns without loading.
     */
    public static synchronized Bitmap getThumbnailOrLoad(Song song) {
        String memoryKey = memoryCacheKey(song);
        Bitmap primaryCachedBitmap = MyApp.getPrimaryCachedBitmap(memoryKey);
        if (primaryCachedBitmap != null) {
            return primaryCachedBitmap;
        }
        return loadThumbnailArt(song);
    }

    /**
     * Always returns a new size-by-size bitmap. Each axis is scaled on its own, so 600x400 scaled to
     * 200 uses factors 0.333 and 0.5. The source is not recycled here.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        Bitmap scaled = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        float scaleX = (float) size / bitmap.getWidth();
        float scaleY = (float) size / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, 0.0f, 0.0f);
        Canvas canvas = new Canvas(scaled);
        canvas.setMatrix(matrix);
        // Bitmap filtering smooths the result when the image is scaled down.
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }

    /**
     * Two-color linear gradient running from the top-left corner to the bottom-right corner.
     */
    public static GradientDrawable createGradient(int startColor, int endColor) {
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{startColor, endColor});
    }

    /**
     * Same rounded rectangle with a stroke width of zero, so no border is drawn.
     */
    public static GradientDrawable createRoundedDrawable(int color, int radiusDp) {
        return createRoundedDrawableWithStroke(color, radiusDp, 0.0f, 0);
    }

    public static GradientDrawable createRoundedDrawableWithStroke(int color, int radiusDp, float strokeWidthDp, int strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Shape 0 is a rectangle; radiusDp is the corner radius in dp, and a stroke is added only
        // for a positive width.
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(ScreenUtils.dpToPx(radiusDp));
        if (strokeWidthDp > 0.0f) {
            gradientDrawable.setStroke(ScreenUtils.dpToPx(strokeWidthDp), strokeColor);
        }
        return gradientDrawable;
    }

    /**
     * Decodes at the resource's density for MyApp's resources; BitmapFactory returns null when the
     * data cannot be decoded.
     */
    public static Bitmap loadResourceBitmap(int resId) {
        return BitmapFactory.decodeResource(MyApp.instance.getResources(), resId);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so a checked exception passes through unwrapped. The
        // RuntimeException return type lets callers write it after throw.
        throw (T) thrown;
    }
}
