package app.player.listeners;

import android.view.View;
import android.widget.ScrollView;

/**
 * Implementation of the {@link View.OnClickListener} for toggling the visibility of the
 * lyrics scroll view.
 *
 */
public final class LyricsToggleListener implements View.OnClickListener {

    public final BottomSheetContent host;

    /**
     * Creates a new instance of the Lyrics Toggle Listener.
     *
     * @param f {@link BottomSheetContent}
     */
    public LyricsToggleListener(final BottomSheetContent f) {
        host = f;
    }

    @Override
    public final void onClick(final View v) {
        BottomSheetContent f = host;
        ScrollView view = f.scrollView;
        // Does nothing until both the scroll view and the pager exist.
        if (view != null && f.viewPager != null) {
            // INVISIBLE matches neither branch and leaves the lyric state unchanged.
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
                f.lyricVisible = false;
                f.updateTextColors();
            } else if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
                // Lyrics are loaded before lyricVisible becomes true.
                f.loadLyrics();
                f.lyricVisible = true;
            }
        }
    }
}
