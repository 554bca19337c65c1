/*
 * Starts a media rescan when the scan button is tapped. The handler marks the activity as scanning
 * and pins the screen orientation. It then disables and restyles the start button, stores the
 * chosen minimum audio duration and snapshots the song count. Next it plays a chained animation on
 * the progress view, reloads the audio database and asks the activity to show the scan result.
 * Each optional view is null-checked, so a missing one only skips its step.
 */
package app.ui.listeners;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import app.animators.AlphaUpdateListener;
import app.animators.AnimatorEndListener;
import app.animators.ProgressUpdateListener;
import app.animators.PulseUpdateListener;
import app.animators.RotationUpdateListener;
import app.animators.ThresholdUpdateListener;
import app.artwork.ArtworkLoader;
import app.audio.library.AudioRepository;
import app.common.PrefsWriter;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MediaScanActivity;

public final class ScanStartClickListener implements View.OnClickListener {
    public final MediaScanActivity activity;

    public ScanStartClickListener(MediaScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.albumArtCacheStarted = true;
        int rotation;
        // Activity.getDisplay exists from API 30 and can return null. Older devices, and the null
        // case, fall back to the window manager's default display.
        if (Build.VERSION.SDK_INT >= 30 &&
                activity.getDisplay() != null) {
            rotation = activity.getDisplay().getRotation();
        } else {
            rotation = activity.getWindowManager()
                    .getDefaultDisplay().getRotation();
        }
        // Lock the orientation to the current one while scanning
        int orientation = SCREEN_ORIENTATION_PORTRAIT;
        // ROTATION_0, or any other value, keeps the portrait default. For example, ROTATION_270
        // locks reverse landscape.
        switch (rotation) {
            case Surface.ROTATION_90:
                orientation = SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                orientation = SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                orientation = SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
        }
        activity.setRequestedOrientation(orientation);
        if (activity.startButton != null) {
            // Disabling the button keeps a second tap from starting another scan while this one
            // runs.
            activity.startButton.setEnabled(false);
        }
        // The duration chosen in the activity is saved before the database reload below.
        PrefsWriter.putInt(MyApp.instance, "min_audio_duration",
                activity.selectedDuration);
        // The song count is captured before loadDatabase runs, as a baseline for the rescan.
        activity.audioCountBeforeRescan = AudioRepository.songs.size();
        int background = -6526271;
        int borderColor = -2302756;
        GradientDrawable backround = ArtworkLoader.createRoundedDrawableWithStroke(background, 10, 1.0f, borderColor);
        if (activity.startButtonFrame != null) {
            activity.startButtonFrame.setBackground(backround);
        }
        if (activity.startButton != null) {
            activity.startButton.setText(activity.getString(R.string.media_scan_button_scanning));
        }
        activity.scanEnabled = false;
        if (activity.progressView != null) {
            // Resetting the tick coordinates and path clears any tick left from an earlier scan
            // before drawing starts again.
            activity.progressView.tickX = 0.0f;
            activity.progressView.tickY = 0.0f;
            activity.progressView.tickPath = null;
            activity.progressView.tickPath = new Path();
            activity.progressView.setTextColor(Color.WHITE);

            ValueAnimator rotationAnim = ValueAnimator.ofInt(0, 360);
            rotationAnim.setDuration(2000);
            rotationAnim.addUpdateListener(new RotationUpdateListener(activity.progressView));

            ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 0);
            alphaAnim.setDuration(300);
            alphaAnim.addUpdateListener(new AlphaUpdateListener(activity.progressView));

            ValueAnimator progressAnim = ValueAnimator.ofFloat(0, 1.0f);
            progressAnim.setDuration(300);
            progressAnim.addUpdateListener(new ProgressUpdateListener(activity.progressView));

            ValueAnimator thresholdAnim = ValueAnimator.ofFloat(0, 1.0f);
            thresholdAnim.setDuration(300);
            thresholdAnim.addUpdateListener(new ThresholdUpdateListener(activity.progressView));

            ValueAnimator pulseAnim = ValueAnimator.ofFloat(1.0f, 0.7f, 1.0f);
            pulseAnim.setDuration(600);
            pulseAnim.addUpdateListener(new PulseUpdateListener(activity.progressView));

            // Rotation goes 0 to 360 over 2000 ms, then alpha 255 to 0 over 300 ms. After that,
            // progress and then threshold (300 ms each) run alongside the 600 ms pulse, about 2900
            // ms in all.
            AnimatorSet alphaSet = new AnimatorSet();
            alphaSet.playSequentially(rotationAnim, alphaAnim);

            AnimatorSet progressSet = new AnimatorSet();
            progressSet.playSequentially(progressAnim, thresholdAnim);

            AnimatorSet mainSet = new AnimatorSet();
            mainSet.playTogether(progressSet, pulseAnim);

            AnimatorSet finalSet = new AnimatorSet();
            finalSet.playSequentially(alphaSet, mainSet);
            // AnimatorSet.setInterpolator applies to every child animation, so all five values
            // accelerate.
            finalSet.setInterpolator(new AccelerateInterpolator());
            finalSet.addListener(new AnimatorEndListener(activity.progressView));
            finalSet.start();
        }
        // These calls run right after start() returns, not when the animation ends, so loading
        // overlaps the animation.
        AudioRepository.loadDatabase(true);
        activity.showScanResult();
    }
}
