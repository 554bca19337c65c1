/*
 * Scales and moves the song preview frame on the theme screen so that it fits in the space between
 * the app bar and the palette list. It reads laid-out bounds, so it must run after layout. If any
 * of the three views is missing, it returns at once.
 */
package app.ui.listeners;

import app.artwork.ScreenUtils;

import com.peldero.frannyplayer.activities.ThemeActivity;

public final class ThemeLayoutRunnable implements Runnable {
    public final ThemeActivity activity;

    public ThemeLayoutRunnable(ThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.paletteRecyclerView == null || activity.appBarLayout == null ||
                activity.scaledSongFrameLayout == null) return;
        int margin = ScreenUtils.dpToPx(5.0F);
        int recyclerBottom = activity.paletteRecyclerView.getBottom();
        int recyclerTop = activity.paletteRecyclerView.getTop();
        int appbarBottom = activity.appBarLayout.getBottom();
        // The available height is the gap between the app bar bottom and the list top, minus a 5
        // dp margin on each side. For example, a list top of 800, an app bar bottom of 200 and a
        // margin of 15 give 570.
        int scaledRecyclerHeight = recyclerTop - appbarBottom - margin - margin;
        float scaledRatioY = (float) scaledRecyclerHeight / recyclerBottom;
        float scaledRatioX;
        try {
            scaledRatioX = (float) scaledRecyclerHeight / (recyclerBottom -
                    ScreenUtils.getStatusBarHeight());
            int translationY = activity.paletteRecyclerView.getHeight() -
                    (recyclerBottom - scaledRecyclerHeight) / 2 + margin;
            activity.scaledSongFrameLayout.setScaleX(scaledRatioX);
            activity.scaledSongFrameLayout.setScaleY(scaledRatioY);
            activity.scaledSongFrameLayout.setTranslationY(-translationY);
        } catch (Exception e) {
            activity.scaledSongFrameLayout.setScaleX(0.7F);
            activity.scaledSongFrameLayout.setScaleY(0.7F);
        }
    }
}
