package com.peldero.frannyplayer;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.appcompat.app.AppCompatDelegate;

import app.artwork.ArtworkLoader;
import app.artwork.ScreenUtils;


public class MyApp extends Application {
    public static String getResourceString(int resId) {
        return instance.getString(resId);
    }

    public static MyApp instance;

    /**
     * instance is set when the application object is constructed, before onCreate, so
     * getResourceString works from then on and throws NullPointerException if called earlier.
     */
    public MyApp() {
        instance = this;
    }

    public static LruCache<String, Bitmap> primaryBitmapCache;
    public static LruCache<String, Bitmap> secondaryBitmapCache;

    @Override
    public void onCreate() {
        super.onCreate();

        // включает загрузку векторных ресурсов appcompat
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // размер _первичного_ кэша в kb: 100 квадратных изображений стороной до 112 px, 4 байта на пиксель
        final int thumbnailSide = Math.min(ScreenUtils.dpToPx(56.0F), 112);
        final int thumbnailPixels = thumbnailSide * thumbnailSide;
        // Example: if dpToPx(56) gives 168, the side is capped at 112, giving 12544 pixels and
        // 12544 * 4 * 100 / 1024 = 4900 KB.
        final int primaryCacheSize = thumbnailPixels * 4 * 100 / 1024;

        primaryBitmapCache = new LruCache<String, Bitmap>(primaryCacheSize) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // Sizes are in KB to match the capacity. Integer division counts a bitmap under
                // 1024 bytes as 0, so such a bitmap never forces an eviction.
                return bitmap.getByteCount() / 1024;
            }
        };

        // размер _вторичного_ кэша в байтах, зависит от плотности экрана
        final int secondaryCacheBytes = (thumbnailPixels + 262144) * 4
                + (int) (Math.sqrt(ScreenUtils.dpToPx(100.0F) / 100.0F) * 38000.0 * 2.0);
        // Example: with a side of 112 and dpToPx(100) = 300, (12544 + 262144) * 4 + (int) (sqrt(3)
        // * 76000) = 1098752 + 131635 = 1230387 bytes, or 1201 KB.
        secondaryBitmapCache = new LruCache<String, Bitmap>(secondaryCacheBytes / 1024) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };

        ArtworkLoader.updateScreenSize();
    }

    /**
     * Кэширует указанное изображение в кэше _вторичного_ хранения изображений,
     * если под этим ключом там ещё ничего нет.
     *
     * @param path   Ключ изображения в кэше.
     * @param bitmap Изображение.
     */
    public static synchronized void cacheBitmap(String path, Bitmap bitmap) {
        // The lookup also marks an existing entry as recently used. An existing bitmap for the key
        // is never replaced.
        Bitmap imageFromSecondaryCache = MyApp.getSecondaryCachedBitmap(path);
        // Before onCreate the cache is null and the call does nothing.
        if(imageFromSecondaryCache == null && secondaryBitmapCache != null) {
            secondaryBitmapCache.put(path, bitmap);
        }
    }

    /**
     * Возвращает изображение из кэша _первичного_ хранения по указанному ключу.
     *
     * @param path Ключ изображения в кэше.
     * @return Изображение, если оно закэшировано, или {@code null} в противном случае.
     */
    public static synchronized Bitmap getPrimaryCachedBitmap(String path) {
        Bitmap result = null;
        // Returns null until onCreate has built the cache.
        if(primaryBitmapCache != null) {
            result = primaryBitmapCache.get(path);
        }
        return result;
    }

    /**
     * Возвращает изображение из кэша _вторичного_ хранения по указанному ключу.
     *
     * @param path Ключ изображения в кэше.
     * @return Изображение, если оно закэшировано, или {@code null} в противном случае.
     */
    public static synchronized Bitmap getSecondaryCachedBitmap(String path) {
        Bitmap result = null;
        if(secondaryBitmapCache != null) {
            result = secondaryBitmapCache.get(path);
        }
        return result;
    }

}
