/*
 * Shows the sleep-timer dialog: a time slider snapped to 5-minute steps up to 120, a volume slider
 * that drives the music stream directly, and the finish-last-track and close-app checkboxes.
 * onCreateView builds and themes the views, restores the saved minutes and volume, then calls
 * loadSettings. loadSettings reads the persisted alarm_time and shows the idle duration or the
 * waiting message, or starts countdownTask on the Handler. The countdown reposts itself each
 * second while timerRunning is set and persists a new alarm state when time runs out.
 * onDestroyView saves minutes and volume, stops the Handler and drops every view reference.
 */
package app.ui.dialog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import app.artwork.AppStatePrefs;
import app.artwork.AppUtils;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.common.PrefsWriter;
import app.playback.PlaybackController;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.event.UiEvent;

public class SleepTimerDialog extends AppCompatDialogFragment {

    public static final int MAX_MINUTES_STEP = 0;

    public AppCompatSeekBar timeSeekBar;

    public AppCompatSeekBar volumeSeekBar;

    public TextView timeText;

    public TextView volumeGuideText;

    public AppCompatCheckBox finishLastTrackBox;

    public AppCompatCheckBox closeAppBox;

    public AppCompatCheckBox volumeBox;

    public Button startButton;

    /**
     * Mirrors the persisted alarm state. -1 means no timer. -2 means time ran out and playback is
     * waiting for the current track. Any other value is the wall-clock millisecond when the timer
     * fires.
     */
    public long alarmTime;

    public int minutes; // thời gian ngủ = 5..120 phút

    /**
     * Raw music-stream volume in AudioManager steps, not percent, and -1 means the volume option
     * is off; onDestroyView saves it under sleep_timer_volume.
     */
    public int volumeLevel; // âm lượng

    /**
     * While true, countdownTask reposts itself each second; once cleared, the current tick still
     * updates the text but no further tick is scheduled.
     */
    public boolean timerRunning = false;

    /**
     * Read from preferences in loadSettings; when set, an expired countdown waits for a playing
     * track instead of stopping at once.
     */
    public boolean finishLastTrackEnabled;

    public Handler handler;

    public PendingIntent pendingIntent;

    public AlarmManager alarmManager;

