/*
 * Runs the media rescan screen, where the user picks a minimum song length and then sees how the
 * library changed. Three checkboxes act as a single choice: checking one unchecks the others, and
 * together they set selectedDuration. The start button gets a listener when the screen is created.
 * Outside classes, given this activity, drive the scan through the public fields and call
 * showScanResult. That method waits until the repository is built and scanEnabled is set, then
 * fades from the start layout to the result layout and turns the button into a finish button. The
 * before-rescan count, the before-rescan duration and the completion flag survive recreation
 * through the saved instance state.
 */
package com.peldero.frannyplayer.activities;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.audio.library.AudioRepository;
import app.ui.handler.ThemedActivity;
import app.event.UiEvent;
import app.library.list.SongAdapter;
import app.ui.listeners.CircleProgressListener;
import app.ui.listeners.FinishClickListener;
import app.ui.listeners.HideLayoutAnimatorListener;
import app.ui.listeners.PermissionToastListener;
import app.ui.listeners.ScanStartClickListener;
import app.ui.listeners.ScanStartRunnable;
import app.ui.listeners.ScrollFitRunnable;
import app.ui.listeners.ShowLayoutAnimatorListener;
import app.playback.PlaybackQueue;
import app.artwork.AppStatePrefs;
import app.artwork.ArtworkLoader;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.views.CircleProgressView;
import com.peldero.frannyplayer.views.RoundCornerFrame;

public class MediaScanActivity extends ThemedActivity {

    /**
     * Duration meaning no minimum; the result text shows the "all" label for it instead of a
     * number of seconds.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * When true, onDestroy posts the event that starts the album art disk cache.
     */
    public boolean albumArtCacheStarted = false;
    /**
     * showScanResult keeps deferring itself while this is false.
     */
    public boolean scanEnabled;
    /**
     * Restored from saved state so onResume can show the result layout again after recreation.
     */
    public boolean scanCompleted;
    /**
     * Song count taken before the rescan, shown in the first result line and compared with the
     * current count.
     */
    public int audioCountBeforeRescan;
    /**
     * Minimum duration in milliseconds that applied before the rescan.
     */
    public int durationBeforeRescan;
    /**
     * Minimum duration chosen on this screen, in milliseconds: 30000, 60000, 90000 or 0 when no
     * box is checked.
     */
    public int selectedDuration = DEFAULT_VALUE;

    public CircleProgressView progressView;
    public AppCompatCheckBox checkBox30;
    public AppCompatCheckBox checkBox60;
    public AppCompatCheckBox checkBox90;
    public LinearLayout startLayout;
    public LinearLayout resultLayout;
    public RoundCornerFrame startButtonFrame;
    public Button startButton;

