/*
 * Shows and edits the app settings. In onCreate, checkbox states come from the default shared
 * preferences and SettingsPrefs. Value labels are filled by using stored preference numbers as
 * indices into string arrays. Each row is then wired to a listener, and tagged header rows get a
 * rounded background. The activity itself only keeps two flags and two quality values. Listener
 * classes receive the activity, and in onDestroy the flags decide which adapter events are posted
 * and whether the bitmap caches are cleared. After that, every listener set here is detached.
 */
package com.peldero.frannyplayer.activities;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.preference.PreferenceManager;

import app.ui.handler.ThemedActivity;
import app.event.AppEvent;
import app.ui.listeners.CheckBoxToggleListener;
import app.ui.listeners.InfoDialogClickListener;
import app.ui.listeners.PolicyClickListener;
import app.ui.listeners.RateAppClickListener;
import app.ui.listeners.SettingCheckedListener;
import app.ui.listeners.SettingClickListener;
import app.ui.listeners.SettingsCallback;
import app.artwork.ArtworkLoader;
import app.artwork.SettingsPrefs;
import app.artwork.ThemeUtils;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;

public class SettingActivity extends ThemedActivity {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Built when the activity object is created, before onCreate, and shared by every checkbox
     * that bindCheckBoxRow sets up.
     */
    public final ColorStateList tintList = ThemeUtils.getCheckedColorList();
    /**
     * When true, onDestroy evicts the primary bitmap cache, removes two placeholder entries and
     * asks adapters to refresh.
     */
    public boolean shouldClearImageCache = false;
    /**
     * When true, onDestroy posts the data change and pager adapter events.
     */
    public boolean shouldNotifyDataChange = false;
    /**
     * Index into image_quality_entries read at creation; it holds the value that was shown when
     * the screen opened.
     */
    public int thumbnailQuality;
    public int imageQuality;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        final String title = getString(R.string.settings_title);
        initToolbar(title);

        // Boxes are checked before bindCheckBoxRow attaches SettingCheckedListener, so this
        // initial state does not run that listener. Defaults: fade in and out off, headset play
        // and pause on, focus loss off.
        boolean check = PreferenceManager.getDefaultSharedPreferences(MyApp.instance)
                .getBoolean("volume_fade_in", false);
        ((CheckBox) findViewById(R.id.checkbox_volume_fade_in)).setChecked(check);

        check = PreferenceManager.getDefaultSharedPreferences(MyApp.instance)
                .getBoolean("volume_fade_out", false);
        ((CheckBox) findViewById(R.id.checkbox_volume_fade_out)).setChecked(check);

        check = PreferenceManager.getDefaultSharedPreferences(MyApp.instance)
                .getBoolean("play_headset_plugged", true);
        ((CheckBox) findViewById(R.id.checkbox_headset_plugged)).setChecked(check);

        check = PreferenceManager.getDefaultSharedPreferences(MyApp.instance)
                .getBoolean("pause_headset_unplugged", true);
        ((CheckBox) findViewById(R.id.checkbox_headset_unplugged)).setChecked(check);

        check = PreferenceManager.getDefaultSharedPreferences(MyApp.instance)
                .getBoolean("play_audio_focus_loss", false);
        ((CheckBox) findViewById(R.id.checkbox_play_focus_loss)).setChecked(check);

        ((CheckBox) findViewById(R.id.checkbox_voice_search_approximation))
                .setChecked(SettingsPrefs.isVoiceSearchApproximate());
        ((CheckBox) findViewById(R.id.checkbox_swipe_volume)).setChecked(SettingsPrefs.isSwipeVolumeEnabled());

        //find lang_name entries array
        Resources resources = getResources();
        // Stored language and quality values are used directly as array indices, so they must lie
        // within the array bounds, or an ArrayIndexOutOfBoundsException ends onCreate.
        String langArr[] = resources.getStringArray(R.array.lang_name);

