/*
 * Stretches the media scan layout to fill its scroll view when the scroll view is taller than the
 * content. The extra height is shared between two spacer views.
 */
package app.ui.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.artwork.ScreenUtils;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MediaScanActivity;

public final class ScrollFitRunnable implements Runnable {
    public final MediaScanActivity activity;

    public ScrollFitRunnable(MediaScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MediaScanActivity activity = this.activity;
        ScrollView scrollView = activity.findViewById(R.id.scroll_view);
        LinearLayout rootContent = activity.findViewById(R.id.root_content);
        if (scrollView == null || rootContent == null) return;
        // These are measured heights, so they are only meaningful after layout has assigned sizes.
        int contentHeight = scrollView.getHeight();
        int paddingPx = ScreenUtils.dpToPx(60.0f);
        int totalHeight = rootContent.getHeight() - paddingPx;
        // The layout only ever grows. If the content plus the 60 dp allowance already fills the
        // scroll view, nothing changes.
        if (contentHeight <= totalHeight) return;
        ViewGroup.LayoutParams rootParams = rootContent.getLayoutParams();
        rootParams.height = contentHeight;
        rootContent.setLayoutParams(rootParams);
        View spacerTop = activity.findViewById(R.id.spacer1);
        View spacerBottom = activity.findViewById(R.id.spacer2);
        if (spacerTop == null || spacerBottom == null) return;
        // Split the extra height evenly between the two spacers
        int availableSpace = contentHeight - totalHeight;
        // Example: scroll view 2000 px, root 1700 px, and 60 dp = 165 px give totalHeight 1535 and
        // an extra 465. Each spacer then gets 232 px, since integer division drops 1.
        ViewGroup.LayoutParams spacerParams = spacerTop.getLayoutParams();
        spacerParams.height = availableSpace / 2;
        spacerTop.setLayoutParams(spacerParams);
        // Both spacers receive spacerTop's params object, so they share one height value.
        spacerBottom.setLayoutParams(spacerParams);
        rootContent.invalidate();
    }
}
