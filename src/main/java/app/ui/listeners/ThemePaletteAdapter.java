/*
 * Shows the theme picker and applies the saved theme to other views. One combined position covers
 * five backdrop images followed by ten gradients. Statics hold the loaded theme, the current
 * selection and a light-theme flag, and the static helpers paint any view from them. Binding a row
 * queues a ThumbnailTask through PlaybackUtils; the task builds the bitmap and posts it over
 * EventBus. onImageReady then sets it on the main thread if the row still shows that position, and
 * the adapter is registered on EventBus only between attach and detach.
 */
package app.ui.listeners;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.audio.library.ColorRequest;
import app.event.AppEvent;
import app.player.util.PlaybackUtils;
import app.common.PrefsWriter;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.ThemeActivity;
import com.peldero.frannyplayer.views.RoundCornerFrame;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemePaletteAdapter extends RecyclerView.Adapter {

    /**
     * -2 means preferences have not been read yet; applyThemeBackground and applyThemeToImage load
     * them on first use. A negative stored value means a gradient theme is in use.
     */
    public static int themeIndex = -2;
    /**
     * Row in gradientColors, or -1 when no gradient is chosen. updateLightFlag also rewrites it
     * from selectedIndex.
     */
    public static int gradientIndex = -1;
    /**
     * True for backdrops 0-2 and gradients 0-6, as computed by updateLightFlag.
     */
    public static boolean isLightTheme = false;
    /**
     * Combined palette position: 0-4 select backdropResIds, and 5-14 select gradientColors row
     * selectedIndex - 5.
     */
    public static int selectedIndex = 0;

    /**
     * Size handed to every thumbnail request; ThumbnailTask decodes and draws at this width and
     * height.
     */
    public final Point screenSize;
    /**
     * A weak reference does not keep the activity from being garbage collected.
     */
    public final WeakReference<ThemeActivity> activityRef;

    public static final int[] backdropResIds = {
            R.drawable.backdrop,
            R.drawable.backdrop2,
            R.drawable.backdrop3,
            R.drawable.backdrop4,
            R.drawable.backdrop5
    };
    /**
     * Each row is a start and end ARGB colour; ThumbnailTask draws them from top to bottom.
     */
    public static final int[][] gradientColors = {
            {-241002, -626590},
            {-1696372, -7623233},
            {-7976030, -4244944},
            {-1434835, -3071952},
            {-12790101, -16750531},
            {-11145276, -16777216},
            {-16736259, -14013838},
            {-16777216, -7193419},
            {-7193419, -16777216},
            {-16490081, -16777216}
    };
    /**
     * Selection at the time this adapter was created; it is written back to selectedIndex on
     * detach.
     */
    public int initialSelection = selectedIndex;

    /**
     * Holds the thumbnail, a check mark and a white rounded outline that binding shows only on the
     * selected position. Each item view forwards clicks to a ThemeChoiceClickListener for this
     * holder.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        public final ThemePaletteAdapter adapter = ThemePaletteAdapter.this;
        public AppCompatImageView imageView;
        public AppCompatImageView doneImageView;
        public View overlapView;

        public ThemeViewHolder(View view) {
            super(view);
            RoundCornerFrame frame = (RoundCornerFrame) view.findViewById(R.id.round_frame);
            imageView = (AppCompatImageView) view.findViewById(R.id.image_view);
            doneImageView = (AppCompatImageView) view.findViewById(R.id.image_view_done);
            overlapView = view.findViewById(R.id.overlap_view);
            overlapView.setBackground(ArtworkLoader.createRoundedDrawableWithStroke(
                    Color.TRANSPARENT, 9, 2.0f, Color.WHITE));
            view.setOnClickListener(new ThemeChoiceClickListener(this));
        }
    }

    /**
     * Derives isLightTheme from selectedIndex, and for gradient positions also sets gradientIndex.
     * For example, selectedIndex 12 gives gradientIndex 7 and a dark theme.
     */
    public static void updateLightFlag() {
        if (selectedIndex < backdropResIds.length) {
            isLightTheme = selectedIndex < 3;
        } else {
            gradientIndex = selectedIndex - backdropResIds.length;
            isLightTheme = gradientIndex < 7;
        }
    }

    /**
     * themeIndex defaults to 0, the first backdrop, when nothing is stored. A negative themeIndex
     * selects a gradient at position 5 + gradientIndex, so stored values -1 and 3 give
     * selectedIndex 8.
     */
    public static void loadThemeSettings() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(MyApp.instance);
        themeIndex = prefs.getInt("app_theme_info_0", 0);
        gradientIndex = prefs.getInt("app_theme_info_1", -1);
        selectedIndex = (themeIndex < 0) ? backdropResIds.length + gradientIndex : themeIndex;
        updateLightFlag();
    }

    public static void applyThemeBackground(View targetView) {
        if (targetView == null) {
            return;
        }
        // The first call reads preferences; later calls reuse the statics.
        if (themeIndex == -2) {
            loadThemeSettings();
        }
        // The old background is always cleared. If neither branch below applies, the view is left
        // with none.
        ArtworkLoader.clearBackground(targetView);
        if (themeIndex >= 0) {
            // An out-of-range themeIndex yields resource id 0 instead of indexing past the array.
            int resId = (backdropResIds.length > themeIndex) ? backdropResIds[themeIndex] : 0;
            Resources resources = MyApp.instance.getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
            int targetWidth = targetView.getWidth();
            int targetHeight = targetView.getHeight();
            BitmapDrawable drawable;
            // Before layout the view has no size, so the decoded bitmap is used unscaled.
            if (targetWidth == 0 || targetHeight == 0) {
                drawable = new BitmapDrawable(resources, bitmap);
            } else {
                // Cap the height at 1280 px, keeping the view's aspect ratio
                if (targetHeight > 1280) {
                    // For example, a 1080 x 2400 view becomes 576 x 1280, since 1280 * 1080 / 2400
                    // = 576.
                    targetWidth = 1280 * targetWidth / targetHeight;
                    targetHeight = 1280;
                }
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                // Center-crop the backdrop so it covers the whole target
                float scale = Math.max((float) targetWidth / bitmapWidth, (float) targetHeight / bitmapHeight);
                float scaledWidth = bitmapWidth * scale;
                float scaledHeight = bitmapHeight * scale;
                float offsetX = (targetWidth - scaledWidth) / 2.0f;
                float offsetY = (targetHeight - scaledHeight) / 2.0f;
                RectF destRect = new RectF(offsetX, offsetY,
                        scaledWidth + offsetX, scaledHeight + offsetY);
                // The new bitmap has the target size and the source's pixel config. The source is
                // recycled after drawing, so it must not be used again.
                Bitmap scaledBitmap = Bitmap.createBitmap(targetWidth, targetHeight, bitmap.getConfig());
                new Canvas(scaledBitmap).drawBitmap(bitmap, null, destRect, null);
                bitmap.recycle();
                drawable = new BitmapDrawable(resources, scaledBitmap);
            }
            targetView.setBackground(drawable);
        } else if (gradientIndex >= 0) {
            // An out-of-range gradientIndex falls back to the first gradient.
            int gradientPosition = (gradientColors.length > gradientIndex)
                    ? gradientIndex : 0;
            int[] gradientPair = gradientColors[gradientPosition];
            GradientDrawable gradient = ArtworkLoader.createGradient(gradientPair[0], gradientPair[1]);
            targetView.setBackground(gradient);
        }
    }

    /**
     * Makes the same theme choice as applyThemeBackground but sets it as an ImageView's image. No
     * scaling happens here; loading is left to ArtworkLoader.loadResourceBitmap.
     */
    public static void applyThemeToImage(ImageView targetView) {
        if (targetView == null) {
            return;
        }
        if (themeIndex == -2) {
            loadThemeSettings();
        }
        ArtworkLoader.clearImage(targetView);
        if (themeIndex >= 0) {
            int resId = (backdropResIds.length > themeIndex) ? backdropResIds[themeIndex] : 0;
            Bitmap bitmap = ArtworkLoader.loadResourceBitmap(resId);
            targetView.setImageBitmap(bitmap);
        } else if (gradientIndex >= 0) {
            int gradientPosition = (gradientColors.length > gradientIndex)
                    ? gradientIndex : 0;
            int[] gradientPair = gradientColors[gradientPosition];
            GradientDrawable gradient = ArtworkLoader.createGradient(gradientPair[0], gradientPair[1]);
            targetView.setImageDrawable(gradient);
        }
    }

    /**
     * Previews a palette position on the theme activity's two image views; it takes the position
     * directly and changes no statics. Nothing changes unless both views exist, and positions
     * rejected by AppUtils.isValidIndex leave the views as they are.
     */
    public final void applyThemeToActivity(ThemeActivity activity, int index) {
        if (activity == null) {
            return;
        }
        if (index < backdropResIds.length) {
            int resId = index;
            if (AppUtils.isValidIndex(backdropResIds.length, resId)) {
                int backdropId = backdropResIds[resId];
                if (activity.rootImageView != null
                        && activity.scaledImageView != null) {
                    ArtworkLoader.clearImage(activity.rootImageView);
                    activity.rootImageView.setImageBitmap(ArtworkLoader.loadResourceBitmap(backdropId));
                    ArtworkLoader.clearImage(activity.scaledImageView);
                    activity.scaledImageView.setImageBitmap(ArtworkLoader.loadResourceBitmap(backdropId));
                }
            }
        } else {
            // Gradient positions follow the backdrops, so index 7 maps to gradient row 2.
            int resId = (index - backdropResIds.length);
            if (AppUtils.isValidIndex(gradientColors.length, resId)) {
                // One drawable instance is set on both image views.
                GradientDrawable gradient = ArtworkLoader.createGradient(
                        gradientColors[resId][0], gradientColors[resId][1]);
                if (activity.rootImageView != null
                        && activity.scaledImageView != null) {
                    ArtworkLoader.clearImage(activity.rootImageView);
                    activity.rootImageView.setImageDrawable(gradient);
                    ArtworkLoader.clearImage(activity.scaledImageView);
                    activity.scaledImageView.setImageDrawable(gradient);
                }
            }
        }
    }

    /**
     * Builds one palette thumbnail, run through PlaybackUtils.executeShortRunnable from
     * onBindViewHolder, and posts it as an AppEvent. It reads request.sizeLimit as the palette
     * position. request.circular chooses between decoding a backdrop and painting a gradient.
     */
    public static class ThumbnailTask implements Runnable {
        public final ColorRequest request;

        public ThumbnailTask(ColorRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            ColorRequest r = request;
            if (r == null) return;
            Point size = r.size;
            // A missing or non-positive size ends the task without posting anything, so no
            // zero-sized bitmap is created.
            if (size == null ||
                    size.x <= 0 ||
                    size.y <= 0) return;
            int position = r.sizeLimit;
            int width = r.size.x;
            int height = r.size.y;
            Bitmap bitmap;
            if (r.circular) {
                Resources resources = MyApp.instance.getResources();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image bounds so calculateSampleSize can pick a
                // subsample for the requested width and height. The second pass decodes the pixels
                // at that sample size.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(resources, backdropResIds[position], options);
                options.inSampleSize = ArtworkLoader.calculateSampleSize(options,
                        width, height);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeResource(resources, backdropResIds[position], options);
            } else {
                int gradientPosition = position - backdropResIds.length;
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                Paint paint = new Paint();
                paint.setShader(new LinearGradient(0, 0, 0, height,
                        gradientColors[gradientPosition][0],
                        gradientColors[gradientPosition][1],
                        Shader.TileMode.CLAMP));
                // SRC_IN keeps the gradient wherever the white fill is opaque, which is the whole
                // bitmap. The result is a vertical gradient from the row's first colour at the top
                // to its second at the bottom.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawRect(0, 0, width, height, paint);
            }
            // The bitmap travels on the request; onImageReady sets it on the image view on the
            // main thread.
            r.bitmap = bitmap;
            EventBus.getDefault().post(new AppEvent("EventsToAdapter.SET_THEME_MINI_IMAGE", r));
        }
    }

    /**
     * The current selection is applied to the activity's image views as soon as the adapter is
     * built.
     */
    public ThemePaletteAdapter(ThemeActivity activity, Point screenSize) {
        this.activityRef = new WeakReference<>(activity);
        this.screenSize = screenSize;
        applyThemeToActivity(activity, selectedIndex);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent);
    }

    public ThemeViewHolder inflateViewHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the view itself.
        View view = PrefsWriter.inflate(parent, R.layout.vh_theme_palette, parent, false);
        ThemeViewHolder vh = new ThemeViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        ThemeViewHolder h = (ThemeViewHolder) holder;
        ImageView imgView = h.imageView;
        // The tag records which position the view currently shows. onImageReady compares it with
        // the request, so a thumbnail that finishes after the view is rebound is dropped.
        String imgKey = "theme_image_" + position;
        imgView.setTag(imgKey);
        // Positions 0-4 are backdrops and 5-14 are gradients; this flag picks the ThumbnailTask
        // branch.
        boolean isMatched = position >= 0 &&
                position < backdropResIds.length;
        ColorRequest request = new ColorRequest(imgKey, imgView, screenSize, position, isMatched);
        PlaybackUtils.executeShortRunnable(new ThumbnailTask(request));
        // Only the selected position shows the outline and check mark; every other row hides both.
        int visibility = position == selectedIndex ? View.VISIBLE : View.GONE;
        h.overlapView.setVisibility(visibility);
        h.doneImageView.setVisibility(visibility);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clearing the image keeps a recycled holder from showing its previous thumbnail until the
        // new one arrives.
        ArtworkLoader.clearImage(((ThemeViewHolder) holder).imageView);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // This registration pairs with the unregister on detach; onImageReady receives events only
        // while registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Reverts the static selection to its value when this adapter was created.
        selectedIndex = initialSelection;
        EventBus.getDefault()
                .unregister(this);
    }

    @Override
    public int getItemCount() {
        // 5 backdrops + 10 gradients = 15 items.
        return backdropResIds.length + gradientColors.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageReady(AppEvent event) {
        // AppEvents with any other name are ignored.
        if ("EventsToAdapter.SET_THEME_MINI_IMAGE".equals(event.name)) {
            ColorRequest request = event.menu;
            if (request == null) {
                return;
            }
            WeakReference<ImageView> weakReference = request.imageViewRef;
            // The image view is held weakly and may be gone. The bitmap is applied only if the
            // view still exists and its tag equals request.path.
            if (weakReference.get() != null && request.path.equals(weakReference.get().getTag())) {
                ArtworkLoader.clearImage(weakReference.get());
                weakReference.get().setImageBitmap(request.bitmap);
            }
        }
    }
}