        ((TextView) findViewById(R.id.second_language_value))
                .setText(langArr[SettingsPrefs.getSecondLanguage()]);
        ((TextView) findViewById(R.id.third_language_value))
                .setText(langArr[SettingsPrefs.getThirdLanguage()]);

        String imageQualityArr[] = resources.getStringArray(R.array.image_quality_entries);

        thumbnailQuality = SettingsPrefs.getThumbnailQuality();
        ((TextView) findViewById(R.id.thumbnail_quality_value))
                .setText(imageQualityArr[thumbnailQuality]);

        imageQuality = SettingsPrefs.getImageQuality();
        ((TextView) findViewById(R.id.image_quality_value))
                .setText(imageQualityArr[imageQuality]);

        // The equalizer label is set only for types 0 to 2. Type 3 hides the row below, and any
        // other value leaves the layout's default text.
        if (SettingsPrefs.getEqualizerType() >= 0 && SettingsPrefs.getEqualizerType() < 3) {
            String eqTypeArr[] = resources.getStringArray(R.array.eq_type);
            ((TextView) findViewById(R.id.eq_type_value))
                    .setText(eqTypeArr[SettingsPrefs.getEqualizerType()]);
        }

        resources = getResources();
        String menuStyleArr[] = resources.getStringArray(R.array.menu_style);
        ((TextView) findViewById(R.id.menu_style_value)).setText(menuStyleArr[SettingsPrefs.getMenuStyle()]);

        ((TextView) findViewById(R.id.app_version)).setText(getAppVersion());

        //attach listener
        bindCheckBoxRow(R.id.volume_fade_in, R.id.checkbox_volume_fade_in);
        bindCheckBoxRow(R.id.volume_fade_out, R.id.checkbox_volume_fade_out);
        bindCheckBoxRow(R.id.headset_plugged, R.id.checkbox_headset_plugged);
        bindCheckBoxRow(R.id.headset_unplugged, R.id.checkbox_headset_unplugged);
        bindCheckBoxRow(R.id.play_focus_loss, R.id.checkbox_play_focus_loss);
        bindCheckBoxRow(R.id.voice_search_approximation, R.id.checkbox_voice_search_approximation);
        bindCheckBoxRow(R.id.swipe_volume, R.id.checkbox_swipe_volume);

        // The second argument tells SettingClickListener which option the row edits: 0 thumbnail
        // quality, 1 image quality, 2 second language, 3 third language, 4 equalizer type, 5 menu
        // style.
        bindOptionRow(findViewById(R.id.thumbnail_quality), 0);
        bindOptionRow(findViewById(R.id.image_quality), 1);
        bindOptionRow(findViewById(R.id.second_language), 2);
        bindOptionRow(findViewById(R.id.third_language), 3);
        bindOptionRow(findViewById(R.id.menu_style), 5);

        // Equalizer type 3 hides both the row and its separator line and gives the row no click
        // listener.
        if (SettingsPrefs.getEqualizerType() == 3) {
            findViewById(R.id.eq_type).setVisibility(View.GONE);
            findViewById(R.id.eq_type_line).setVisibility(View.GONE);
        } else {
            bindOptionRow(findViewById(R.id.eq_type), 4);
        }

        findViewById(R.id.contact_me).setOnClickListener(new SettingsCallback(this));
        findViewById(R.id.rate).setOnClickListener(new RateAppClickListener(this));
        findViewById(R.id.license).setOnClickListener(new InfoDialogClickListener(this));
        findViewById(R.id.policy).setOnClickListener(new PolicyClickListener(this));
        findViewById(R.id.poi_music).setOnClickListener(null);

        final int resource = R.id.linear_root;
        LinearLayout linearLayout = (LinearLayout) findViewById(resource);
        // Picks the header background colour from the theme: ARGB 0x50000000 on a light theme,
        // 0xFF000000 otherwise.
        int colour = ThemeUtils.isLightTheme() ? 0x50000000 : 0xFF000000;
        GradientDrawable gradientDrawable = ArtworkLoader.createRoundedDrawable(colour, 3);
        String tag = "header";
        Object tagName;
        View v;

