/*
 * Shows a voice search dialog with up to three language buttons, a find/play/shuffle tab row and a
 * tab row that switches MainActivity's pages. onCreateView inflates and colors the views, fills
 * whichever tab rows are not hidden, and reads languages from the arguments to set langCount.
 * styleLangButton then wires each visible button to VoiceSearchClickListener with its index.
 * onStart relies on langCount and the views from onCreateView to size and place the window. Tab
 * picks go through handleTabSelected, which writes ItemViewHelper.playMode or moves the ViewPager.
 * onDestroyView detaches listeners and drops every view reference.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.artwork.ItemViewHelper;
import app.artwork.FragmentNavigator;
import app.favorite.SearchFragment;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

/**
 * Dialog for picking the voice search language, the action to run and the target tab.
 */
public class VoiceSearchDialog extends AppCompatDialogFragment {

    /**
     * Language buttons, passed index 0, 1 and 2 to VoiceSearchClickListener by styleLangButton.
     */
    public Button firstLangButton;
    public Button secondLangButton;
    public Button thirdLangButton;
    /**
     * Wired to ConfirmClickListener with this dialog, and its icon is cleared in onDestroyView.
     */
    public ImageButton closeButton;
    /**
     * Holds the find, play and shuffle tabs, and is hidden when the player fragment is a
     * SearchFragment.
     */
    public TabLayout actionTabLayout;
    /**
     * Tabs whose positions are used as ViewPager page indexes by handleTabSelected.
     */
    public TabLayout tapTabLayout;
    /**
     * Created once per dialog, so the same object posted in onCreateView is the one removed in
     * onDestroyView.
     */
    public final Runnable setupTask = new TabLayoutSetupRunnable(this);
    /**
     * Number of language buttons in use, from 1 to 3. It decides which buttons styleLangButton
     * wires, the corner radius of their backgrounds, and whether onStart widens the first button's
     * margins.
     */
    public int langCount = 1;
    /**
     * Selecting and reselecting a tab both call handleTabSelected, so tapping the current tab
     * applies its choice again.
     */
    public TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {}

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            handleTabSelected(VoiceSearchDialog.this, tab);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            handleTabSelected(VoiceSearchDialog.this, tab);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style has to be set in onCreate, before the dialog is built, for the platform
        // Material no-action-bar theme to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // attachToRoot is false because DialogFragment adds the returned view to its dialog
        // itself.
        final View root = layoutInflater.inflate(R.layout.dialog_voice_search, viewGroup, false);

        firstLangButton = root.findViewById(R.id.button_first_lang);
        secondLangButton = root.findViewById(R.id.button_second_lang);
        thirdLangButton = root.findViewById(R.id.button_third_lang);

        closeButton = root.findViewById(R.id.button_close);
        // The close icon is rendered as a bitmap sized to 24dp.
        closeButton.setImageBitmap(ArtworkLoader.drawableToBitmap(
                R.drawable.ic_common_close, ScreenUtils.dpToPx(24)));
        closeButton.setOnClickListener(new ConfirmClickListener(this));

        ThemeUtils.styleCard(root.findViewById(R.id.root));

        // Colors switch on ThemeUtils style mode 0 versus any other mode. styleLangButton repeats
        // the same primary text color rule, so the two must be changed together.
        final int accentColor = ThemeUtils.getStyleMode() == 0
                ? 0xFF604DBF
                : 0xD0FFB400;

        final int primaryTextColor = ThemeUtils.getStyleMode() == 0
                ? 0xFF13434F
                : 0xC0FFFFFF;

        ((TextView) root.findViewById(R.id.title))
                .setTextColor(primaryTextColor);

        Drawable d = closeButton.getDrawable();
        if(d != null) {
            DrawableCompat
                    .wrap(d)
                    .setTint(primaryTextColor);
        }

