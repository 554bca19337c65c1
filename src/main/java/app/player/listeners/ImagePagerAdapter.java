/*
 * Supplies the bottom-sheet pager with one page per song in the playback queue, each showing
 * artwork and a gradient tinted from the song's dominant colour. The current song's page is filled
 * at once when the bottom sheet is expanded. Other pages are tagged with the song key and sent as
 * a ColoredThumbnailRequest to a task thread. prepareItem fills such a request with bitmap and
 * gradient and posts it back under a set-image event. The adapter registers on the default
 * EventBus when built and rebuilds every page on a notify event.
 */
package app.player.listeners;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.PagerAdapter;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;

import app.artwork.ArtworkLoader;
import app.artwork.SettingsPrefs;
import app.audio.library.ColoredThumbnailRequest;
import app.audio.library.Song;
import app.event.AppEvent;
import app.event.CallbackEvent;
import app.event.ComplexEvent;
import app.library.LongTaskThread;
import app.library.ShortTaskThread;
import app.playback.PlaybackQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImagePagerAdapter extends PagerAdapter {
    public interface Listener {
    }

    /**
     * Picks the gradient direction and the dominant-colour lookup in createBackground:
     * bottom-to-top when true, right-to-left when false.
     */
    public static boolean vertical = false;

    /**
     * Set by each constructor call to the smaller screen dimension capped at 1200, and used as the
     * placeholder's size.
     */
    public static int maxImageSize;

    public Listener listener;

    /**
     * Loads the song's artwork scaled down to the target size, or a placeholder if it has none.
     */
    @SuppressWarnings("ConstantConditions")
    public static Bitmap loadBitmap(Song song) {
        // no point loading bigger than max image size
        int targetSize = SettingsPrefs.scaleByImageQuality(Math.min(ArtworkLoader.getMinScreenDimension(), 1200));

        // The target is min(smaller screen dimension, 1200) passed through scaleByImageQuality,
        // e.g. a 1080-pixel screen gives 1080 before that step; only width is compared, so a tall,
        // narrow image keeps its full size.
        Bitmap artwork = ArtworkLoader.loadArtAndColors(song);
        if (artwork != null) {
            // if too large, scale it down
            if (artwork.getWidth() > targetSize)
                artwork = ArtworkLoader.scaleBitmap(artwork, targetSize);
        }
        // if still nothing, load placeholder
        if (artwork == null) {
            // The placeholder is sized by maxImageSize from the constructor rather than by the
            // quality-scaled target.
            artwork = ArtworkLoader.drawableToBitmap(R.drawable.ic_placeholder, maxImageSize);

        }
        return artwork;
    }

    /**
     * Fills the request's bitmap and gradient from its song, then posts the same request under the
     * set-image event; no view is touched here.
     */
    public static void prepareItem(ColoredThumbnailRequest result) {
        Song song = result.song;
        result.bitmap = loadBitmap(song);
        result.gradient = createBackground(song);
        EventBus.getDefault().post(new CallbackEvent("EventsToShortTask.SET_IMAGE_VIEW_PAGER", result));
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Context context = MyApp.instance.getApplicationContext();
        View itemLayout = LayoutInflater.from(context).inflate(R.layout.bs_view_pager, container, false);
        container.addView(itemLayout);

        ImageView artwork = itemLayout.findViewById(R.id.image_view);
        artwork.setOnClickListener(new PlayerActionListener(this));
        View extrasView = itemLayout.findViewById(R.id.overlap_view);

        // The position must map to a song in the queue, since the result is dereferenced right
        // away in the equals call below.
        Song song = PlaybackQueue.getSongAt(position);

        // Only the current song's page in an expanded sheet is loaded synchronously on the UI
        // thread, so the visible artwork appears without waiting for a task.
        if (MainActivity.bottomSheetExpanded && song.equals(PlaybackQueue.getCurrentSong())) {
            artwork.setImageBitmap(loadBitmap(song));
            extrasView.setBackground(createBackground(song));
        } else {
            // tag both views with the song key
            artwork.setTag(String.valueOf(song.key));
            extrasView.setTag(String.valueOf(song.key));

            ColoredThumbnailRequest result = new ColoredThumbnailRequest(song, artwork, extrasView);
            // Both branches use the same event name. A busy long-task thread leaves the request
            // to the short-task thread (CallbackEvent); otherwise it gets a ComplexEvent.
            if (LongTaskThread.isBusy()) {
                ShortTaskThread.pendingShortTasks.getAndIncrement();
                EventBus.getDefault().post(new CallbackEvent("TaskRouter.LOAD_IMAGE_VIEW_PAGER", result));
            } else {
                LongTaskThread.startTask(true);
                EventBus.getDefault().post(new ComplexEvent("TaskRouter.LOAD_IMAGE_VIEW_PAGER", result));
            }
        }
        // The inflated layout itself is the page key handed back to the pager, which
        // isViewFromObject compares by identity.
        return itemLayout;
    }

    /**
     * Reloads all pages when the bottom sheet pager adapter is notified.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSetChanged(AppEvent event) {
        // Events with any other name reaching this subscriber are ignored.
        if ("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER".equals(event.name)) {
            notifyDataSetChanged();
        }

    }

    public ImagePagerAdapter() {
        EventBus.getDefault().register(this);
        // The cap gives, e.g., 720 on a 720×1280 screen and 1200 on a 1440×2560 one.
        maxImageSize = Math.min(ArtworkLoader.getMinScreenDimension(), 1200);
    }

    public static GradientDrawable createBackground(Song song) {
        // Alpha 192 of 255 leaves the start colour about 75% opaque; the end colour keeps the same
        // RGB at alpha 0, so the gradient fades to transparent.
        int dominantColor = ColorUtils.setAlphaComponent(ArtworkLoader.getDominantColor(song, vertical), 192);
        int lightColor = ColorUtils.setAlphaComponent(dominantColor, 0);
        GradientDrawable.Orientation paletteDirection = vertical ? GradientDrawable.Orientation.BOTTOM_TOP : GradientDrawable.Orientation.RIGHT_LEFT;

        return new GradientDrawable(paletteDirection, new int[]{dominantColor, lightColor});
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View layout = ((View) object);
        ImageView artworkImageView = layout.findViewById(R.id.image_view);
        // to destroy the bitmap in the imageview and free the memory
        if (artworkImageView != null) {
            // The cast requires the image view to hold a BitmapDrawable; the image is cleared
            // before recycling so the view never draws a recycled bitmap.
            BitmapDrawable drawable = (BitmapDrawable) artworkImageView.getDrawable();
            if (drawable != null) {
                Bitmap bitmap = drawable.getBitmap();
                artworkImageView.setImageDrawable(null);
                if (bitmap != null)
                    bitmap.recycle();
            }
            // Clearing the click listener and the extras background detaches what instantiateItem
            // attached before the page leaves the container.
            artworkImageView.setOnClickListener(null);
        }

        View extrasView = layout.findViewById(R.id.overlap_view);
        if (extrasView != null)
            extrasView.setBackground(null);
        container.removeView(layout);
    }


    @Override
    public int getCount() {
        // The page count follows the live queue size, so it changes as the queue changes once the
        // pager is notified.
        return PlaybackQueue.queueSize();
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // which is how onDataSetChanged reloads all artwork.
        return POSITION_NONE;
    }
}