        // Only direct children of linear_root are checked. Untagged views give a null tag, so
        // equals is false and they are skipped. Every matching header gets the same drawable
        // instance.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            v = linearLayout.getChildAt(i);
            tagName = v.getTag();
            if (tag.equals(tagName)) {
                v.setBackground(gradientDrawable);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Returns "App Version : " followed by the manifest versionName. If the package lookup fails,
     * the prefix is returned on its own.
     */
    public final String getAppVersion() {
        String version = "";

        try {
            //returns the version string as specified in the manifest's versionName attribute
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version = "App Version : " + version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "App Version : ";
        }

        return version;
    }

    @SuppressLint("RestrictedApi")
    public final void bindCheckBoxRow(int id, int checkBoxId) {
        AppCompatCheckBox checkBox = findViewById(checkBoxId);
        checkBox.setOnCheckedChangeListener(new SettingCheckedListener(this));
        checkBox.setSupportButtonTintList(tintList);
        CheckBoxToggleListener checkBoxToggleListener = new CheckBoxToggleListener(checkBox);
        findViewById(id).setOnClickListener(checkBoxToggleListener);
    }

    /**
     * Each call creates its own listener bound to this activity and the given option code.
     */
    public final void bindOptionRow(View view, int which) {
        SettingClickListener listener = new SettingClickListener(this, which);
        view.setOnClickListener(listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both flags can be true at once, and then NOTIFY_DATA_CHANGE is posted twice.
        if (shouldNotifyDataChange) {
            AppEvent.post("EventsToAdapter.NOTIFY_DATA_CHANGE");
            AppEvent.post("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER");
        }
        // Used only as the starting index of the two detach loops below.
        final int resource = 0;

        if (shouldClearImageCache) {
            if (MyApp.primaryBitmapCache != null) {
                MyApp.primaryBitmapCache.evictAll();
            }

            // Only the two placeholder keys are removed from the secondary cache, while the
            // primary cache is emptied fully.
            if (MyApp.secondaryBitmapCache != null) {
                MyApp.secondaryBitmapCache.remove("medium_placeholder");
            }

            if (MyApp.secondaryBitmapCache != null) {
                MyApp.secondaryBitmapCache.remove("small_placeholder");
            }

            AppEvent.post("EventsToAdapter.NOTIFY_DATA_CHANGE");
        }

        final int[] checkBoxIds = new int[]{
                R.id.checkbox_volume_fade_in, R.id.checkbox_volume_fade_out,
                R.id.checkbox_headset_plugged, R.id.checkbox_headset_unplugged,
                R.id.checkbox_play_focus_loss, R.id.checkbox_voice_search_approximation,
                R.id.checkbox_swipe_volume
        };

        //set onCheckedChange listener to null
        CheckBox view;
        // findViewById can still find views hidden with GONE, and the null check skips any id that
        // is not in the layout.
        for (int i = resource; i < checkBoxIds.length; i++) {
            view = (CheckBox) findViewById(checkBoxIds[i]);
            if (view == null) {
                continue;
            }
            view.setOnCheckedChangeListener(null);
        }

        //set onClick listener to null
        final int[] rowIds = new int[]{
                R.id.volume_fade_in, R.id.volume_fade_out,
                R.id.headset_plugged, R.id.headset_unplugged,
                R.id.play_focus_loss, R.id.voice_search_approximation,
                R.id.thumbnail_quality, R.id.image_quality,
                R.id.eq_type, R.id.menu_style, R.id.swipe_volume, R.id.contact_me,
                R.id.license, R.id.poi_music, R.id.policy
        };
        View rowView;
        for (int i = resource; i < rowIds.length; i++) {
            rowView = findViewById(rowIds[i]);
            if (rowView == null) {
                continue;
            }
            rowView.setOnClickListener(null);
        }
    }
}