        actionTabLayout = root.findViewById(R.id.tab_layout_action);
        actionTabLayout.setSelectedTabIndicatorColor(accentColor);
        actionTabLayout.setTabTextColors(primaryTextColor, Color.WHITE);
        ScreenUtils.setTabLayoutFontSize(actionTabLayout, 15);

        boolean addTabMargin = false;
        // The flag is set only when an activity exists and its player fragment is a
        // SearchFragment. In that case the action tabs are hidden and the margins below fill the
        // space they leave.
        if(getActivity() != null && FragmentNavigator.findPlayerFragment(getActivity().getSupportFragmentManager()) instanceof SearchFragment) {
            addTabMargin = true;
        }

        if(addTabMargin) {
            actionTabLayout.setVisibility(View.GONE);

            // set bottom margin of lang button layout
            View buttonLayout = root.findViewById(R.id.button_layout);
            ScreenUtils.setViewMargins(buttonLayout, 0, 0, 0, ScreenUtils.dpToPx(35));

            // set top and bottom margins of the frame layout
            View frameLayout = root.findViewById(R.id.frame_layout);
            ScreenUtils.setViewMargins(frameLayout, 0, ScreenUtils.dpToPx(23), 0, ScreenUtils.dpToPx(25));
        }
        else {
            // Tab order is find, play, shuffle. The stored ItemViewHelper.playMode picks the
            // selected tab below and is written back from it in handleTabSelected, so reordering
            // these tabs changes which action a stored value means.
            TabLayout.Tab tab = actionTabLayout.newTab();
            tab.setText(getString(R.string.dialog_voice_search_action_find));
            // The second argument is true only for the first tab added, so the find tab starts
            // selected until selectTab runs below.
            actionTabLayout.addTab(tab, actionTabLayout.getTabCount() == 0);

            tab = actionTabLayout.newTab();
            tab.setText(getString(R.string.dialog_voice_search_action_play));
            actionTabLayout.addTab(tab, actionTabLayout.getTabCount() == 0);

            tab = actionTabLayout.newTab();
            tab.setText(getString(R.string.dialog_voice_search_action_shuffle));
            actionTabLayout.addTab(tab, actionTabLayout.getTabCount() == 0);

            // A value of -1 means no mode is loaded yet. The stored "voice_search_action"
            // preference is then read, with 0 (find) as the default.
            if(ItemViewHelper.playMode == -1) {
                ItemViewHelper.playMode = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getInt("voice_search_action", 0);
            }

            // playMode must be 0 to 2 to match one of the three tabs.
            actionTabLayout.selectTab(actionTabLayout.getTabAt(ItemViewHelper.playMode), true);
            // Posting delays the width adjustment until the tabs have been laid out.
            actionTabLayout.post(new TabWidthAdjuster(this));
        }

        tapTabLayout = root.findViewById(R.id.dialog_tap_layout);
        tapTabLayout.setSelectedTabIndicatorColor(accentColor);
        tapTabLayout.setTabTextColors(primaryTextColor, Color.WHITE);
        ScreenUtils.setTabLayoutFontSize(tapTabLayout, 12);

        if(MainActivity.subFragmentShowing) {
            tapTabLayout.setVisibility(View.GONE);

            // When both tab rows are hidden, the 35dp margin set earlier stays. When only the tap
            // row is hidden, the buttons get 20dp.
            if(!addTabMargin) {
                // set bottom margin of lang button layout
                View buttonLayout = root.findViewById(R.id.button_layout);
                ScreenUtils.setViewMargins(buttonLayout, 0, 0, 0, ScreenUtils.dpToPx(20));
            }
        }
        else {
            // The order all list, album, artist, folder, playlist must match the pager's page
            // order, because a tab's position is passed to setCurrentItem.
            // MainActivity.selectedTab picks the starting tab.
            TabLayout.Tab tab = tapTabLayout.newTab();
            tab.setText(getString(R.string.all_list));
            tapTabLayout.addTab(tab, tapTabLayout.getTabCount() == 0);

            tab = tapTabLayout.newTab();
            tab.setText(getString(R.string.album));
            tapTabLayout.addTab(tab, tapTabLayout.getTabCount() == 0);

            tab = tapTabLayout.newTab();
            tab.setText(getString(R.string.artist));
            tapTabLayout.addTab(tab, tapTabLayout.getTabCount() == 0);

            tab = tapTabLayout.newTab();
            tab.setText(getString(R.string.folder));
            tapTabLayout.addTab(tab, tapTabLayout.getTabCount() == 0);

            tab = tapTabLayout.newTab();
            tab.setText(getString(R.string.playlist));
            tapTabLayout.addTab(tab, tapTabLayout.getTabCount() == 0);

            tapTabLayout.selectTab(tapTabLayout.getTabAt(MainActivity.selectedTab), true);
        }

