package app.player.core.widgets;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.artwork.ScreenUtils;

import com.peldero.frannyplayer.activities.MainActivity;

/**
 * Holds the popup shown at the top of the main screen for SHOW_SNACK_BAR / UPDATE_SNACK_BAR: a
 * text line over a progress bar running from 0 to 1000. Run as a Runnable, it dismisses the popup.
 */
public class SnackBarHolder implements Runnable {

    public PopupWindow popup;
    public TextView textView;
    public ProgressBar progressBar;
    public Handler handler;
    public ObjectAnimator animator;
    /**
     * Total of the task; progress values are scaled against it.
     */
    public int max;

    public SnackBarHolder(MainActivity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = ScreenUtils.dpToPx(12.0F);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xFF393939);

        textView = new TextView(activity);
        textView.setTextColor(Color.WHITE);
        layout.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(1000);
        layout.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void run() {
        if (popup != null && popup.isShowing()) popup.dismiss();
    }
}