    /**
     * Unchecking the other boxes calls this listener again with isChecked false, and those nested
     * calls only recompute selectedDuration. Because setChecked updates the state before it
     * notifies, checking 60 while 30 is checked ends with 60000. Unchecking the only checked box
     * falls through to 0.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Guards against calls made after onDestroy has cleared the fields.
            if (checkBox30 == null || checkBox60 == null || checkBox90 == null) {
                return;
            }

            switch (buttonView.getId()) {
                case R.id.checkbox30:
                    if (isChecked) {
                        checkBox60.setChecked(false);
                        checkBox90.setChecked(false);
                    }
                    break;

                case R.id.checkbox60:
                    if (isChecked) {
                        checkBox30.setChecked(false);
                        checkBox90.setChecked(false);
                    }
                    break;

                case R.id.checkbox90:
                    if (isChecked) {
                        checkBox30.setChecked(false);
                        checkBox60.setChecked(false);
                    }
                    break;
            }

            // Order is 30, then 60, then 90, but only one box can be checked after the handling
            // above.
            if (checkBox30.isChecked()) {
                selectedDuration = 30000;
            } else if (checkBox60.isChecked()) {
                selectedDuration = 60000;
            } else if (checkBox90.isChecked()) {
                selectedDuration = 90000;
            } else {
                selectedDuration = DEFAULT_VALUE;
                return;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_scan);
        final String title = getString(R.string.media_scan);
        initToolbar(title);

        progressView = (CircleProgressView) findViewById(R.id.progress_view);
        startLayout = (LinearLayout) findViewById(R.id.start_layout);
        resultLayout = (LinearLayout) findViewById(R.id.result_layout);
        checkBox30 = (AppCompatCheckBox) findViewById(R.id.checkbox30);
        checkBox60 = (AppCompatCheckBox) findViewById(R.id.checkbox60);
        checkBox90 = (AppCompatCheckBox) findViewById(R.id.checkbox90);
        startButton = (Button) findViewById(R.id.start_button);
        startButtonFrame = (RoundCornerFrame) findViewById(R.id.start_button_frame);

        View[] checkboxes = new View[]{checkBox30, checkBox60, checkBox90};
        // Sizes of 17 and 20 are passed to ScreenUtils; the unit depends on that helper.
        ScreenUtils.setTextViewsSize(checkboxes, 17);
        ScreenUtils.setTextViewSize(startButton, 20);

        // Listeners are attached before the saved preference is applied below, so the setChecked
        // call there also runs this listener and gives selectedDuration the same value again.
        checkBox30.setOnCheckedChangeListener(checkedChangeListener);
        checkBox60.setOnCheckedChangeListener(checkedChangeListener);
        checkBox90.setOnCheckedChangeListener(checkedChangeListener);

        int minAudioDuration = AppStatePrefs.getMinAudioDuration();
        selectedDuration = minAudioDuration;
        // If onRestoreInstanceState runs later, it replaces this value with the saved one.
        durationBeforeRescan = minAudioDuration;

        // A stored value other than 30000, 60000 or 90000 (for example 0) leaves every box
        // unchecked, and selectedDuration keeps that value.
        if (minAudioDuration == 30000) {
            checkBox30.setChecked(true);
        } else if (minAudioDuration == 60000) {
            checkBox60.setChecked(true);
        } else if (minAudioDuration == 90000) {
            checkBox90.setChecked(true);
        }

        progressView.setOnCompleteListener(new CircleProgressListener(this));

        // The permission flag is read only here, so the button's behaviour is fixed when the
        // screen is created.
        if (!MainActivity.permissionGranted) {
            startButton.setOnClickListener(new PermissionToastListener(this));
        } else {
            startButton.setOnClickListener(new ScanStartClickListener(this));
        }

        progressView.setProgressBgColor(ThemeUtils.isHighlightEnabled());
        ColorStateList tintList = ThemeUtils.getCheckedColorList();
        checkBox30.setSupportButtonTintList(tintList);
        checkBox60.setSupportButtonTintList(tintList);
        checkBox90.setSupportButtonTintList(tintList);

        // Posting runs ScrollFitRunnable after the button has been laid out, and only in portrait.
        if (ScreenUtils.isPortrait() && startButton != null) {
            startButton.post(new ScrollFitRunnable(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onRestoreInstanceState runs before onResume, so a restored completion flag shows the
        // result layout at once, without the fade.
        if (scanCompleted) {
            updateResultText();
            if (startLayout != null) {
                startLayout.setAlpha(0);
            }
            if (resultLayout != null) {
                resultLayout.setAlpha(1);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_scan_completed", scanCompleted);
        outState.putInt("num_of_audio_before_rescan", audioCountBeforeRescan);
        outState.putInt("duration_before_rescan", durationBeforeRescan);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        scanCompleted = savedInstanceState.getBoolean("is_scan_completed");
        audioCountBeforeRescan = savedInstanceState.getInt("num_of_audio_before_rescan");
        durationBeforeRescan = savedInstanceState.getInt("duration_before_rescan");
    }

    /**
     * Posts the cache event first, then cancels pending posts on the button's handler (including
     * the 100 ms retries from showScanResult) and drops all listeners and view references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (albumArtCacheStarted) {
            UiEvent.post("EventsToUI.START_DISK_CACHE_ALBUM_ART");
        }

        if (startButton != null) {
            if (startButton.getHandler() != null) {
                startButton.getHandler().removeCallbacksAndMessages(null);
            }
            startButton.setOnClickListener(null);
        }
        if (checkBox30 != null) {
            checkBox30.setOnCheckedChangeListener(null);
        }
        if (checkBox60 != null) {
            checkBox60.setOnCheckedChangeListener(null);
        }
        if (checkBox90 != null) {
            checkBox90.setOnCheckedChangeListener(null);
        }

        checkedChangeListener = null;
        progressView = null;
        checkBox30 = null;
        checkBox60 = null;
        checkBox90 = null;
        startLayout = null;
        resultLayout = null;
        startButtonFrame = null;
        startButton = null;
    }

    /**
     * Builds three lines. The first shows the old count with the old duration label, the second
     * shows the current repository size with the new label, and the third shows the difference.
     * Example: durationBeforeRescan 60000 and 120 songs give "60" plus the "above" string and 120.
     * With 115 songs now, the third line is "5" plus the "removed" string. The button then becomes
     * a finish button with a restyled frame.
     */
    public final void updateResultText() {
        final String duration1, duration2;
        if (durationBeforeRescan == 0) {
            duration1 = getString(R.string.media_scan_all);
        } else {
            duration1 = durationBeforeRescan / 1000 + getString(R.string.media_scan_above);
        }

        if (selectedDuration == 0) {
            duration2 = getString(R.string.media_scan_all);
        } else {
            duration2 = selectedDuration / 1000 + getString(R.string.media_scan_above);
        }

        TextView textView = (TextView) findViewById(R.id.text_result1);
        textView.setText(getString(R.string.media_scan_prev_library) + duration1 +
                audioCountBeforeRescan + getString(R.string.media_scan_songs));

        // The current count is read live from AudioRepository.songs, so it reflects the library
        // after the rescan.
        final int currentAudioCount = AudioRepository.songs.size();
        textView = (TextView) findViewById(R.id.text_result2);
        textView.setText(getString(R.string.media_scan_current_library) + duration2 +
                currentAudioCount + getString(R.string.media_scan_songs));
        textView.setTextColor(0xFFFFFF00);

        textView = (TextView) findViewById(R.id.text_result3);
        String scanResult = null;
        if (audioCountBeforeRescan == currentAudioCount) {
            scanResult = getString(R.string.media_scan_result_no_change);
        } else if (audioCountBeforeRescan > currentAudioCount) {
            scanResult = (audioCountBeforeRescan - currentAudioCount) +
                    getString(R.string.media_scan_result_removed);
        } else {
            scanResult = (currentAudioCount - audioCountBeforeRescan) +
                    getString(R.string.media_scan_result_added);
        }
        textView.setText(scanResult);
        textView.setTextColor(0xFFFFFF00);

        if (startButtonFrame != null) {
            GradientDrawable gd = ArtworkLoader.createRoundedDrawableWithStroke(
                    0xFFFF9800, 10, 1.0f, 0xFFFF9800);
            startButtonFrame.setBackground(gd);
        }

        // Text views are looked up fresh each time, but the button can already be null after
        // onDestroy.
        if (startButton == null) {
            return;
        }

        startButton.setText(getString(R.string.media_scan_button_complete));
        startButton.setOnClickListener(null);
        startButton.setOnClickListener(new FinishClickListener(this));
        startButton.setEnabled(true);
    }

    /**
     * Posts ScanStartRunnable on the button every 100 ms while the database is being created or
     * scanning is not enabled. Once ready, it fills the playback queue if needed and cross-fades
     * the two layouts over 700 ms.
     */
    public final void showScanResult() {
        // Check again shortly until the library is ready and the scan has finished
        if (AudioRepository.dbCreating || !scanEnabled) {
            if (startButton != null) {
                startButton.postDelayed(new ScanStartRunnable(this), 100);
            }
        } else {
            // The whole song list becomes the playback source only when nothing is playing or the
            // queue is empty, so an existing queue is kept.
            if (PlaybackQueue.getCurrentSong() == null || PlaybackQueue.queueSize() == 0) {
                PlaybackQueue.setSource(AudioRepository.songs, SongAdapter.allListTitle,
                        PlaybackQueue.allListTitle, true);
            }

            updateResultText();
            if (startLayout != null) {
                startLayout.animate().alpha(0f).setDuration(700).setListener(
                        new HideLayoutAnimatorListener(this));
            }
            if (resultLayout != null) {
                resultLayout.animate().alpha(1f).setDuration(700).setListener(
                        new ShowLayoutAnimatorListener(this));
            }
        }
    }
}