        // The setup task is posted even when the tap row is hidden.
        tapTabLayout.post(setupTask);

        // get the device's default language
        firstLangButton.setText(Locale.getDefault().getDisplayLanguage());

        // With no "DialogVoiceSearch.languages" argument, one button labelled with the start
        // string is used. Two entries give three buttons, for example ["A","B"] puts A on the
        // second and B on the third. One entry gives two buttons. A length of zero or more than
        // two leaves langCount at 1, and the first button keeps the locale name.
        String[] langs = null;
        Bundle b = getArguments();
        if(b != null) {
            langs = b.getStringArray("DialogVoiceSearch.languages");
        }

        if(langs == null) {
            firstLangButton.setText(getString(R.string.sleep_timer_button_start));
            secondLangButton.setVisibility(View.GONE);

            hideSpacers(root);

            langCount = 1;
        }
        else if(langs.length == 2) {
            hideSpacers(root);

            thirdLangButton.setVisibility(View.VISIBLE);

            secondLangButton.setText(langs[0]);
            thirdLangButton.setText(langs[1]);

            langCount = 3;
        }
        else if(langs.length == 1) {
            secondLangButton.setText(langs[0]);

            langCount = 2;
        }

        // Only buttons up to langCount get a background and a click listener.
        styleLangButton(firstLangButton, 0);

        if(langCount >= 2) {
            styleLangButton(secondLangButton, 1);
        }

        if(langCount >= 3) {
            styleLangButton(thirdLangButton, 2);
        }

