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

public class ArtworkLoader {
    public static final int[] buttonIconIds = {R.drawable.ic_play_mini_button_pause_light, R.drawable.ic_play_mini_button_pause_dark, R.drawable.ic_play_mini_button_play_light, R.drawable.ic_play_mini_button_play_dark, R.drawable.ic_play_mini_button_prev_light, R.drawable.ic_play_mini_button_prev_dark, R.drawable.ic_play_mini_button_next_light, R.drawable.ic_play_mini_button_next_dark, R.drawable.ic_play_button_prev_light, R.drawable.ic_play_button_prev_dark, R.drawable.ic_play_button_pause_light, R.drawable.ic_play_button_pause_dark, R.drawable.ic_play_button_play_light, R.drawable.ic_play_button_play_dark, R.drawable.ic_play_button_next_light, R.drawable.ic_play_button_next_dark, R.drawable.ic_play_button_repeat_all_light, R.drawable.ic_play_button_repeat_all_dark, R.drawable.ic_play_favorite_filled_light, R.drawable.ic_play_favorite_filled_dark, R.drawable.ic_play_favorite_outlined_light, R.drawable.ic_play_favorite_outlined_dark, R.drawable.ic_favorite, R.drawable.ic_favorite_border, R.drawable.ic_play_closed_caption_light, R.drawable.ic_play_closed_caption_dark, R.drawable.ic_play_button_shuffle_on_light, R.drawable.ic_play_button_shuffle_on_dark, R.drawable.ic_play_button_shuffle_off_light, R.drawable.ic_play_button_shuffle_off_dark, R.drawable.ic_folder, R.drawable.ic_option_white};
    /**
     * Large and thumbnail keys use distinct prefixes, so both sizes of the same art can live in
     * one disk cache. Songs sharing dateAdded and albumId share entries.
     */
    public static String largeCacheKey(Song song) {
        return PrefsWriter.builderOf("81L").append(song.dateAdded).append("E").append(song.albumId).toString();
    }

    public static String memoryCacheKey(Song song) {
        return String.valueOf(song.dateAdded) + "A" + song.albumId;
    }

    public static String thumbCacheKey(Song song) {
        return PrefsWriter.builderOf("71T").append(song.dateAdded).append("E").append(song.albumId).toString();
    }

    @SuppressLint("RestrictedApi")
    public static Bitmap drawableToBitmap(int i, int i2) {
        Drawable drawableB = AppCompatResources.getDrawable(MyApp.instance, i);
        if (drawableB == null) {
            drawableB = new ColorDrawable(0);
        }
        Bitmap bitmapCreateBitmap = Bitmap.createBitmap(i2, i2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapCreateBitmap);
        drawableB.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawableB.draw(canvas);
        return bitmapCreateBitmap;
    }

    public static Bitmap loadPlaceholder(String str) {
        // The medium placeholder is half the smaller screen side, capped at 400 px; the small one
        // uses the thumbnail size.
        int iMin = "medium_placeholder".equals(str) ? Math.min(400, Math.min(screenWidth, screenHeight) / 2) : getThumbnailSize();
        int iScaleByThumbnailQuality = SettingsPrefs.scaleByThumbnailQuality(iMin);
        Bitmap secondaryCachedBitmap = MyApp.getSecondaryCachedBitmap(str);
        if (secondaryCachedBitmap == null) {
            try {
                // The decoded asset is recycled after scaling, and a drawn icon replaces it when
                // the asset cannot be opened.
                Bitmap bitmapDecodeStream;
                try (InputStream inputStream = MyApp.instance.getAssets().open("placeholder.jpg")) {
                    bitmapDecodeStream = BitmapFactory.decodeStream(inputStream);
                }
                secondaryCachedBitmap = scaleBitmap(bitmapDecodeStream, iScaleByThumbnailQuality);
                bitmapDecodeStream.recycle();
            } catch (IOException e) {
                secondaryCachedBitmap = drawableToBitmap(R.drawable.ic_placeholder, iScaleByThumbnailQuality);
            }
            MyApp.cacheBitmap(str, secondaryCachedBitmap);
        }
        return secondaryCachedBitmap;
    }

    public static void updateScreenSize() {
        Point screenSize = ScreenUtils.getScreenSize();
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
    }

