/*
 * Drives the audio effects for the app's media player and the screen that edits them. Static
 * members hold one Equalizer, BassBoost, Virtualizer and PresetReverb for the whole process.
 * initEffects builds them on the player's audio session and restores levels from the default
 * shared preferences; releaseEffects frees them; handleEffectError counts failures, turns reverb
 * off and rebuilds the chain. The fragment builds a preset spinner, one seek bar per band and two
 * jog wheels, writes user changes straight into the effects, and onStop saves the state that the
 * next initEffects reads back. The controls are only active if initEffects has found an equalizer
 * before the view is created.
 */
package app.favorite;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.artwork.FragmentNavigator;
import app.audio.library.EqualizerPreset;
import app.playback.PlaybackController;
import app.ui.handler.IntSelectionListener;
import app.ui.handler.ItemActionListener;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.views.JogWheel;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class EqualizerFragment extends Fragment implements ItemActionListener, IntSelectionListener {
    /**
     * Spinner labels in spinner order: index 0 is the manual entry, then one entry per custom
     * preset, then the equalizer's built-in presets. It is static, so onCreateView clears and
     * rebuilds it each time, and onDestroyView clears it.
     */
    public static final ArrayList<SpannableString> presetNames = new ArrayList<>();
    /**
     * Indexed by the stored reverb_preset value. getReverbPreset keeps that value within 0..6, the
     * seven entries here, and 0 (no reverb) makes applyReverb disable the effect.
     */
    public static final short[] reverbPresets = new short[]{
            PresetReverb.PRESET_NONE,
            PresetReverb.PRESET_SMALLROOM,
            PresetReverb.PRESET_MEDIUMROOM,
            PresetReverb.PRESET_LARGEROOM,
            PresetReverb.PRESET_MEDIUMHALL,
            PresetReverb.PRESET_LARGEHALL,
            PresetReverb.PRESET_PLATE
    };
    public static boolean equalizerEnabled;
    public static boolean equalizerSupported;
    /**
     * Current level of each band in millibels. initEffects sizes it to the equalizer's band count,
     * and the spinner listener, the seek bars and onStop read and write it.
     */
    public static short[] bandLevels;
    public static BassBoost bassBoost;
    public static Virtualizer virtualizer;
    public static Equalizer equalizer;
    public static PresetReverb reverb;
    public static ArrayList<EqualizerPreset> customPresets = new ArrayList<>();
    /**
     * Set once the custom presets have been read from preferences, so onCreateView reads them only
     * once per process.
     */
    public static boolean customPresetsLoaded = false;
    public static boolean customPresetModified = false;
    /**
     * Band level range reported by the equalizer in initEffects, in millibels. clampBandLevel, the
     * dB labels and the seek bar scale all depend on it.
     */
    public static short minBandLevel;
    public static short maxBandLevel;
    /**
     * Becomes false after the first effect error seen by handleEffectError. From then on
     * applyReverb does nothing and later errors no longer rebuild the effects.
     */
    public static boolean reverbUsable = true;
    /**
     * -1 means not yet read from preferences; getReverbErrorCount loads it on first use.
     */
    public static int reverbErrorCount = -1;
    /**
     * -1 means not yet read from preferences; getReverbPreset loads it and forces values outside
     * 0..6 to 0.
     */
    public static int reverbPreset = -1;
    public LinearLayout appBarLayout;
    public AppCompatSpinner presetSpinner;
    public FrameLayout presetLayout;
    public LinearLayout equalizerLayout;
    public LinearLayout buttonLayout;
    public HorizontalScrollView bandScrollView;
    public TextView virtualizerLabel;
    public JogWheel virtualizerWheel;
    public JogWheel bassBoostWheel;
    public TextView reverbButton;
    public ImageButton deleteButton;
    public ImageButton saveButton;
    public ArrayAdapter<SpannableString> presetAdapter;
    public ArrayList<View> bandViews = new ArrayList<>();
    public short bandCount;
    /**
     * Spinner index of the current selection. isCustomPresetSelected checks it, and onStop saves
     * it as spinner_position.
     */
    public int spinnerPosition;
    /**
     * 0 for manual levels or a custom preset; for a built-in preset it is the spinner index minus
     * the custom preset count, which is one more than the preset's index. initEffects subtracts
     * that one again.
     */
    public int presetPosition;
    /**
     * Index into customPresets of the selected custom preset, valid only while a custom preset is
     * selected.
     */
    public int customPresetIndex;
    /**
     * Set by a seek bar drag just before it moves the spinner to index 0. The listener then keeps
     * the levels the user just set instead of reapplying bandLevels, and clears the flag.
     */
    public boolean spinnerSuppressed = false;
    public boolean customPresetSelected = false;
    public boolean stopped = false;
    public boolean animateBands = false;

    /**
     * Maps a spinner index to one of three sources of band levels. Example with two custom
     * presets: index 0 is manual, indexes 1 and 2 are custom presets 0 and 1, and index 4 gives
     * presetPosition 2 and so built-in preset 1.
     */
    public final AdapterView.OnItemSelectedListener presetSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View anchor, int index, long l) {
            spinnerPosition = index;
            presetPosition = 0;
            // Manual entry. Stored levels are reapplied only when the change came from neither a
            // seek bar drag nor a custom preset, so switching away from a custom preset keeps its
            // levels on the equalizer.
            if (index == 0) {
                if (!spinnerSuppressed && !customPresetSelected) {
                    for (short i = 0; i < bandCount; i = (short) (i + 1)) {
                        // Levels outside the equalizer range become 0 before they are applied.
                        bandLevels[i] = clampBandLevel(bandLevels[i]);
                        try {
                            if (equalizer != null) {
                                equalizer.setBandLevel(i, bandLevels[i]);
                            }
                        } catch (Exception exception) {
                            handleEffectError(exception);
                        }
                    }
                    refreshBandLevels();
                }
                updateButtonVisibility(EqualizerFragment.this, 0);
                customPresetSelected = false;
            } else if (index <= customPresets.size()) {
                customPresetSelected = true;
                customPresetIndex = index - 1;
                EqualizerPreset equalizerPreset = customPresets.get(customPresetIndex);
                for (int i = 0; i < bandCount; i++) {
                    bandLevels[i] = clampBandLevel(equalizerPreset.bands.get(i));
                    try {
                        if (equalizer != null) {
                            equalizer.setBandLevel((short) i, bandLevels[i]);
                        }
                    } catch (Exception exception) {
                        handleEffectError(exception);
                    }
                }
                if (bassBoost != null) {
                    // The preset's maxLevel goes to bass boost and minLevel to the virtualizer,
                    // the same pairing onCreateView uses when it loads custom_preset_bass_ and
                    // custom_preset_virtual_.
                    animateStrength(EqualizerFragment.this, equalizerPreset.maxLevel, true);
                }
                if (virtualizer != null) {
                    animateStrength(EqualizerFragment.this, equalizerPreset.minLevel, false);
                }
                updateButtonVisibility(EqualizerFragment.this, 1);
                refreshBandLevels();
            } else {
                // Built-in preset. After usePreset, bandLevels is read back from the equalizer, so
                // it always holds the levels actually in effect.
                customPresetSelected = false;
                presetPosition = index - customPresets.size();
                int presetIndex = presetPosition - 1;
                if (equalizer != null) {
                    try {
                        // An index past the last preset falls back to preset 0.
                        if (presetIndex >= equalizer.getNumberOfPresets()) {
                            presetIndex = 0;
                        }
                        equalizer.usePreset((short) presetIndex);
                        updateButtonVisibility(EqualizerFragment.this, 2);
                        for (short i = 0; i < bandCount; i++) {
                            bandLevels[i] = equalizer.getBandLevel(i);
                        }
                    } catch (Exception exception) {
                        handleEffectError(exception);
                    }
                }
                refreshBandLevels();
            }
            // Cleared for every selection, so the suppression set by a seek bar drag covers only
            // the selection change that drag caused.
            spinnerSuppressed = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * type 0 shows only the save button, 1 shows only the delete button, and any other value, such
     * as the 2 used for built-in presets, hides both. Only a button that was GONE before the call
     * gets the fade: from alpha 0 to 1 over 500 ms when the equalizer is enabled, or a fixed
     * dimmed 0.75 otherwise.
     */
    public static void updateButtonVisibility(EqualizerFragment equalizerFragment, int type) {
        ImageButton saveButton = equalizerFragment.saveButton;
        // A call that arrives after onDestroyView has cleared the buttons does nothing.
        if (saveButton == null || equalizerFragment.deleteButton == null) {
            return;
        }
        View visibleButton = null;
        if (type == 0) {
            if (equalizerFragment.saveButton.getVisibility() == View.GONE) {
                visibleButton = equalizerFragment.saveButton;
            }
        } else if (type == 1 && equalizerFragment.deleteButton.getVisibility() == View.GONE) {
            visibleButton = equalizerFragment.deleteButton;
        }
        equalizerFragment.saveButton.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        equalizerFragment.deleteButton.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        if (visibleButton != null) {
            if (equalizerEnabled) {
                visibleButton.setAlpha(0.0f);
                visibleButton.animate().alpha(1.0f).setDuration(500).setListener(null);
            } else {
                visibleButton.setAlpha(0.75f);
            }
        }
    }

    /**
     * One frame of the fade-in started in onResume: the app bar and band area follow the animated
     * value, the other views follow it up to maxAlpha.
     */
    public static void onFadeAnimationUpdate(EqualizerFragment equalizerFragment, View[] views, float maxAlpha, ValueAnimator valueAnimator) {
        // Views in the array never go above maxAlpha, which is 0.75 while the equalizer is
        // disabled, so they end dimmed while the app bar and band area reach full opacity.
        float value = (float) valueAnimator.getAnimatedValue();
        if (equalizerFragment.appBarLayout != null) {
            equalizerFragment.appBarLayout.setAlpha(value);
        }
        if (equalizerFragment.equalizerLayout != null) {
            equalizerFragment.equalizerLayout.setAlpha(value);
        }
        for (View view : views) {
            if (view != null) {
                view.setAlpha(Math.min(value, maxAlpha));
            }
        }
    }

    /**
     * Animates a wheel's effect strength from its current rounded strength to the target over 777
     * ms, with frames handled by EqualizerAnimatorListener. If reading the current strength fails,
     * the error goes to handleEffectError.
     */
    public static void animateStrength(EqualizerFragment equalizerFragment, int strength, boolean isBassBoost) {
        // Nothing is animated unless the effect being animated exists.
        if (isBassBoost ? bassBoost == null : virtualizer == null) {
            return;
        }
        try {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(isBassBoost ? bassBoost.getRoundedStrength() : virtualizer.getRoundedStrength(), strength);
            valueAnimator.setDuration(777L);
            valueAnimator.addUpdateListener(new EqualizerAnimatorListener(equalizerFragment, isBassBoost));
            valueAnimator.start();
        } catch (Exception exception) {
            handleEffectError(exception);
        }
    }

    /**
     * Values outside the range become 0, the flat level, rather than the nearest limit. Example
     * with a range of -1500..1500: 2000 gives 0, 1500 stays 1500.
     */
    public static short clampBandLevel(short s) {
        return s >= minBandLevel && s <= maxBandLevel ? s : 0;
    }

    public static int getReverbErrorCount() {
        if (reverbErrorCount == -1) {
            reverbErrorCount = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getInt("equalizer_reverb_error_count", 0);
        }
        return reverbErrorCount;
    }

    public static int getReverbPreset() {
        if (reverbPreset == -1) {
            reverbPreset = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getInt("reverb_preset", 0);
            if (reverbPreset < 0 || reverbPreset > 6) {
                reverbPreset = 0;
            }
        }
        return reverbPreset;
    }

    /**
     * Every RuntimeException is counted in preferences, and applyReverb stops trying after five.
     * Only the first error while reverb is still usable turns reverb off and rebuilds all effects
     * on the current player. Because reverbUsable is cleared first, an error raised during that
     * rebuild comes back here without causing another rebuild.
     */
    public static void handleEffectError(Exception exception) {
        if (exception instanceof RuntimeException) {
            // Loads the stored count first, so the increment starts from the saved total and not
            // from the -1 marker.
            if (reverbErrorCount == -1) {
                getReverbErrorCount();
            }
            reverbErrorCount++;
            PreferenceManager.getDefaultSharedPreferences(MyApp.instance).edit().putInt("equalizer_reverb_error_count", reverbErrorCount).apply();
        }
        if (reverbUsable) {
            reverbUsable = false;
            reverbPreset = 0;
            releaseEffects();
            initEffects(PlaybackController.mediaPlayer);
        }
    }

    /**
     * Returns at once without a player. Effects are created at priority 0 on the player's audio
     * session, and bass boost and virtualizer are attempted only after an equalizer was
     * constructed. A failure to create one of those two leaves that effect null, and its code
     * paths then skip it.
     */
    public static void initEffects(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            return;
        }
        equalizerEnabled = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getBoolean("equalizer_enabled", false);
        int audioSessionId = mediaPlayer.getAudioSessionId();
        try {
            equalizer = new Equalizer(0, audioSessionId);
            if (equalizer != null) {
                equalizerSupported = true;
                // The range is read in millibels; every later clamp and seek bar scale uses these
                // two values.
                minBandLevel = equalizer.getBandLevelRange()[0];
                maxBandLevel = equalizer.getBandLevelRange()[1];
            }
        } catch (Exception exception) {
            equalizerSupported = false;
        }
        if (equalizerSupported) {
            try {
                bassBoost = new BassBoost(0, audioSessionId);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            try {
                virtualizer = new Virtualizer(0, audioSessionId);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (equalizer != null) {
            int presetPosition;
            int numberOfBands;
            equalizer.setEnabled(equalizerEnabled);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApp.instance);
            presetPosition = sharedPreferences.getInt("preset_position", 1);
            try {
                numberOfBands = equalizer.getNumberOfBands();
                bandLevels = new short[numberOfBands];
                // Position 0 means manual levels, restored from the band_level_ keys. onStop also
                // stores 0 while a custom preset is active, so custom presets come back through
                // this path.
                if (presetPosition == 0) {
                    for (short i = 0; i < numberOfBands; i = (short) (i + 1)) {
                        bandLevels[i] = (short) sharedPreferences.getInt("band_level_" + i, 0);
                        bandLevels[i] = clampBandLevel(bandLevels[i]);
                        equalizer.setBandLevel(i, bandLevels[i]);
                    }
                } else {
                    // A stored preset_position of n >= 1 selects built-in preset n - 1, so the
                    // default of 1 means built-in preset 0. An index past the last preset falls
                    // back to preset 0.
                    if (--presetPosition < 0 || presetPosition >= equalizer.getNumberOfPresets()) {
                        presetPosition = 0;
                    }
                    equalizer.usePreset((short) presetPosition);
                }
            } catch (Exception exception) {
                handleEffectError(exception);
                applyReverb(mediaPlayer, equalizerEnabled);
                return;
            }
            if (virtualizer != null) {
                presetPosition = sharedPreferences.getInt("virtualizer", 0);
                try {
                    // Strength is stored in preferences as the virtualizer's rounded strength,
                    // taken in onStop.
                    virtualizer.setStrength((short) presetPosition);
                    virtualizer.setEnabled(equalizerEnabled);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            if (bassBoost != null) {
                presetPosition = sharedPreferences.getInt("bass_boost", 0);
                try {
                    bassBoost.setStrength((short) presetPosition);
                    bassBoost.setEnabled(equalizerEnabled);
                    // If the effect reports a different strength than requested,
                    // BassBoostStrengthSetter is posted to the main thread 500 ms later with the
                    // wanted value.
                    if (bassBoost.getRoundedStrength() != presetPosition) {
                        new Handler(Looper.getMainLooper()).postDelayed(new BassBoostStrengthSetter(presetPosition), 500);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        applyReverb(mediaPlayer, equalizerEnabled);
    }

    /**
     * Enables or disables the three effects together. If any setEnabled throws, equalizerEnabled
     * keeps its old value and reverb is left untouched; otherwise reverb follows the new state.
     */
    public static void setEffectsEnabled(boolean enabled) {
        try {
            if (equalizer != null) {
                equalizer.setEnabled(enabled);
            }
            if (virtualizer != null) {
                virtualizer.setEnabled(enabled);
            }
            if (bassBoost != null) {
                bassBoost.setEnabled(enabled);
            }
            equalizerEnabled = enabled;
        } catch (Exception ignored) {
            return;
        }
        applyReverb(PlaybackController.mediaPlayer, enabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Enables/disables all equalizer controls based on master enable state.
     */
    public final void setControlsEnabled(boolean enabled) {
        // Enable/disable all seek bars
        for (View bandView : bandViews) {
            // Disabled bars get the pressed thumb and the disabled progress drawable. The
            // current-level text turns from yellow to light grey.
            SeekBar seekBar = bandView.findViewById(R.id.seek_bar);
            if (null != seekBar) {
                seekBar.setThumb(getResources().getDrawable(
                        enabled ? R.drawable.seek_bar_thumb_normal : R.drawable.seek_bar_thumb_pressed, null));
                seekBar.setProgressDrawable(getResources().getDrawable(
                        enabled ? R.drawable.seek_bar_progress_drawable : R.drawable.seek_bar_progress_drawable_disabled, null));
                seekBar.setEnabled(enabled);
            }
            TextView textView = bandView.findViewById(R.id.text_cur_band_level);
            if (null != textView) {
                if (enabled) {
                    textView.setTextColor(Color.parseColor("#FFEB3B"));
                } else {
                    textView.setTextColor(Color.parseColor("#DCDCDC"));
                }
            }
        }

        // 0.75 is the same dimmed alpha that updateButtonVisibility and the fade-in in onResume use for
        // a disabled equalizer.
        float disabledAlpha = enabled ? 1f : 0.75f;

        if (presetLayout != null) {
            presetLayout.setAlpha(disabledAlpha);
        }
        if (buttonLayout != null) {
            buttonLayout.setAlpha(disabledAlpha);
        }
        if (presetSpinner != null) {
            presetSpinner.setEnabled(enabled);
        }
        if (deleteButton != null) {
            deleteButton.setAlpha(disabledAlpha);
        }
        if (deleteButton != null) {
            deleteButton.setEnabled(enabled);
        }
        if (saveButton != null) {
            saveButton.setAlpha(disabledAlpha);
        }
        if (saveButton != null) {
            saveButton.setEnabled(enabled);
        }
        if (reverbButton != null) {
            reverbButton.setAlpha(disabledAlpha);
        }
        if (bassBoostWheel != null) {
            bassBoostWheel.setEnabled(enabled);
        }
        if (virtualizerWheel != null) {
            virtualizerWheel.setEnabled(enabled);
        }
        // Band positions are re-read from the equalizer after the state change.
        refreshBandLevels();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentNavigator.refreshMainActivity(getActivity());

        // Custom presets are stored as separate keys: custom_preset_count,
        // custom_preset_num_of_band, and for each preset i its name, bass and virtual strengths
        // and one custom_preset_band_i_j per band j. Missing keys fall back to "My Preset" and 0.
        if (!customPresetsLoaded) {
            if (!customPresetsLoaded) {
                customPresets.clear();
                ArrayList<EqualizerPreset> loadedPresets = new ArrayList<>();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApp.instance);
                String oldPresetData = sharedPreferences.getString("equalizer_custom_preset", "no_presets");
                // When the older single-string entry exists, it is overwritten with the no_presets
                // marker so this branch runs only once, and this load ends with an empty list.
                if (!"no_presets".equals(oldPresetData)) {
                    Object object = AppUtils.deserialize(oldPresetData);
                    sharedPreferences.edit().putString("equalizer_custom_preset", "no_presets").apply();
                } else {
                    int presetCount = sharedPreferences.getInt("custom_preset_count", 0);
                    int bandCount = sharedPreferences.getInt("custom_preset_num_of_band", 0);
                    if (presetCount > 0) {
                        for (int i = 0; i < presetCount; i++) {
                            String name = sharedPreferences.getString("custom_preset_name_" + i, "My Preset");
                            short maxLevel = (short) sharedPreferences.getInt("custom_preset_bass_" + i, 0);
                            short minLevel = (short) sharedPreferences.getInt("custom_preset_virtual_" + i, 0);
                            ArrayList<Short> bands = new ArrayList<>();
                            for (int j = 0; j < bandCount; j++) {
                                bands.add((short) sharedPreferences.getInt("custom_preset_band_" + i + "_" + j, 0));
                            }
                            loadedPresets.add(new EqualizerPreset(name, bands, minLevel, maxLevel));
                        }
                    }
                }
                // The list is replaced, not filled in place, so code that held the old list keeps
                // seeing its old contents.
                customPresets = loadedPresets;
                customPresetsLoaded = true;
            }
        }

        View view = inflater.inflate(R.layout.activity_equalizer, container, false);

        reverbButton = view.findViewById(R.id.button_reverb);
        reverbButton.setBackground(ArtworkLoader.createRoundedDrawableWithStroke(0, 20, 1.0f, -1));
        reverbButton.setOnClickListener(new SettingsDialogClickListener(this));

        ScreenUtils.setAppBarTopPadding(view, getActivity(), -1);
        ThemeUtils.applyAppBarTheme(view, getActivity());

        view.findViewById(R.id.button_back).setOnClickListener(new ActionClickListener(this));

        final SwitchCompat switchCompat = view.findViewById(R.id.switch_equalizer);


        // Without an equalizer the switch is forced off and locked. Otherwise it is checked only
        // when both the saved enabled flag and support are true.
        if (!equalizerSupported) {
            switchCompat.setChecked(false);
            switchCompat.setEnabled(false);
        }
        switchCompat.setChecked(equalizerEnabled && equalizerSupported);
        switchCompat.setOnCheckedChangeListener(new EqualizerSwitchListener(this));

        saveButton = view.findViewById(R.id.button_save);
        saveButton.setOnClickListener(new EditNameClickListener(this));

        deleteButton = view.findViewById(R.id.button_delete);
        deleteButton.setOnClickListener(new PresetDeleteClickListener(this));

        this.virtualizerWheel = view.findViewById(R.id.virtualizer);
        this.bassBoostWheel = view.findViewById(R.id.bass_boost);
        presetLayout = view.findViewById(R.id.spinner_eq_preset_layout);
        presetSpinner = view.findViewById(R.id.spinner_eq_preset);
        appBarLayout = view.findViewById(R.id.linear_app_bar);
        equalizerLayout = view.findViewById(R.id.equalizer_layout);
        buttonLayout = view.findViewById(R.id.button_layout);
        bandScrollView = view.findViewById(R.id.scroll_view);
        virtualizerLabel = view.findViewById(R.id.virtualizer_label);

        if (null != virtualizer) {
            short roundedStrength;
            // 1000 matches the 0..1000 strength scale of the Android Virtualizer and BassBoost
            // effects, so wheel values pass to them unchanged.
            virtualizerWheel.setMax(1000);
            virtualizerWheel.setRotateListener(new VirtualizerStrengthListener(this));
            try {
                roundedStrength = virtualizer.getRoundedStrength();
                virtualizerWheel.setValue(roundedStrength);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            virtualizerWheel.setEnabled(false);
        }

        if (null != bassBoost) {
            short roundedStrength;
            bassBoostWheel.setMax(1000);
            bassBoostWheel.setRotateListener(new BassBoostListener(this));
            try {
                roundedStrength = bassBoost.getRoundedStrength();
                bassBoostWheel.setValue(roundedStrength);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            bassBoostWheel.setEnabled(false);
        }

        // Initialize band count with fallback
        if (equalizerSupported) {
            try {
                bandCount = equalizer.getNumberOfBands();
            } catch (Exception exception) {
                handleEffectError(exception);
            }
            TextView maxLevelText = view.findViewById(R.id.text_max_band_level);
            TextView minLevelText = view.findViewById(R.id.text_min_band_level);
            // Millibels divided by 100 with integer division give whole dB. Example: maxBandLevel
            // 1500 gives "+15dB" and minBandLevel -1500 gives "-15dB".
            final String str1 = "+" + (maxBandLevel / 100) + "dB";
            final String str2 = (minBandLevel / 100) + "dB";
            maxLevelText.setText(str1);
            minLevelText.setText(str2);
        } else {
            // Five placeholder bands are shown when no equalizer exists. They are drawn disabled
            // at their midpoint further down.
            bandCount = 5;
        }

        if (null != getContext()) {
            presetNames.clear();
            if (!equalizerSupported) {
                presetNames.add(new SpannableString(getString(R.string.preset_name_not_support)));
            } else {
                // Names are added in the same order that presetSelectedListener decodes: manual
                // entry, custom presets, then built-in presets.
                presetNames.add(ThemeUtils.createColoredText(getString(R.string.preset_name_custom), 0xE0FFFF00));

                if (null != customPresets) {
                    for (EqualizerPreset preset : customPresets) {
                        presetNames.add(ThemeUtils.createColoredText(preset.name, 0xFF80D8FF));
                    }
                }

                if (null != equalizer) {
                    try {
                        for (short index = 0; index < equalizer.getNumberOfPresets(); index = (short) (index + 1)) {
                            presetNames.add(new SpannableString(equalizer.getPresetName(index)));
                        }
                    } catch (Exception exception) {
                        handleEffectError(exception);
                    }
                }
            }
            this.presetAdapter = new ArrayAdapter<>(this.getContext(), R.layout.spinner_item_equalizer, presetNames);
            this.presetAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

            if (this.presetSpinner != null) {
                this.presetSpinner.getBackground().setColorFilter(new PorterDuffColorFilter(-1, PorterDuff.Mode.SRC_ATOP));
                this.presetSpinner.setAdapter(this.presetAdapter);
                if (equalizerSupported) {
                    this.presetSpinner.setOnItemSelectedListener(this.presetSelectedListener);
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
                    // spinner_position -1 means nothing has been saved yet, so the stored
                    // preset_position is used as the spinner index instead. A saved index outside
                    // the current list falls back to the manual entry.
                    this.spinnerPosition = sharedPreferences.getInt("spinner_position", -1);
                    if (this.spinnerPosition == -1) {
                        int presetPosition = sharedPreferences.getInt("preset_position", 1);
                        // setSelection raises presetSelectedListener, which applies the chosen
                        // levels to the effects.
                        this.presetSpinner.setSelection(presetPosition);
                    } else if (this.spinnerPosition < 0 || this.spinnerPosition >= presetNames.size()) {
                        this.presetSpinner.setSelection(0);
                    } else {
                        this.presetSpinner.setSelection(this.spinnerPosition);
                    }
                }
            }
        }

        LinearLayout linearLayout = view.findViewById(R.id.linear_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1);
        layoutParams.weight = 1.0f;

        // Initialize band views
        for (int i = 0; i < bandCount; i++) {
            View bandLayout = inflater.inflate(R.layout.activity_equalizer_seekbar, linearLayout, false);
            linearLayout.addView(bandLayout, layoutParams);
            bandViews.add(bandLayout);
            SeekBar seekBar = bandLayout.findViewById(R.id.seek_bar);
            if (seekBar == null) {
                continue;
            }
            // Placeholder bars get a scale of 10 and sit at 5, the middle, with no listener.
            if (!equalizerSupported) {
                seekBar.setEnabled(false);
                seekBar.setMax(10);
                seekBar.setProgress(5);
                continue;
            }
            // The tag stores the band index, which the listener uses to find the band and its
            // label.
            seekBar.setTag(i);
            TextView textView = bandLayout.findViewById(R.id.text_center_freq);
            int max = maxBandLevel;
            // The bar covers the whole range, so progress 0 is minBandLevel. Example with
            // -1500..1500: max is 3000.
            seekBar.setMax(max + Math.abs(minBandLevel));
            try {
                // getCenterFreq reports milliHertz, so dividing by 1000 gives Hz. Example: 3600000
                // becomes 3600 Hz and shows "3.6kHz"; 60000 shows "60Hz"; exactly 1000 Hz still
                // shows "1000Hz".
                int centerFreq = equalizer.getCenterFreq((short) i) / 1000;
                textView.setText(centerFreq > 1000 ? new DecimalFormat("0.#").format(centerFreq / 1000f) + "kHz" : (centerFreq + "Hz"));
            } catch (Exception exception) {
                handleEffectError(exception);
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Only user drags are handled, so the progress changes made by refreshBandLevels
                // do not loop back into the equalizer.
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && null != equalizer) {
                        int bandIndex = (int) seekBar.getTag();
                        TextView textView = bandViews.get(bandIndex).findViewById(R.id.text_cur_band_level);
                        // Progress is turned into a level by subtracting maxBandLevel. Example
                        // with -1500..1500: progress 2000 gives 500 mB, shown as "+5dB" because
                        // 500 / 100 is at least 1.
                        short bandLevel = (short) (progress - maxBandLevel);
                        short band = (short) bandLevel;
                        String string = (bandLevel / 100) + "dB";
                        if (band / 100 >= 1) {
                            string = "+" + string;
                        }
                        textView.setText(string);
                        short clampedLevel = EqualizerFragment.clampBandLevel(band);
                        if (equalizer != null) {
                            try {
                                equalizer.setBandLevel((short) bandIndex, clampedLevel);
                                // The level is read back from the equalizer, so bandLevels holds
                                // the value the effect actually accepted.
                                bandLevels[bandIndex] = equalizer.getBandLevel((short) bandIndex);
                            } catch (Exception exception) {
                                handleEffectError(exception);
                                return;
                            }
                        }
                        // While a custom preset is selected, the drag edits that preset's stored
                        // band and marks it modified. Otherwise the spinner moves to the manual
                        // entry, with suppression set so that selection keeps the dragged levels,
                        // and the save button appears.
                        if (isCustomPresetSelected()) {
                            if (AppUtils.isValidIndex(customPresets.size(), customPresetIndex)) {
                                customPresets.get(customPresetIndex).bands.set(bandIndex, bandLevels[bandIndex]);
                                customPresetModified = true;
                            }
                        } else {
                            spinnerSuppressed = true;
                            if (presetSpinner != null) {
                                presetSpinner.setSelection(0);
                            }
                            updateButtonVisibility(EqualizerFragment.this, 0);
                        }
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        // Apply enabled state to all controls
        setControlsEnabled(equalizerEnabled && equalizerSupported);

        return view;
    }

    @Override
    public void onDestroy() {
        FragmentNavigator.refreshMainActivity(getActivity());
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are cleared and listeners detached so that the static effects and the shared
        // presetNames list hold no references to a destroyed view.
        presetLayout = null;

        // Clear spinner
        if (presetSpinner != null) {
            presetSpinner.setAdapter(null);
            presetSpinner.setOnItemSelectedListener(null);
            presetSpinner = null;
        }

        // Null out buttons
        if (saveButton != null) {
            saveButton.setOnClickListener(null);
        }
        saveButton = null;
        if (deleteButton != null) {
            deleteButton.setOnClickListener(null);
        }
        deleteButton = null;

        // Null out preset stuff
        presetAdapter = null;
        if (presetNames != null) {
            presetNames.clear();
        }

        // Remove wheel listeners
        if (virtualizerWheel != null) {
            virtualizerWheel.setRotateListener(null);
        }
        if (bassBoostWheel != null) {
            bassBoostWheel.setRotateListener(null);
        }

        virtualizerWheel = null;
        bassBoostWheel = null;

        // Clear band views list
        if (bandViews != null) {
            bandViews.clear();
        }
        bandViews = null;

        // Null out layouts
        appBarLayout = null;
        equalizerLayout = null;
        buttonLayout = null;

        // Null out scroll view and labels
        bandScrollView = null;
        virtualizerLabel = null;

        // Reset so the next onResume plays the fade-in again; onStop sets it to true.
        stopped = false;

        reverbButton = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentNavigator.refreshMainActivity(getActivity());
        // SetFlagRunnable is posted to the main thread before the fade-in check, so it runs on
        // every resume.
        new Handler(Looper.getMainLooper()).post(new SetFlagRunnable(this));
        // If onStop has run and the view was not torn down since, the fade-in is skipped.
        if (stopped) {
            return;
        }
        // In portrait the preset row also fades; in landscape only the button area and reverb
        // button do.
        View[] viewArray = ScreenUtils.isPortrait() ? new View[]{buttonLayout, presetLayout, reverbButton} : new View[]{buttonLayout, reverbButton};
        final float finalAlpha = equalizerEnabled ? 1.0f : 0.75f;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.addUpdateListener(new AlphaUpdateListener(this, viewArray, finalAlpha));
        valueAnimator.setDuration(500L);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            // The end listener sets the final alphas explicitly, so the views reach them whatever
            // the last animation frame was.
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (appBarLayout != null) {
                    appBarLayout.setAlpha(1.0f);
                }
                if (equalizerLayout != null) {
                    equalizerLayout.setAlpha(1.0f);
                }
                for (View view2 : viewArray) {
                    if (view2 != null) {
                        view2.setAlpha(finalAlpha);
                    }
                }
            }
        });
        valueAnimator.start();
    }

    @Override
    public void onItemClick(View view, int value) {
        // Passes the received value on as the app bar's top padding.
        ScreenUtils.setAppBarTopPadding(getView(), getActivity(), value);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-apply theme colors and band layout sizes
        onThemeChanged();
        updateLayoutSize();
    }

    @Override
    public void onThemeChanged() {
        ThemeUtils.applyAppBarTheme(getView(), getActivity());
        boolean highlightEnabled = ThemeUtils.isHighlightEnabled();
        // ARGB colors: a faint black tint behind the bands when highlight is on, a faint white one
        // otherwise. The preset row uses a darker black tint when highlight is on.
        int bgColor = highlightEnabled ? 0x20000000 : 0x10FFFFFF;
        if (equalizerLayout != null) {
            equalizerLayout.setBackgroundColor(bgColor);
        }
        if (bassBoostWheel != null) {
            bassBoostWheel.setProgressBgColor(highlightEnabled);
        }
        if (virtualizerWheel != null) {
            virtualizerWheel.setProgressBgColor(highlightEnabled);
        }
        GradientDrawable gradientDrawable = ArtworkLoader.createRoundedDrawable(highlightEnabled ? 0x40000000 : bgColor, 20);
        if (presetLayout != null) {
            presetLayout.setBackground(gradientDrawable);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves everything initEffects and onCreateView read back. With a custom preset selected,
        // presetPosition is 0, so the custom levels are restored as manual band levels.
        if (equalizer != null && this.getContext() != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
            // Each band is written through its own editor and apply call.
            for (short index = 0; index < this.bandCount; index = (short) (index + 1)) {
                sharedPreferences.edit().putInt("band_level_" + index, bandLevels[index]).apply();
            }
            sharedPreferences.edit().putInt("preset_position", this.presetPosition).apply();
            sharedPreferences.edit().putInt("spinner_position", this.spinnerPosition).apply();
            sharedPreferences.edit().putInt("reverb_preset", reverbPreset).apply();
            try {
                if (virtualizer != null) {
                    short saveVirtualizer = virtualizer.getRoundedStrength();
                    sharedPreferences.edit().putInt("virtualizer", saveVirtualizer).apply();
                }
                if (bassBoost != null) {
                    short saveBassBoost = bassBoost.getRoundedStrength();
                    sharedPreferences.edit().putInt("bass_boost", saveBassBoost).apply();
                }
                PreferenceManager.getDefaultSharedPreferences(MyApp.instance).edit().putBoolean("equalizer_enabled", equalizerEnabled).apply();
            } catch (Exception exception) {
                handleEffectError(exception);
            }
        }
        // Set even when nothing was saved, so the next onResume skips the fade-in unless
        // onDestroyView runs first.
        stopped = true;
    }

    /**
     * Each effect is released and then set to null, so initEffects and applyReverb create new
     * instances next time.
     */
    public static void releaseEffects() {
        if (null != equalizer) {
            equalizer.release();
        }
        if (null != bassBoost) {
            bassBoost.release();
        }
        if (null != virtualizer) {
            virtualizer.release();
        }
        if (null != reverb) {
            reverb.release();
        }
        virtualizer = null;
        bassBoost = null;
        equalizer = null;
        reverb = null;
    }

    /**
     * Reverb runs only while still usable and after fewer than five recorded errors. A preset
     * above 0 with effects enabled creates the reverb on the player's session if needed, selects
     * the preset and sets the player's aux send level to 1.0. Any other case only disables an
     * existing reverb. A failure drops the reverb and goes to handleEffectError.
     */
    public static void applyReverb(MediaPlayer mediaPlayer, boolean enabled) {
        if (reverbUsable && getReverbErrorCount() < 5) {
            try {
                int preset = getReverbPreset();
                if (preset > 0 && enabled) {
                    if (reverb == null && mediaPlayer != null) {
                        reverb = new PresetReverb(0, mediaPlayer.getAudioSessionId());
                    }
                    if (reverb != null) {
                        reverb.setPreset(reverbPresets[preset]);
                        reverb.setEnabled(true);
                    }
                    if (mediaPlayer != null) {
                        mediaPlayer.setAuxEffectSendLevel(1.0f);
                    }
                } else {
                    if (reverb != null) {
                        reverb.setEnabled(false);
                    }
                }
            } catch (Exception exception) {
                reverb = null;
                handleEffectError(exception);
            }
        }
    }

    /**
     * True for spinner indexes 1 through the custom preset count, the block presetSelectedListener
     * treats as custom presets.
     */
    public final boolean isCustomPresetSelected() {
        return spinnerPosition > 0 && spinnerPosition <= customPresets.size();
    }

    /**
     * Sizes the band columns and, on phones in landscape, the two wheels. It needs laid-out views,
     * so a zero frame height schedules PlayerStartRunnable 10 ms later and returns.
     */
    public final void updateLayoutSize() {
        ArrayList<View> arrayList = bandViews;
        if (arrayList == null || arrayList.size() == 0 || bandScrollView == null) {
            return;
        }
        FrameLayout seekBarFrame = arrayList.get(0).findViewById(R.id.seek_bar_frame);
        int height = seekBarFrame.getHeight();
        if (height == 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new PlayerStartRunnable(this), 10);
            return;
        }
        int scrollViewWidth = bandScrollView.getWidth();
        int bandsPerScreen = scrollViewWidth / ScreenUtils.dpToPx(50.0f);
        // The number of bands that fit at 50 dp each decides the column width, capped so fewer
        // bands fill the whole width. Example: 1080 px wide at 150 px per 50 dp fits 7; with 5
        // bands each column is 216 px, with 10 bands 154 px and the view scrolls.
        int bandWidth = scrollViewWidth / (bandsPerScreen > bandCount ? (int) bandCount : bandsPerScreen);
        for (View view : bandViews) {
            SeekBar seekBar = view.findViewById(R.id.seek_bar);
            FrameLayout.LayoutParams seekBarParams = (FrameLayout.LayoutParams) seekBar.getLayoutParams();
            // Each seek bar's width is set to the frame's height.
            seekBarParams.width = height;
            seekBar.setLayoutParams(seekBarParams);
            LinearLayout layout = view.findViewById(R.id.seek_bar_root);
            ViewGroup.LayoutParams containerParams = layout.getLayoutParams();
            containerParams.width = bandWidth;
            layout.setLayoutParams(containerParams);
        }
        Display display;
        if (AppUtils.isPhone() && getActivity() != null) {
            if (Build.VERSION.SDK_INT >= 30) {
                display = getActivity().getDisplay();
            } else {
                WindowManager windowManager = getActivity().getWindowManager();
                display = windowManager != null ? windowManager.getDefaultDisplay() : null;
            }
            if (display == null) {
                return;
            }
            int rotation = display.getRotation();
            // Rotation 1 and 3 are the 90 and 270 degree display rotations.
            if (rotation == 1 || rotation == 3) {
                LinearLayout linearLayout = buttonLayout;
                if (linearLayout == null || virtualizerLabel == null || virtualizerWheel == null || bassBoostWheel == null) {
                    return;
                }
                // Each wheel gets half the button area's height minus the label height, capped at
                // 100 dp. Both wheels share one layout params object.
                int buttonLayoutHeight = linearLayout.getHeight() / 2 - virtualizerLabel.getHeight();
                int maxDimension = ScreenUtils.dpToPx(100.0f);
                if (buttonLayoutHeight >= maxDimension) {
                    buttonLayoutHeight = maxDimension;
                }
                ViewGroup.LayoutParams wheelParams = virtualizerWheel.getLayoutParams();
                wheelParams.width = buttonLayoutHeight;
                wheelParams.height = buttonLayoutHeight;
                virtualizerWheel.setLayoutParams(wheelParams);
                bassBoostWheel.setLayoutParams(wheelParams);
            }
        }
    }

    /**
     * The label uses the inverse of the mapping in the seek bar listener. Example with
     * maxBandLevel 1500: progress 2000 shows "+5dB", progress 1000 shows "-5dB".
     */
    public final void setBandProgress(int progress, SeekBar seekBar, TextView textView) {
        seekBar.setProgress(progress);
        int levelDb = (progress - maxBandLevel) / 100;
        String newString = levelDb + "dB";
        textView.setText(levelDb > 0 ? "+" + newString : newString);
    }

    /**
     * Positions come from the equalizer's current levels, not from bandLevels. A level becomes
     * progress by adding the size of minBandLevel; with -1500..1500, a level of 500 gives progress
     * 2000. With animateBands set, the bar moves there over 777 ms through SeekUpdateListener;
     * otherwise it jumps.
     */
    public final void refreshBandLevels() {
        if (null != equalizer && equalizerSupported && null != bandViews) {
            for (short index = 0; index < bandCount; index = (short) (index + 1)) {
                if (index < bandViews.size()) {
                    View bv = bandViews.get(index);
                    SeekBar sb = bv.findViewById(R.id.seek_bar);
                    TextView tv = bv.findViewById(R.id.text_cur_band_level);
                    if (sb != null && tv != null) {
                        try {
                            short level = equalizer.getBandLevel(index);
                            int fromProgress = sb.getProgress();
                            int toProgress = level + Math.abs(minBandLevel);
                            if (animateBands) {
                                ValueAnimator valueAnimator = ValueAnimator.ofInt(fromProgress, toProgress);
                                valueAnimator.setDuration(777L);
                                valueAnimator.addUpdateListener(new SeekUpdateListener(this, sb, tv));
                                valueAnimator.start();
                            } else {
                                setBandProgress(toProgress, sb, tv);
                            }
                        } catch (Exception e) {
                            handleEffectError(e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSelect(int index) {
        // Navigation requests from the parent are passed to FragmentNavigator with the parent
        // fragment manager.
        FragmentNavigator.openDestination(index, getParentFragmentManager());
    }

    @Override
    public void onEnd() {
        FragmentNavigator.ensureTabFragment(getParentFragmentManager());
    }
}