        return root;
    }

    /**
     * Listeners hold this fragment, so they are cleared and the views are dropped to keep detached
     * views from referring back to it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(firstLangButton != null) {
            firstLangButton.setOnClickListener(null);
        }
        if(secondLangButton != null) {
            secondLangButton.setOnClickListener(null);
        }
        if(thirdLangButton != null) {
            thirdLangButton.setOnClickListener(null);
        }
        if(closeButton != null) {
            closeButton.setOnClickListener(null);
        }

        ArtworkLoader.clearImage(closeButton);

        if(actionTabLayout != null) {
            actionTabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }

        if(tapTabLayout != null) {
            // Only the listener setup this dialog posted to the tab layout is removed.
            if(tapTabLayout.getHandler() != null) {
                tapTabLayout.removeCallbacks(setupTask);
            }

            tapTabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }

        firstLangButton = null;
        secondLangButton = null;
        thirdLangButton = null;
        closeButton = null;
        actionTabLayout = null;
        tapTabLayout = null;
        tabSelectedListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // Window layout happens here because the dialog and its window exist by onStart.
        if(dialog != null && dialog.getWindow() != null && getActivity() != null) {

            boolean centerGravity = true;
            // With no arguments the dialog is centered. When arguments exist but lack the key,
            // getBoolean returns false and the dialog sits at the bottom.
            Bundle b = getArguments();
            if(b != null) {
                centerGravity = b.getBoolean("DialogVoiceSearch.gravity.center");
            }

            final Window window = dialog.getWindow();

            float dimAmount = 0.25f;
            // At the bottom, a 62dp inset on the transparent background lifts the dialog above the
            // screen edge.
            int bottomMargin = !centerGravity
                    ? ScreenUtils.dpToPx(62)
                    : 0;

            ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
            window.setDimAmount(dimAmount);
            window.setBackgroundDrawable(new InsetDrawable(
                    transparent, 0, 0, 0, bottomMargin));
            window.setGravity(centerGravity
                    ? Gravity.CENTER
                    : Gravity.BOTTOM);

            // get the available screen space
            Point size = ScreenUtils.getScreenSize();
            // Example, if dpToPx(450) is 900 and dpToPx(6) is 12: a phone with smallest width 720
            // gets min(900, 708) = 708. A tablet with smallest width 1600 gets max(1040, 900) =
            // 1040.
            int smallestWidth = Math.min(size.x, size.y);
            boolean isTablet = !AppUtils.isPhone();

            if(isTablet && tapTabLayout != null) {
                // fixed tab mode
                tapTabLayout.setTabMode(1);
            }

            // resize if necessary
            int dialogWidth = isTablet
                    ? Math.max((int) (smallestWidth * 0.65f),
                    Math.min(ScreenUtils.dpToPx(450), smallestWidth))
                    : Math.min(ScreenUtils.dpToPx(450), smallestWidth - ScreenUtils.dpToPx(6));

            window.setLayout(
                    dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            // With a single button, margins of a third of the width on each side leave it the
            // middle third; for example, 708 gives 236 per side.
            if(langCount == 1 && firstLangButton != null) {
                // scale margins to correct width
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)
                        firstLangButton.getLayoutParams();

                int margin = dialogWidth / 3;

                p.setMargins(margin, ScreenUtils.dpToPx(5), margin, ScreenUtils.dpToPx(5));

                firstLangButton.setLayoutParams(p);
            }
        }
    }

    /**
     * The playMode argument is the button's index, passed to VoiceSearchClickListener. Corners are
     * 100 with one button and 10 otherwise, with a 1-wide stroke in the primary text color.
     */
    public final void styleLangButton(Button b, int playMode) {

        final int primaryTextColor = ThemeUtils.getStyleMode() == 0
                ? 0xFF13434F
                : 0xC0FFFFFF;

        b.setBackground(ArtworkLoader.createRoundedDrawableWithStroke(
                ThemeUtils.getStyleMode() == 0 ? 0xFFF2F4F9 : 0xFF191919, langCount == 1
                        ? 100 : 10, 1, primaryTextColor));

        b.setTextColor(primaryTextColor);
        b.setOnClickListener(new VoiceSearchClickListener(this, playMode));
    }

    /**
     * The tab's parent view tells the rows apart. Action tab positions become
     * ItemViewHelper.playMode, and tap tab positions become the pager page. A tab without a parent
     * is ignored.
     */
    public static void handleTabSelected(VoiceSearchDialog dialog, TabLayout.Tab tab) {

        final int playMode = tab.getPosition();
        final HorizontalScrollView parentView = tab.parent;

        if(parentView == null) {
            return;
        }

        if(parentView.getId() == R.id.tab_layout_action) {
            ItemViewHelper.playMode = playMode;
        }
        else if(tab.parent.getId() == R.id.dialog_tap_layout) {
            // Errors from switching the page are printed rather than thrown, so a tab tap cannot
            // crash the dialog.
            try {
                if(dialog.getActivity() instanceof MainActivity) {
                    final ViewPager pager = ((MainActivity) dialog.getActivity()).viewPager;
                    if(pager != null) {
                        pager.setCurrentItem(playMode);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All three spacer ids must exist in the inflated layout, since each lookup is used without a
     * null check.
     */
    public final void hideSpacers(View rootView) {
        rootView.findViewById(R.id.spacer1).setVisibility(View.GONE);
        rootView.findViewById(R.id.spacer2).setVisibility(View.GONE);
        rootView.findViewById(R.id.spacer3).setVisibility(View.GONE);
    }
}