    public static int getMinScreenDimension() {
        // Zero means the screen has not been measured yet.
        if (screenHeight == 0 || screenWidth == 0) {
            updateScreenSize();
        }
        return Math.min(screenHeight, screenWidth);
    }

    @SuppressLint("RestrictedApi")
    public static Bitmap loadButtonBitmap(int i) {
        String strKeyWithIndex = PrefsWriter.builderOf("button_").append(i).toString();
        Bitmap secondaryCachedBitmap = MyApp.getSecondaryCachedBitmap(strKeyWithIndex);
        if (secondaryCachedBitmap != null) {
            return secondaryCachedBitmap;
        }
        Drawable drawableB = AppCompatResources.getDrawable(MyApp.instance, i);
        boolean z = true;
        if (drawableB == null) {
            drawableB = new ColorDrawable(0);
        } else {
            z = false;
        }
        // ARGB_4444 halves memory per pixel compared with ARGB_8888 for these small icons.
        Bitmap bitmapCreateBitmap = Bitmap.createBitmap(drawableB.getIntrinsicWidth(), drawableB.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmapCreateBitmap);
        drawableB.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawableB.draw(canvas);
        // the transparent stand-in for a missing drawable is not cached
        if (!z) {
            MyApp.cacheBitmap(strKeyWithIndex, bitmapCreateBitmap);
        }
        return bitmapCreateBitmap;
    }

    public static Bitmap loadThumbnailArt(Song song) {
        String strThumbCacheKey = thumbCacheKey(song);
        // The disk cache is consulted only while permission is granted.
        Bitmap bitmap = (MainActivity.permissionGranted && AlbumArtCache.getInstance().containsKey(strThumbCacheKey)) ? AlbumArtCache.getInstance().getBitmap(strThumbCacheKey) : null;
        if (bitmap == null) {
            Bitmap bitmapLoadAlbumArtFromMediaStore = loadAlbumArtFromMediaStore(song, getThumbnailSize());
            if (bitmapLoadAlbumArtFromMediaStore != null) {
                bitmap = scaleBitmap(bitmapLoadAlbumArtFromMediaStore, getThumbnailSize());
                bitmapLoadAlbumArtFromMediaStore.recycle();
                if (!ThumbnailTask.tryAcquire(false)) {
                    UiEvent.post("EventsToUI.START_DISK_CACHE_THUMBNAIL");
                }
            }
        }
        if (bitmap != null) {
            // Quality setting 2 keeps the thumbnail at full size; other settings rescale it.
            if (SettingsPrefs.getThumbnailQuality() != 2) {
                Bitmap bitmapScaleBitmap = scaleBitmap(bitmap, SettingsPrefs.scaleByThumbnailQuality(getThumbnailSize()));
                bitmap.recycle();
                bitmap = bitmapScaleBitmap;
            }
            String strMemoryCacheKey = memoryCacheKey(song);
            MyApp app = MyApp.instance;
            // Check and put happen under the same lock that saveThumbnail uses for removal, so a
            // bitmap already stored by another thread is not replaced.
            synchronized (MyApp.class) {
                if (MyApp.getPrimaryCachedBitmap(strMemoryCacheKey) == null) {
                    LruCache<String, Bitmap> primaryCache = MyApp.primaryBitmapCache;
                    if (primaryCache != null) {
                        primaryCache.put(strMemoryCacheKey, bitmap);
                    }
                }
            }
        } else {
            // Marking the song pending makes showThumbnail and prefetchThumbnail serve the
            // placeholder without retrying until saveThumbnail removes the mark.
            pendingIds.add(song.key);
            bitmap = loadPlaceholder("small_placeholder");
        }
        return bitmap;
    }

