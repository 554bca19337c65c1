/*
 * Chooses colors for the app theme and applies them to views. The app theme is read once from
 * preferences into cachedTheme. getStyleMode combines it with the menu style setting and the
 * bottom sheet state into mode 0 or 1, which the styling methods use to pick a dark-on-light or
 * light-on-dark palette. Row binders color the current song's title and artist differently, and
 * set favorite button icons and descriptions from the song's checked flag. The navigation bar
 * state in themeApplied and lightOverride is set by initTheme and read by applyActivityTheme.
 */
package app.artwork;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;
import com.google.android.material.appbar.AppBarLayout;

import app.audio.library.Song;
import app.playback.PlaybackQueue;
import app.ui.listeners.ThemePaletteAdapter;

public class ThemeUtils {
    public static int getStyleMode() {
        // Menu style 1 forces mode 0 and style 2 forces mode 1. Style 0 derives the mode: a dark
        // theme gives 1, an expanded bottom sheet follows BSContainerFragment.lightBackground
        // (true gives 1), and otherwise the mode is 0 only when highlighting is enabled.
        int menuStyle = SettingsPrefs.getMenuStyle();
        if (menuStyle == 1) {
            return 0;
        } else {
            if (menuStyle == 2) {
                return 1;
            } else {
                if (isDarkTheme()) return 1;
                if (MainActivity.bottomSheetExpanded)
                    return BSContainerFragment.lightBackground ? 1 : 0;
                else return !isHighlightEnabled() ? 1 : 0;
            }
        }
    }

    /**
     * applyActivityTheme asks for a light navigation bar until initTheme has run, and afterwards
     * only when lightOverride is true.
     */
    public static boolean themeApplied, lightOverride = true;

    public static int cachedTheme = -1;

    public static int getAppTheme() {
        // Stored theme 0 is light and 2 is dark; any other value counts as neither, so
        // getOverlayColor gives it the 0x10000000 overlay.
        if (cachedTheme == -1) {
            cachedTheme = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getInt("app_theme", 0);
        }
        return cachedTheme;
    }

    public static boolean isLightTheme() {
        return getAppTheme() == 0;
    }

    public static boolean isDarkTheme() {
        return getAppTheme() == 2;
    }

    public static int getOverlayColor() {
        return isLightTheme() ? Color.TRANSPARENT :
                isDarkTheme() ? 0x50000000 : 0x10000000;
    }

    public static void initTheme(boolean lightNavBar) {
        themeApplied = true;
        lightOverride = lightNavBar;
    }

    public static void applyActivityTheme(Activity activity) {
        if (activity == null) return;
        ScreenUtils.setLightNavigationBar(activity, !themeApplied || lightOverride);
    }

    public static void applyAppBarTheme(View root, Activity activity) {
        if (root == null) return;
        // Reads cachedTheme directly, so before getAppTheme has loaded it the value is -1 and the
        // bar gets black; only theme 0 gets the translucent 0x50000000. The navigation bar is then
        // set light regardless of theme.
        int color = cachedTheme == 0 ? 0x50000000 : Color.BLACK;
        AppBarLayout appBarLayout = root.findViewById(R.id.appBar);
        if (appBarLayout != null) {
            appBarLayout.setBackgroundColor(color);
        }
        ThemeUtils.initTheme(true);
        ScreenUtils.setLightNavigationBar(activity, true);
    }

    public static boolean isHighlightEnabled() {
        return isLightTheme() && ThemePaletteAdapter.isLightTheme;
    }

    public static boolean shouldHighlight(Song song) {
        if (song.equals(PlaybackQueue.getCurrentSong())) {
            // Without play-by-id, any row equal to the current song is highlighted.
            if (!PlaybackQueue.isPlayingById()) return true;
            Song current = PlaybackQueue.getCurrentSong();
            boolean inQueue = false;
            // Scans the whole active queue for an entry equal to the current song with the same
            // sortOrder. For example, with the song queued at sortOrder 3 and 7 and the current
            // entry at 7, only the row with 7 is highlighted; if no entry matches, every equal row
            // is.
            for (Song s : PlaybackQueue.getActiveQueue()) {
                if (s.equals(current) && s.sortOrder == current.sortOrder) inQueue = true;
            }
            // when the current entry is in the active queue, only the entry with the same sort order is highlighted
            return !inQueue || song.sortOrder == current.sortOrder;
        }
        return false;
    }