    /**
     * Created lazily because onDestroyView() nulls it, so a later post gets a new Handler on the
     * calling thread's looper.
     */
    public final Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    public final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Example: with alarmTime 90 000 ms ahead, leftMills is 90000, which is formatted,
            // shown and reposted. A negative value switches to the -2 or -1 state without
            // reposting. The int cast holds about 24 days of remaining time.
            int leftMills = (int) (alarmTime - System.currentTimeMillis()); // Thời gian còn lại để đợi
            if (leftMills >= 0) {
                // Câp nhật TextView ở UI
                String textTime = AppUtils.formatDuration(leftMills);
                if (timeText != null) {
                    timeText.setText(textTime);
                }
                // tiếp tục đếm ngượ
                if (timerRunning) {
                    getHandler().postDelayed(this, 1000);
                }
            } else {
                // đang phát bài hát và chờ bài hát kết thúc
                if (finishLastTrackEnabled && PlaybackController.isPlaying()) {
                    // Time is up while a track plays: persist -2, show the wait message at half
                    // size and return without reposting, so the loop ends here; loadSettings shows
                    // the same message for -2.
                    alarmTime = -2L;
                    AppStatePrefs.setAlarmTime(-2L);

                    if (timeText != null) {
                        String wait = getString(R.string.sleep_timer_wait_for_last_track);
                        SpannableString ss = new SpannableString(wait);
                        ss.setSpan(new RelativeSizeSpan(0.5f), 0, ss.length(), 0);
                        timeText.setText(ss);
                    }
                    return;
                }

                // Đến thời gian cần stop
                alarmTime = -1L;
                // Time is up with nothing to wait for: persist -1 so a later loadSettings treats
                // the timer as idle, clear stopAfterCurrent, show the chosen duration again and
                // unlock the controls.
                AppStatePrefs.setAlarmTime(-1L);

                PlaybackController.stopAfterCurrent = false;
                // Update UI
                String tt = AppUtils.formatDuration(minutes * 60 * 1000);
                if (timeText != null) {
                    timeText.setText(tt);
                }
                // Ngủ xong
                timerRunning = false;
                setControlsEnabled(true);
            }
        }
    };

    /**
     * Builds the slider look from the layer-list resource. The background layer gets a solid color
     * and the progress layer a SRC_IN filter, so only its shape is painted in colorProgress. The
     * casts require exactly those layer types, and the thumb is removed.
     */
    public final void tintSeekBar(SeekBar seekBar, int colorBackground, int colorProgress) {
        LayerDrawable drawable = (LayerDrawable)
                getResources().getDrawable(R.drawable.seek_bar_progress_sleep_timer, null);

        if (drawable != null) {
            GradientDrawable img = (GradientDrawable)
                    drawable.findDrawableByLayerId(android.R.id.background);

            img.setColor(colorBackground);

            ScaleDrawable progress = (ScaleDrawable)
                    drawable.findDrawableByLayerId(android.R.id.progress);

            progress.setColorFilter(new PorterDuffColorFilter(colorProgress,
                    PorterDuff.Mode.SRC_IN));
        }

        seekBar.setProgressDrawable(drawable);
        seekBar.setThumb(null);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView; EventBus rejects registering the same
        // subscriber twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);

        final View v = inflater.inflate(R.layout.dialog_sleep_timer, container, false);

        // Layout
        ThemeUtils.styleCard(v.findViewById(R.id.root));
        ThemeUtils.styleDivider(v.findViewById(R.id.line_top));
        ThemeUtils.applyTextColor(v.findViewById(R.id.title));

        // button close
        Button closeButton = v.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new DialogDismissClickListener(this));
        ThemeUtils.styleButton(closeButton, false);
        // button start
        startButton = v.findViewById(R.id.button_start);
        // A View keeps a single click listener, so this one is replaced by the
        // SleepTimerClickListener set near the end of this method.
        startButton.setOnClickListener(new SleepTimerDismissListener(this));
        ThemeUtils.styleButton(startButton, true);

        timeText = v.findViewById(R.id.text_time);

        volumeGuideText = v.findViewById(R.id.text_volume_guide);
        ScreenUtils.setTextViewSize(volumeGuideText, 15);

        finishLastTrackBox = v.findViewById(R.id.cb_finish_last_track);
        finishLastTrackBox.setOnCheckedChangeListener(FinishLastTrackListener.INSTANCE);
        ScreenUtils.setTextViewSize(finishLastTrackBox, 15);

        closeAppBox = v.findViewById(R.id.cb_close_app);
        closeAppBox.setOnCheckedChangeListener(SleepTimerFinishListener.INSTANCE);
        ScreenUtils.setTextViewSize(closeAppBox, 15);

        volumeBox = v.findViewById(R.id.cb_volume);
        ScreenUtils.setTextViewSize(volumeBox, 15);

        // Sử dụng giao diện sang hoặc tối
        // Màu mặc định 805306368 và -10465857
        int colorBg = 805306368;
        int colorProgress = -10465857;
        // Style mode 1 recolors the checkbox text, their check tints and the guide text, and swaps
        // in the alternative track and progress colors used by both sliders.
        if (ThemeUtils.getStyleMode() == 1) {
            final int white = 0xFFDCDCDC;
            finishLastTrackBox.setTextColor(white);
            closeAppBox.setTextColor(white);
            volumeBox.setTextColor(white);
            volumeGuideText.setTextColor(white);

            final int[][] state = new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{},
            };
            final int[] color = new int[]{white, white};
            finishLastTrackBox.setButtonTintList(new ColorStateList(state, color));
            closeAppBox.setButtonTintList(new ColorStateList(state, color));
            volumeBox.setButtonTintList(new ColorStateList(state, color));

            colorBg = 0x30FFFFFF;
            colorProgress = 0xD0FFB400; // progress alpha 82%
        }

        // Handle yêu cầu khi bật volume
        volumeSeekBar = v.findViewById(R.id.seek_bar_volume);
        AudioManager am = (AudioManager) MyApp.instance.getSystemService(Service.AUDIO_SERVICE);
        if (am != null) {
            // The slider runs in the stream's own steps from 0 to its maximum, so its progress can
            // be passed straight to setStreamVolume.
            volumeSeekBar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }
        tintSeekBar(volumeSeekBar, colorBg, colorProgress);

        final String volumeText = getString(R.string.sleep_timer_cb_volume);
        // Lấy cài đặt âm lượng và trạng thái của é đã bât chưa
        // Mặc định -1, để thấy n/a -> lúc đầu âm lượng chưa được bật
        volumeLevel = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getInt("sleep_timer_volume", -1);
        boolean volumeChecked = volumeLevel >= 0; // Các trạng thái âm lượng khác -1 cho thấy  âm lượng đã bật
        if (volumeChecked && am != null) {
            int level = volumeLevel; // Nếu volumeLevel = -1 lôay âm lượng đang mặc định
            if (level == -1) {
                level = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            // Converts steps to a percentage for the label: level 7 with a stream maximum of 15
            // gives 7 * 100 / 15 = 46 by integer division, shown as [46%].
            level = level * 100 / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // phần trăm, để hiển thị
            String volumePercent = volumeText + " [" + level + "%]";
            if (volumeBox != null) {
                volumeBox.setText(volumePercent);
            }
        } else {
            if (volumeBox != null) {
                volumeBox.setText(volumeText);
            }
        }

        volumeBox.setChecked(volumeChecked);
        if (volumeChecked) {
            volumeSeekBar.setProgress(volumeLevel);
            volumeSeekBar.setVisibility(View.VISIBLE);
            volumeGuideText.setVisibility(View.VISIBLE);
        } else if (am != null) {
            volumeSeekBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        volumeBox.setOnCheckedChangeListener(new VolumeToggleListener(this, am, volumeText));
        // Attached after the initial setProgress calls so placing the thumb does not change system
        // volume. Every later change, from the user or from code, is written to the music stream
        // at once. The label then shows the percentage the stream actually took.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (am != null && seekBar != null) {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    int newVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int newVolumePercent = newVolume * 100 / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    if (volumeBox != null) {
                        volumeBox.setText(volumeText + " [" + newVolumePercent + "%]");
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (am != null && seekBar != null) {
                    // On release, volumeLevel takes the level the stream reports and the thumb is
                    // moved to it, which passes through onProgressChanged again.
                    volumeLevel = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    seekBar.setProgress(volumeLevel);
                }
            }
        });

        // Nhận thời gian sleep chọn
        minutes = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getInt("sleep_timer_minute", 60);
        // Saved minutes are clamped to 5..120, the range the slider can yield after snapping; the
        // default is 60.
        if (minutes > 120) {
            minutes = 120;
        }
        if (minutes < 5) {
            minutes = 5;
        }

        // Time range Seek Bar
        timeSeekBar = v.findViewById(R.id.seek_bar_time);
        tintSeekBar(timeSeekBar, colorBg, colorProgress);
        timeSeekBar.setMax(120);
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Snaps to the nearest multiple of 5, never below 5: 7 becomes 5, 8 becomes 10,
                // and 1 or 2 becomes 0 and then 5. Here only minutes and the label take the
                // snapped value; the thumb moves on release.
                final int modulo = progress % 5;
                if (modulo != 0) {
                    if (modulo > 2) { // làm tròn lên
                        progress += (5 - modulo);
                    } else { // làm tròn xuống
                        progress -= modulo;
                    }
                }
                if (progress == 0) {
                    progress = 5;
                }
                minutes = progress;
                final String timeText = AppUtils.formatDuration(minutes * 60 * 1000);
                if (SleepTimerDialog.this.timeText != null) {
                    SleepTimerDialog.this.timeText.setText(timeText);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Moves the thumb itself to the snapped value; each setProgress here reenters
                // onProgressChanged, which keeps the value because it is already a multiple of 5.
                int progress = seekBar.getProgress();
                int modulo = progress % 5;
                if (modulo != 0) { // bội của 5
                    if (modulo > 2) { // làm tròn lên
                        progress += (5 - modulo);
                    } else { // làm tròn xuống
                        progress -= modulo;
                    }
                    seekBar.setProgress(progress);
                }
                if (progress == 0) {
                    seekBar.setProgress(5);
                }
            }
        });
        // Set after the listener is attached, and minutes is at least 5 so it always differs from
        // the initial 0. onProgressChanged therefore fills the label, and loadSettings may replace
        // that text next.
        timeSeekBar.setProgress(minutes);

        startButton.setOnClickListener(new SleepTimerClickListener(this, am));

        loadSettings();

        return v;
    }

    /**
     * Restores the timer state from the persisted alarm_time, so reopening the dialog resumes a
     * running countdown. Runs at the end of onCreateView and again on SLEEP_TIMER_END. Controls
     * stay locked in every state except -1.
     */
    public final void loadSettings() {
        // Lấy giá trị cài đặt
        alarmTime = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getLong("alarm_time", -1L);

        if (alarmTime == -2L) {
            // Chờ dừng chạy bài hát
            String wait = getString(R.string.sleep_timer_wait_for_last_track);
            SpannableString ss = new SpannableString(wait);
            ss.setSpan(new RelativeSizeSpan(0.5f), 0, ss.length(), 0);
            if (timeText != null) {
                timeText.setText(ss);
            }
            setControlsEnabled(false);
            timerRunning = true;
        } else if (alarmTime == -1L) {
            // Không có cảnh báo gì cả
            setControlsEnabled(true);
            timerRunning = false;

            String tt = AppUtils.formatDuration(minutes * 60 * 1000);
            if (timeText != null) {
                timeText.setText(tt);
            }
        } else {
            // đếm ngược thông thường
            int leftTime = (int) (alarmTime - System.currentTimeMillis());
            String tt = AppUtils.formatDuration(leftTime);
            if (timeText != null) {
                timeText.setText(tt);
            }

            // Posting again while a tick is pending would run two loops; onReceive removes the
            // task before calling back into this method.
            getHandler().post(countdownTask);

            setControlsEnabled(false);
            timerRunning = true;
        }

        // cho phép đợi thêm một bài hát
        finishLastTrackEnabled = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).
                getBoolean("sleep_timer_finish_last_track", true);

        // Copies the finish-last-track flag into PlaybackController on every load.
        PlaybackController.sleepTimerEnabled = finishLastTrackEnabled;

        if (finishLastTrackBox != null) {
            finishLastTrackBox.setChecked(finishLastTrackEnabled);
        }

        // đóng ứng dụng
        if (closeAppBox != null) {
            closeAppBox.setChecked(AppStatePrefs.isSleepTimerFinishApp());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Persists minutes and volume, then detaches listeners and nulls the view fields;
     * countdownTask and setControlsEnabled check these fields for null, so calls after this point
     * skip the views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);

        // cập nhật thời gian hẹn giờ
        if (minutes == 0) {
            minutes = 5;
        }
        PrefsWriter.putInt(MyApp.instance, "sleep_timer_minute", minutes);

        // Cập nhật mức âm lượng
        PrefsWriter.putInt(MyApp.instance, "sleep_timer_volume", volumeLevel);

        // cập nhật lại trạng thái cleanup
        if (finishLastTrackBox != null) {
            finishLastTrackBox.setOnCheckedChangeListener(null);
            finishLastTrackBox = null;
        }
        if (closeAppBox != null) {
            closeAppBox.setOnCheckedChangeListener(null);
            closeAppBox = null;
        }
        if (volumeBox != null) {
            volumeBox.setOnCheckedChangeListener(null);
            volumeBox = null;
        }

        // Clearing every callback stops countdownTask, and nulling the handler lets getHandler
        // create a fresh one if the view is built again.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (timeSeekBar != null) {
            timeSeekBar.setOnSeekBarChangeListener(null);
            timeSeekBar = null;
        }
        if (volumeSeekBar != null) {
            volumeSeekBar.setOnSeekBarChangeListener(null);
            volumeSeekBar = null;
        }

        if (startButton != null) {
            startButton.setOnClickListener(null);
            startButton = null;
        }

        timeText = null;
        volumeGuideText = null;
        alarmManager = null;
        pendingIntent = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a dialog window or activity the default layout is left as is.
        if (getDialog() == null || getDialog().getWindow() == null || getActivity() == null) {
            return;
        }
        final Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.25f);

        // Width example: on a phone whose shorter side is 1080 px, with dpToPx(450) returning
        // 1350, the width is min(1350, 1026) = 1026 px. With a shorter side of 1600 px and
        // dpToPx(450) of 900 on a non-phone, it is max(944, 900) = 944 px.
        final Point size = ScreenUtils.getScreenSize();
        int screenWidth = Math.min(size.x, size.y);
        if (AppUtils.isPhone()) {
                screenWidth = Math.min(ScreenUtils.dpToPx(450.0f), (int) (screenWidth * 0.95f));
        } else {
            screenWidth = Math.max((int) (screenWidth * 0.59f),
                    Math.min(ScreenUtils.dpToPx(450.0f), screenWidth));
        }
        window.setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Pass false while a timer runs and true when idle. Each control is enabled, or disabled and
     * dimmed to half alpha. The time text takes a per-theme color, and the button label switches
     * between start and cancel.
     */
    public final void setControlsEnabled(boolean enabled) {
        float alpha = enabled ? 1f : 0.5f;

        if (timeSeekBar != null) {
            timeSeekBar.setEnabled(enabled);
            timeSeekBar.setAlpha(alpha);
        }

        if (volumeSeekBar != null) {
            volumeSeekBar.setEnabled(enabled);
            volumeSeekBar.setAlpha(alpha);
        }
        if (volumeGuideText != null) {
            volumeGuideText.setAlpha(alpha);
        }
        if (volumeBox != null) {
            volumeBox.setEnabled(enabled);
            volumeBox.setAlpha(alpha);
        }

        if (finishLastTrackBox != null) {
            finishLastTrackBox.setEnabled(enabled);
            finishLastTrackBox.setAlpha(alpha);
        }
        if (closeAppBox != null) {
            closeAppBox.setEnabled(enabled);
            closeAppBox.setAlpha(alpha);
        }

        int textTimeColor = enabled ? 0x50FFFFFF : 0xD0FFB400;
        if (ThemeUtils.isLightTheme()) {
            textTimeColor = enabled ? 0x50000000 : 0xFF604DBF;
        }
        if (timeText != null) {
            timeText.setTextColor(textTimeColor);
        }

        String buttonText = getString(enabled ? R.string.sleep_timer_button_start :
                R.string.sleep_timer_button_cancel);
        if (startButton != null) {
            startButton.setText(buttonText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run here, before the dialog is created, for the theme to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Dialog_NoActionBar);
    }

    /**
     * Delivered on the main thread, so views can be touched. Removing the pending tick first keeps
     * loadSettings from starting a second countdown loop when it posts again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(UiEvent uiEvent) {
        if (uiEvent.name.equals("EventsToUI.SLEEP_TIMER_END")) {
            if (handler != null) {
                handler.removeCallbacks(countdownTask);
            }
            loadSettings();
        }
    }



}
