/*
 * Builds a RECOGNIZE_SPEECH intent for the locale picked by mode and launches it through
 * MainActivity's settingsResultLauncher. The prompt comes from the voice_search_help_text array
 * while a launch counter in ItemViewHelper is below 75, and from a fixed string after that. The
 * counter is loaded from preferences once per process, kept in a static field and saved back after
 * each launch up to 75. A successful launch mutes playback and records the locale in
 * ItemViewHelper.
 */
package app.ui.dialog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import app.artwork.SettingsPrefs;
import app.artwork.ItemViewHelper;
import app.event.PlaybackEvent;
import app.event.UiEvent;

import androidx.preference.PreferenceManager;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;

import java.util.Locale;

/**
 * Starts speech recognition in the language chosen by mode, then calls dismissAllowingStateLoss()
 * on the host.
 */
public final class VoiceSearchClickListener implements View.OnClickListener {
    public final VoiceSearchDialog host;
    public final int mode;

    public VoiceSearchClickListener(VoiceSearchDialog host, int i) {

        this.host = host;
        // Mode 0 uses the device locale, 1 the second language (the third when only that one is
        // set) and 2 the third.
        mode = i;
    }

    @Override
    public void onClick(View v) {
        String locale;

        VoiceSearchDialog dialog = host;
        int mode = this.mode;

        // Outside MainActivity no recognizer is launched, but the dismissal below still runs.
        if (dialog.getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) dialog.getActivity();

            locale = Locale.getDefault().toString();

            if (mode > 0) {
                // The language code array is loaded on first use and cached on the activity for
                // later clicks.
                String[] strArr = activity.languageCodes;
                if (strArr == null) {
                    activity.languageCodes = activity.getResources().getStringArray(R.array.lang_code);
                }
                // The settings return indexes into lang_code, and 0 is treated as unset.
                int index1 = SettingsPrefs.getSecondLanguage();
                // With only the third language set, the dialog shows it on the second button.
                if (index1 == 0) index1 = SettingsPrefs.getThirdLanguage();
                int index2 = SettingsPrefs.getThirdLanguage();

                // With neither language set, index1 stays 0 and the first code in the array is
                // used.
                if (mode == 1) locale = activity.languageCodes[index1];
                if (mode == 2) locale = activity.languageCodes[index2];
            }
            Intent speechIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            speechIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
            speechIntent.putExtra("android.speech.extra.LANGUAGE", locale);

            // A value of -1 means the counter has not been read from storage yet in this process.
            if(ItemViewHelper.helpTextIndex == -1) {
                ItemViewHelper.helpTextIndex = ItemViewHelper.getHelpTextIndex();
            }
            String helpText = null;

            // a rotating help prompt is shown for the first 75 searches
            if(ItemViewHelper.helpTextIndex < 75) {
                if(ItemViewHelper.helpTexts == null) {
                    ItemViewHelper.helpTexts = MyApp.instance.getResources().getStringArray(R.array.voice_search_help_text);
                }
                // The prompt cycles through five texts, so counter 7 uses entry 2 and counter 74
                // uses entry 4.
                helpText = ItemViewHelper.helpTexts[ItemViewHelper.helpTextIndex % 5];
            }
            ItemViewHelper.helpTextIndex++;

            // The counter goes from 74 to 75 and is saved once more. After that it keeps rising
            // only in memory, so storage stays at 75 and later sessions show no help text.
            if(ItemViewHelper.helpTextIndex <= 75) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.instance);
                prefs.edit().putInt("voice_search_help_text_index", ItemViewHelper.helpTextIndex).apply();
            }
            if(helpText == null) {
                helpText = activity.getString(R.string.voice_search_recognizer_text);
            }
            speechIntent.putExtra("android.speech.extra.PROMPT", helpText);
            try {
                // Only a launch that succeeds mutes playback and stores the locale. Any exception
                // from launching shows the not-supported toast and leaves both unchanged.
                activity.settingsResultLauncher.launch(speechIntent, null);

                PlaybackEvent.post("EventsToPlayer.MUTE");
                ItemViewHelper.locale = locale;
            } catch (Exception e) {
                UiEvent.showToast(activity.getString(R.string.voice_search_not_supported));
            }
        }
        dialog.dismissAllowingStateLoss();
    }
}