    public static void bindFavoriteRow(Song s, ImageButton selectButton, TextView titleText, TextView artistText, boolean darkFont, boolean altHighlight) {
        int titleColor, artistColor;
        Typeface titleFace;
        titleText.setText(s.title);
        artistText.setText(s.artistName);
        // altHighlight uses the sort-order aware test above; otherwise any row equal to the
        // current song counts as current. darkFont picks the light-on-dark color set.
        if (altHighlight ? shouldHighlight(s) : s.equals(PlaybackQueue.getCurrentSong())) {
            titleColor = darkFont ? 0xFFC4FF0E : 0xFF1C003D;
            artistColor = darkFont ? 0xFFFDECA6 : 0xFF1C003D;
            titleFace = Typeface.DEFAULT_BOLD;
        } else {
            titleColor = darkFont ? 0xFFFFFFFF : 0xFF13434F;
            artistColor = darkFont ? 0xFFDCDCDC : 0xFF114653;
            titleFace = Typeface.DEFAULT;
        }
        titleText.setTypeface(titleFace);
        titleText.setTextColor(titleColor);
        artistText.setTextColor(artistColor);
        int selectIcon;
        int selectDesc;
        // The checked flag chooses filled or outlined favorite icons and the matching content
        // description.
        if (s.checked) {
            selectIcon = darkFont ? R.drawable.ic_play_favorite_filled_light : R.drawable.ic_play_favorite_filled_dark;
            selectDesc = R.string.content_description_button_favorite_state_on;
        } else {
            selectIcon = darkFont ? R.drawable.ic_play_favorite_outlined_light : R.drawable.ic_play_favorite_outlined_dark;
            selectDesc = R.string.content_description_button_favorite_state_off;
        }
        ArtworkLoader.setButtonImage(selectButton, selectIcon);
        selectButton.setContentDescription(MyApp.getResourceString(selectDesc));
    }

    public static void updateFavoriteButton(final Song s, final ImageButton selectButton) {
        int selectIcon;
        int selectDesc;
        if (s.checked) {
            // The light theme uses the ic_favorite icons; other themes use the light-drawn play
            // icons.
            selectIcon = isLightTheme() ? R.drawable.ic_favorite : R.drawable.ic_play_favorite_filled_light;
            selectDesc = R.string.content_description_button_favorite_state_on;
        } else {
            selectIcon = isLightTheme() ? R.drawable.ic_favorite_border : R.drawable.ic_play_favorite_outlined_light;
            selectDesc = R.string.content_description_button_favorite_state_off;
        }
        ArtworkLoader.setButtonImage(selectButton, selectIcon);
        selectButton.setContentDescription(MyApp.getResourceString(selectDesc));
    }

    public static void applyTextStyle(boolean isSelected, TextView title, TextView caption, boolean applyBold) {
        int titleFont, captionFont;
        if (isSelected) {
            Typeface fontBold = Typeface.DEFAULT_BOLD;
            // With applyBold false, only the colors change and the typeface is left as it is.
            if (applyBold) title.setTypeface(fontBold);
            titleFont = 0xFFC4FF0E;
            captionFont = 0xFFFDECA6;
        } else {
            Typeface fontLight = Typeface.DEFAULT;
            if (applyBold) title.setTypeface(fontLight);
            titleFont = Color.WHITE;
            captionFont = 0xFFDCDCDC;
        }
        title.setTextColor(titleFont);
        caption.setTextColor(captionFont);
    }