    public static Bitmap loadAlbumArtFromMediaStore(Song song, int i) {
        Bitmap bitmap = null;
        ParcelFileDescriptor parcelFileDescriptorOpenFileDescriptor = null;
        try {
            Uri uriWithAppendedId = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), song.dateAdded);
            parcelFileDescriptorOpenFileDescriptor = MyApp.instance.getContentResolver().openFileDescriptor(uriWithAppendedId, "r");
            if (parcelFileDescriptorOpenFileDescriptor != null) {
                FileDescriptor fileDescriptor = parcelFileDescriptorOpenFileDescriptor.getFileDescriptor();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The bounds-only pass fills outWidth and outHeight without allocating pixels, so
                // the sample size can be chosen before the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                options.inSampleSize = calculateSampleSize(options, i, i);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (parcelFileDescriptorOpenFileDescriptor != null) {
                try {
                    parcelFileDescriptorOpenFileDescriptor.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public static Bitmap loadArtAndColors(Song song) {
        int minScreenDimension = getMinScreenDimension();
        Bitmap bitmapLoadEmbeddedArt = loadEmbeddedArt(song, true);
        boolean z = false;
        if (bitmapLoadEmbeddedArt == null) {
            bitmapLoadEmbeddedArt = loadAlbumArtFromMediaStore(song, minScreenDimension);
        }
        if (bitmapLoadEmbeddedArt == null) {
            try {
                try (InputStream inputStream = MyApp.instance.getAssets().open("placeholder.jpg")) {
                    bitmapLoadEmbeddedArt = BitmapFactory.decodeStream(inputStream);
                }
                if (bitmapLoadEmbeddedArt != null) {
                    // The placeholder is only shrunk, never enlarged.
                    if (bitmapLoadEmbeddedArt.getWidth() > minScreenDimension) {
                        Bitmap bitmapScaleBitmap = scaleBitmap(bitmapLoadEmbeddedArt, minScreenDimension);
                        bitmapLoadEmbeddedArt.recycle();
                        bitmapLoadEmbeddedArt = bitmapScaleBitmap;
                    }
                } else {
                    bitmapLoadEmbeddedArt = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                    // Opaque black fallback when the placeholder asset cannot be decoded.
                    new Canvas(bitmapLoadEmbeddedArt).drawColor(-16777216);
                }
            } catch (Exception e2) {
                bitmapLoadEmbeddedArt = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                new Canvas(bitmapLoadEmbeddedArt).drawColor(-16777216);
                e2.printStackTrace();
            }
            z = true;
        }
        if (bitmapLoadEmbeddedArt != null) {
            // placeholder art gets fixed colors instead of sampled ones
            if (z) {
                song.colorPortrait = -16049111;
                song.colorLandScape = -16049626;
                return bitmapLoadEmbeddedArt;
            }
            // A 30x30 copy is enough to average one edge row cheaply.
            Bitmap bitmapCreateScaledBitmap = Bitmap.createScaledBitmap(bitmapLoadEmbeddedArt, 30, 30, true);
            Matrix matrix = new Matrix();
            // Rotating by 90 degrees lets the same bottom-row reader sample a side edge of the art
            // for the landscape color.
            matrix.postRotate(90.0f);
            Bitmap bitmapCreateBitmap = Bitmap.createBitmap(bitmapCreateScaledBitmap, 0, 0, bitmapCreateScaledBitmap.getWidth(), bitmapCreateScaledBitmap.getHeight(), matrix, true);
            int iAverageEdgeColor = averageEdgeColor(bitmapCreateScaledBitmap, true);
            int iAverageEdgeColor2 = averageEdgeColor(bitmapCreateBitmap, true);
            bitmapCreateScaledBitmap.recycle();
            bitmapCreateBitmap.recycle();
            // The provider is written only when a color changed, so repeated loads of unchanged
            // art cause no database updates.
            if (iAverageEdgeColor != song.colorPortrait || iAverageEdgeColor2 != song.colorLandScape) {
                song.colorPortrait = iAverageEdgeColor;
                song.colorLandScape = iAverageEdgeColor2;
                String string = PrefsWriter.builderOf("audio_id=").append(song.key).toString();
                ContentValues contentValues = new ContentValues();
                contentValues.put("color_port", Integer.valueOf(iAverageEdgeColor));
                contentValues.put("color_land", Integer.valueOf(iAverageEdgeColor2));
                new AudioQueryHandler(MyApp.instance.getContentResolver()).startUpdate(0, 0, AudioListCP.AUDIO_LIST_URI, contentValues, string, null);
                // Only the playing song's color change needs a UI refresh.
                if (song.equals(PlaybackQueue.getCurrentSong())) {
                    UiEvent.post("EventsToUI.UPDATE_UI");
                }
            }
        }
        return bitmapLoadEmbeddedArt;
    }

    /**
     * Returns the portrait color when z is true, otherwise the landscape color. Colors not yet
     * computed trigger a full artwork load and edge sampling.
     */
    public static int getDominantColor(Song song, boolean z) {
        if (song == null) {
            return -3237682;
        }
        int i = z ? song.colorPortrait : song.colorLandScape;
        // -33554432 marks colors that have not been computed yet
        if (i != -33554432) {
            return i;
        }
        loadArtAndColors(song);
        return z ? song.colorPortrait : song.colorLandScape;
    }

    /**
     * Averages the bottom row when z is true, otherwise the top row, skipping fully transparent
     * pixels. The result is always opaque. Example: pixels (255,0,0) and (0,0,255) average to
     * (127,0,127).
     */
    public static int averageEdgeColor(Bitmap bitmap, boolean z) {
        if (bitmap == null) {
            return -3237682;
        }
        int width = bitmap.getWidth();
        int[] iArr = new int[width];
        try {
            if (z) {
                bitmap.getPixels(iArr, 0, width, 0, bitmap.getHeight() - 1, width, 1);
            } else {
                bitmap.getPixels(iArr, 0, width, 0, 0, width, 1);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return -3237682;
        }
        int i = 0;
        int iRed = 0;
        int iGreen = 0;
        int iBlue = 0;
        for (int i2 = 0; i2 < width; i2++) {
            int i3 = iArr[i2];
            if (Color.alpha(i3) > 0) {
                iRed += Color.red(i3);
                iGreen += Color.green(i3);
                iBlue += Color.blue(i3);
                i++;
            }
        }
        // No visible pixels, or an empty row, yields the fallback color instead of dividing by
        // zero.
        if (i == 0) {
            return -3237682;
        }
        return (-16777216) | ((iRed / i) << 16) | ((iGreen / i) << 8) | (iBlue / i);
    }

    public static void setButtonImage(ImageView imageView, int i) {
        if (imageView != null) {
            imageView.setImageBitmap(loadButtonBitmap(i));
        }
    }

    public static void setTextIcon(TextView textView, int i) {
        textView.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(textView.getContext(), i), null, null);
    }

    /**
     * imageViewArr must be at least as long as iArr; null views are skipped.
     */
    public static void setButtonImages(ImageView[] imageViewArr, int[] iArr) {
        for (int i = 0; i < iArr.length; i++) {
            if (imageViewArr[i] != null) {
                imageViewArr[i].setImageBitmap(loadButtonBitmap(iArr[i]));
            }
        }
    }

    public static void clearImage(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // The view is detached from the bitmap before recycling, so it never draws a recycled
        // bitmap.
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
     * A concurrent set, so adds, removes and lookups from different threads need no extra lock.
     */
    public static final Set<Long> pendingIds = Collections.newSetFromMap(new ConcurrentHashMap());
    /**
     * Lock-screen art is 180 dp on SDK 29 and 120 dp on other versions.
     */
    public static final int lockScreenSize = ScreenUtils.dpToPx(Build.VERSION.SDK_INT == 29 ? 180.0f : 120.0f);
    /**
     * -1 means the thumbnail size has not been computed yet.
     */
    public static int thumbnailSize = -1;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int maxEmbeddedBytes = 0;

    public static void loadArtAndColors(ArtworkHolder artworkHolder) {
        Song song = artworkHolder.song;
        if (song == null) {
            return;
        }
        Bitmap bitmapLoadArtAndColors = loadArtAndColors(song);
        if (screenHeight == 0 || screenWidth == 0) {
            updateScreenSize();
        }
        int iMax = Math.max(screenHeight, screenWidth);
        // Art taller than the larger screen side is reduced to it.
        if (bitmapLoadArtAndColors != null && bitmapLoadArtAndColors.getHeight() > iMax) {
            Bitmap bitmapScaleBitmap = scaleBitmap(bitmapLoadArtAndColors, iMax);
            bitmapLoadArtAndColors.recycle();
            bitmapLoadArtAndColors = bitmapScaleBitmap;
        }
        Bitmap bitmapScaleBitmap2 = bitmapLoadArtAndColors == null ? loadPlaceholder("medium_placeholder") : scaleBitmap(bitmapLoadArtAndColors, lockScreenSize);
        // loadArtAndColors has set the song's colors just above, so this normally returns without
        // decoding again.
        int dominantColor = getDominantColor(artworkHolder.song, false);
        // Below API 26 a 60x120 dp gradient from the dominant color is drawn, and loaded records
        // whether that color is dark.
        if (Build.VERSION.SDK_INT < 26) {
            boolean zIsDarkColor = isDarkColor(dominantColor);
            int transparentColor = ColorUtils.setAlphaComponent(dominantColor, 0);
            GradientDrawable gradientDrawableCreateGradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{dominantColor, transparentColor});
            Bitmap bitmapCreateBitmap = Bitmap.createBitmap(ScreenUtils.dpToPx(60.0f), ScreenUtils.dpToPx(120.0f), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapCreateBitmap);
            gradientDrawableCreateGradient.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            gradientDrawableCreateGradient.draw(canvas);
            artworkHolder.bitmap = bitmapCreateBitmap;
            artworkHolder.loaded = zIsDarkColor;
        }
        artworkHolder.portraitBitmap = bitmapLoadArtAndColors;
        artworkHolder.landscapeBitmap = bitmapScaleBitmap2;
        artworkHolder.colorIndex = dominantColor;
        EventBus.getDefault().post(new PlaybackEvent("EventsToPlayer.SET_IMAGE_LOCK_SCREEN", artworkHolder));
    }

    public static void showThumbnail(Song song, ImageView imageView) {
        // Tagged on every path, so a late SET_IMAGE for the row's previous song is not applied.
        imageView.setTag(String.valueOf(song.key));
        if (pendingIds.contains(song.key)) {
            imageView.setImageBitmap(loadPlaceholder("small_placeholder"));
            return;
        }
        Bitmap primaryCachedBitmap = MyApp.getPrimaryCachedBitmap(memoryCacheKey(song));
        if (primaryCachedBitmap != null) {
            imageView.setImageBitmap(primaryCachedBitmap);
        } else {
            PlaybackUtils.postTaskEvent("TaskRouter.LOAD_IMAGE_THUMBNAIL", new ThumbnailRequest(song, imageView, getThumbnailSize()));
        }
    }

    public static boolean isDarkColor(int i) {
        // Weighted brightness on a 0 to 255 scale with threshold 160. Pure green scores about
        // 149.7 and counts as dark; white scores 255 and does not.
        return !((((Color.red(i) * 299) + (Color.green(i) * 587)) + (Color.blue(i) * 114)) / 1000.0f >= 160.0d);
    }

    public static void prefetchThumbnail(Song song) {
        if (pendingIds.contains(song.key) || MyApp.getPrimaryCachedBitmap(memoryCacheKey(song)) != null) {
            return;
        }
        loadThumbnailArt(song);
    }

    /**
     * z forces overwriting an existing entry. The caller keeps ownership of the passed bitmap;
     * only the scaled copy is recycled after storing.
     */
    public static void saveThumbnail(Bitmap bitmap, Song song, boolean z) {
        String strThumbCacheKey = thumbCacheKey(song);
        if (z || !AlbumArtCache.getInstance().containsKey(strThumbCacheKey)) {
            Bitmap bitmapScaleBitmap = scaleBitmap(bitmap, getThumbnailSize());
            AlbumArtCache.getInstance().put(strThumbCacheKey, bitmapScaleBitmap);
            bitmapScaleBitmap.recycle();
            pendingIds.remove(song.key);
            String strMemoryCacheKey = memoryCacheKey(song);
            MyApp app = MyApp.instance;
            synchronized (MyApp.class) {
                LruCache<String, Bitmap> primaryCache = MyApp.primaryBitmapCache;
                // Evicting the memory entry makes the next lookup reload the updated thumbnail.
                if (primaryCache != null && strMemoryCacheKey != null) {
                    primaryCache.remove(strMemoryCacheKey);
                }
            }
        }
    }

    public static void cacheArtToDisk(Song song) {
        String strThumbCacheKey = thumbCacheKey(song);
        if (MainActivity.permissionGranted && !AlbumArtCache.getInstance().containsKey(strThumbCacheKey)) {
            Bitmap bitmapLoadEmbeddedArt = loadEmbeddedArt(song, true);
            // loadEmbeddedArt can itself store the thumbnail when the picture is large, so the key
            // is checked again to avoid decoding and saving twice.
            if (AlbumArtCache.getInstance().containsKey(strThumbCacheKey)) {
                return;
            }
            if (bitmapLoadEmbeddedArt == null) {
                bitmapLoadEmbeddedArt = loadAlbumArtFromMediaStore(song, getThumbnailSize());
            }
            if (bitmapLoadEmbeddedArt != null) {
                saveThumbnail(bitmapLoadEmbeddedArt, song, true);
            }
        }
    }

    public static void deliverThumbnail(ThumbnailRequest thumbnailRequest) {
        Bitmap bitmapLoadArtAndColors = loadArtAndColors(thumbnailRequest.song);
        int iScaleByImageQuality = SettingsPrefs.scaleByImageQuality(thumbnailRequest.position);
        // Art wider than the quality-derived target is reduced to it; smaller art is left as is.
        if (bitmapLoadArtAndColors != null && bitmapLoadArtAndColors.getWidth() > iScaleByImageQuality) {
            Bitmap bitmapScaleBitmap = scaleBitmap(bitmapLoadArtAndColors, iScaleByImageQuality);
            bitmapLoadArtAndColors.recycle();
            bitmapLoadArtAndColors = bitmapScaleBitmap;
        }
        thumbnailRequest.bitmap = bitmapLoadArtAndColors;
        EventBus.getDefault().post(new CallbackEvent("EventsToShortTask.SET_IMAGE", thumbnailRequest));
    }

    public static void deliverAlbumArt(ThumbnailRequest thumbnailRequest) {
        thumbnailRequest.bitmap = loadThumbnailArt(thumbnailRequest.song);
        EventBus.getDefault().post(new CallbackEvent("EventsToShortTask.SET_IMAGE", thumbnailRequest));
    }

    public static synchronized int getThumbnailSize() {
        if (thumbnailSize == -1) {
            // 56 dp capped at 112 px, computed once. At density 3 this gives min(168, 112) = 112;
            // at 1.5 it gives 84. A non-positive result falls back to 112.
            thumbnailSize = Math.min(ScreenUtils.dpToPx(56.0f), 112);
            if (thumbnailSize <= 0) {
                thumbnailSize = 112;
            }
        }
        return thumbnailSize;
    }

    public static synchronized int getMaxEmbeddedBytes() {
        // Zero means not yet computed; larger screens allow bigger embedded pictures before they
        // are disk-cached.
        if (maxEmbeddedBytes == 0) {
            if (getMinScreenDimension() > 1000) {
                maxEmbeddedBytes = 768000;
            } else {
                maxEmbeddedBytes = 512000;
            }
        }
        return maxEmbeddedBytes;
    }

    public static Bitmap loadEmbeddedArt(Song song, boolean z) {
        try {
            Bitmap bitmapDecodeByteArray;
            int i;
            String strLargeCacheKey = largeCacheKey(song);
            // A cache hit that yields null falls through to decoding the file.
            if (MainActivity.permissionGranted && AlbumArtCache.getInstance().containsKey(strLargeCacheKey)) {
                bitmapDecodeByteArray = AlbumArtCache.getInstance().getBitmap(strLargeCacheKey);
                if (bitmapDecodeByteArray != null) {
                    return bitmapDecodeByteArray;
                }
            } else {
                bitmapDecodeByteArray = null;
            }
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            ParcelFileDescriptor parcelFileDescriptorOpenFileDescriptor = null;
            try {
                parcelFileDescriptorOpenFileDescriptor = MyApp.instance.getContentResolver().openFileDescriptor(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.key), "r");
                if (parcelFileDescriptorOpenFileDescriptor != null) {
                    mediaMetadataRetriever.setDataSource(parcelFileDescriptorOpenFileDescriptor.getFileDescriptor());
                    byte[] embeddedPicture = mediaMetadataRetriever.getEmbeddedPicture();
                    if (embeddedPicture != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length, options);
                        int i3 = options.outHeight;
                        int i4 = options.outWidth;
                        // The decode target is the smaller screen side, capped at 1200 pixels.
                        int iMin = Math.min(getMinScreenDimension(), 1200);
                        if (i3 <= iMin && i4 <= iMin) {
                            i = 1;
                        } else {
                            int i5 = i3 / 2;
                            int i6 = i4 / 2;
                            int i7 = 1;
                            // Halving stops once either halved side would drop below iMin, so both
                            // decoded sides stay at least iMin. Example: a 3000x2000 picture with
                            // iMin 800 gives 1500/2000 ≥ 800, then 750 < 800, so sample size 2 and
                            // a 1500x1000 decode.
                            while (i5 / i7 >= iMin && i6 / i7 >= iMin) {
                                i7 *= 2;
                            }
                            i = i7;
                        }
                        options.inSampleSize = i;
                        options.inJustDecodeBounds = false;
                        bitmapDecodeByteArray = BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length, options);
                        // large embedded pictures are kept in the disk cache
                        if (bitmapDecodeByteArray != null && z && (embeddedPicture.length > getMaxEmbeddedBytes() || i3 > 1350) && MainActivity.permissionGranted) {
                            // Art is reduced to iMin before it goes to the disk cache, and a
                            // thumbnail is derived from it too.
                            if (bitmapDecodeByteArray.getWidth() > iMin) {
                                Bitmap bitmapScaleBitmap = scaleBitmap(bitmapDecodeByteArray, iMin);
                                bitmapDecodeByteArray.recycle();
                                bitmapDecodeByteArray = bitmapScaleBitmap;
                            }
                            AlbumArtCache.getInstance().put(strLargeCacheKey, bitmapDecodeByteArray);
                            saveThumbnail(bitmapDecodeByteArray, song, true);
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                // The retriever is released on every path, including failed decodes.
                mediaMetadataRetriever.release();
                if (parcelFileDescriptorOpenFileDescriptor != null) {
                    try {
                        parcelFileDescriptorOpenFileDescriptor.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
            return bitmapDecodeByteArray;
        } catch (Throwable thrown) {
            // The inner catch handles only Exception, so Errors such as running out of memory
            // during decode reach here and are rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    public static int calculateSampleSize(BitmapFactory.Options options, int i, int i2) {
        int i3 = options.outHeight;
        int i4 = options.outWidth;
        if (i3 <= i2 && i4 <= i) {
            return 1;
        }
        int i5 = i3 / 2;
        int i6 = i4 / 2;
        int i7 = 1;
        // Same power-of-two search as in loadEmbeddedArt, with i as target width and i2 as target
        // height. Example: 4000x3000 toward 500x500 halves to 2000x1500, and the loop runs to 4,
        // since 1500/4 = 375 < 500, giving a 1000x750 decode.
        while (i5 / i7 >= i2 && i6 / i7 >= i) {
            i7 *= 2;
        }
        return i7;
    }

    /**
     * Synchronized on the class, so concurrent callers load the same thumbnail one at a time.
     */
    public static synchronized Bitmap getThumbnailOrLoad(Song song) {
        String strMemoryCacheKey = memoryCacheKey(song);
        Bitmap primaryCachedBitmap = MyApp.getPrimaryCachedBitmap(strMemoryCacheKey);
        if (primaryCachedBitmap != null) {
            return primaryCachedBitmap;
        }
        return loadThumbnailArt(song);
    }

    /**
     * Always returns a new i-by-i bitmap. Each axis is scaled on its own, so 600x400 scaled to 200
     * uses factors 0.333 and 0.5. The source is not recycled here.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int i) {
        Bitmap bitmapCreateBitmap = Bitmap.createBitmap(i, i, Bitmap.Config.ARGB_8888);
        float width = (float) i / bitmap.getWidth();
        float height = (float) i / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(width, height, 0.0f, 0.0f);
        Canvas canvas = new Canvas(bitmapCreateBitmap);
        canvas.setMatrix(matrix);
        // Flag 2 is bitmap filtering, which smooths the resampled image.
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, new Paint(2));
        return bitmapCreateBitmap;
    }

    public static GradientDrawable createGradient(int i, int i2) {
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{i, i2});
    }

    public static GradientDrawable createRoundedDrawable(int i, int i2) {
        return createRoundedDrawableWithStroke(i, i2, 0.0f, 0);
    }

    public static GradientDrawable createRoundedDrawableWithStroke(int i, int i2, float f2, int i3) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Shape 0 is a rectangle; i2 is the corner radius in dp, and a stroke is added only for a
        // positive width.
        gradientDrawable.setShape(0);
        gradientDrawable.setColor(i);
        gradientDrawable.setCornerRadius(ScreenUtils.dpToPx(i2));
        if (f2 > 0.0f) {
            gradientDrawable.setStroke(ScreenUtils.dpToPx(f2), i3);
        }
        return gradientDrawable;
    }

    public static Bitmap loadResourceBitmap(int i) {
        return BitmapFactory.decodeResource(MyApp.instance.getResources(), i);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