    public static void bindSongView(final Song s, final ImageButton selectButton, final TextView title, final TextView caption) {
        title.setText(s.title);
        caption.setText(s.artistName);
        updateFavoriteButton(s, selectButton);
        // Colors here are fixed light-on-dark values, whatever the theme; the current song is the
        // one equal to PlaybackQueue.getCurrentSong.
        applyTextStyle(s.equals(PlaybackQueue.getCurrentSong()), title, caption, true);
    }

    public static void applyTextColor(View v) {
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(ThemeUtils.getStyleMode() == 0 ? 0xFF13434F : Color.WHITE);
        }
    }

    public static void tintDrawable(ImageView menuButton) {
        if (menuButton == null) return;
        // Mode 0 tints with 0xFF604DBF and mode 1 with the translucent 0xD0FFB400; a button
        // without a drawable is left untouched.
        int drawableColor = ThemeUtils.getStyleMode() == 0 ? 0xFF604DBF : 0xD0FFB400;
        Drawable menuIcon = menuButton.getDrawable();
        if (menuIcon != null) {
            DrawableCompat.wrap(menuIcon).setTint(drawableColor);
        }
    }

    public static void styleEditText(EditText input, boolean btnStyle) {
        ScreenUtils.setTextViewSize(input, 16);
        ThemeUtils.applyTextColor(input);
        input.setHintTextColor(ThemeUtils.getStyleMode() == 0 ?
                0xFF114653 : 0xFFDCDCDC);
        // btnStyle also gives the field a rounded background with radius 10.
        if (btnStyle)
            input.setBackground(ArtworkLoader.createRoundedDrawable(getStyleMode() == 0 ?
                    0xFFF2F4F9 : 0xFF232323, 10));
    }

    public static void styleDivider(View mDivider) {
        if (mDivider != null)
            mDivider.setBackgroundColor(ThemeUtils.getStyleMode() == 0 ? 0xFFDCDCDC : 0x30FFFFFF);
    }

    public static void styleCard(View v) {
        if (v == null) return;
        v.setBackground(ThemeUtils.getStyleMode() == 0
                ? ArtworkLoader.createRoundedDrawable(Color.WHITE, 15)
                : ArtworkLoader.createRoundedDrawableWithStroke(0xFF101010, 15, 1, 0xFF232323));
    }

    public static void styleButton(TextView btn, boolean isPrimary) {
        if (btn == null) return;
        final int textColor;
        GradientDrawable bg;
        if (isPrimary) {
            bg = ArtworkLoader.createRoundedDrawable(ThemeUtils.getStyleMode() == 0
                    ? 0xFF604DBF : 0xD0FFB400, 30);
            textColor = Color.WHITE;
        } else {
            textColor = ThemeUtils.getStyleMode() == 0 ? 0xFFB4B4BF : Color.WHITE;
            // Secondary buttons are outlined: a transparent fill with a 1-wide stroke in the text
            // color.
            bg = ArtworkLoader.createRoundedDrawableWithStroke(Color.TRANSPARENT, 30, 1, textColor);
        }
        btn.setBackground(bg);
        btn.setTextColor(textColor);
        ScreenUtils.setTextViewSize(btn, 15);
    }

    public static SpannableString createColoredText(String str, int i) {
        final SpannableString sb = new SpannableString(str);
        final ForegroundColorSpan fcs = new ForegroundColorSpan(i);
        // The span covers the whole string, so all of str takes color i.
        sb.setSpan(fcs, 0, sb.length(), 0);
        return sb;
    }

    public static ColorStateList getCheckedColorList() {
        // ColorStateList uses the first spec that matches, so unchecked maps to selectCheckColor,
        // checked to 0xFFFF9800, and the empty spec catches any other state.
        int[][] colorState = new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}, new int[]{}};
        int selectCheckColor = ThemeUtils.isHighlightEnabled() ? 0xFF191919 : 0x50FFFFFF;
        int[] colors = new int[]{selectCheckColor, 0xFFFF9800, selectCheckColor};
        return new ColorStateList(colorState, colors);
    }
}
