/*
 * Shows a song's lyrics in an editable, themed dialog. newInstance stores the Song in the
 * arguments under "audio", and onCreateView reads it back to fill the title and text box.
 * onCreateView also wires the search, clear, paste and save buttons to listener objects built with
 * this fragment. onStart sizes the window from the screen size and the device form. onCreateDialog
 * swaps the window animation while the main activity's bottom sheet is expanded.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.LyricsLoader;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.audio.library.Song;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;

public class EditLyricDialog extends AppCompatDialogFragment {
    /**
     * Public so code holding this fragment can reach the text box; it is set in onCreateView and
     * is null again after onDestroyView.
     */
    public EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_edit_lyric, container, false);

        editText = rootView.findViewById(R.id.edit_text);
        TextView titleView = rootView.findViewById(R.id.text_title);

        ImageButton clearText = rootView.findViewById(R.id.button_delete);
        ImageButton searchWeb = rootView.findViewById(R.id.button_search);

        Button buttonPaste = rootView.findViewById(R.id.button_paste);
        Button buttonOk = rootView.findViewById(R.id.button_ok);
        Button buttonCancel = rootView.findViewById(R.id.button_cancel);

        // Cancel is wired before the arguments check, so it still works when the early return
        // below skips every other listener.
        buttonCancel.setOnClickListener(new CloseClickListener2(this));

        ThemeUtils.applyTextColor(titleView);
        ThemeUtils.styleCard(rootView.findViewById(R.id.root));

        ThemeUtils.styleEditText(editText, false);
        ThemeUtils.styleButton(buttonOk, true);
        ThemeUtils.styleButton(buttonCancel, false);
        ThemeUtils.styleButton(buttonPaste, true);

        ThemeUtils.tintDrawable(clearText);
        ThemeUtils.tintDrawable(searchWeb);

        // Style mode 0 picks the light fill and any other mode picks the dark one; the scroll area
        // gets a rounded background of that color with radius 10.
        int themeColor = ThemeUtils.getStyleMode() == 0 ? 0xFFF2F4F9 : 0xFF232323;
        rootView.findViewById(R.id.scroll_view).setBackground(ArtworkLoader.createRoundedDrawable(themeColor, 10));

        Bundle b = getArguments();

        // Without arguments the dialog shows an empty, styled editor whose only working button is
        // Cancel.
        if (b == null) return rootView;

        // Null when nothing was stored under "audio"; the title is then left as inflated, but the
        // search listener and the lyric lookup still receive the null song.
        Song song = (Song) b.getSerializable("audio");

        if (song != null)
            titleView.setText(song.title);

        searchWeb.setOnClickListener(new WebSearchClickListener(this, song));

        String lyrics = LyricsLoader.getLyrics(song);

        editText.setText(lyrics);

        clearText.setOnClickListener(new ClearTextClickListener(this));
        buttonPaste.setOnClickListener(new PasteLyricClickListener(this));
        buttonOk.setOnClickListener(new LyricsSaveClickListener(this));

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // If the fragment is not attached to an activity, the window keeps its default
                // background, gravity and size.
                if (getActivity() == null) return;

                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
                window.setDimAmount(0.25f);

                Point screenSize = ScreenUtils.getScreenSize();
                float finalWidth = 0f;
                float finalHeight = 0.9f;

                // Phones use 95% of the screen width in portrait and 65% in landscape, with 90% of
                // the height. Other devices use 75% by 75% in portrait, or 39% width by 90% height
                // in landscape. For example, a 1080×2340 portrait phone gets 1026×2106, truncated
                // to whole pixels by the int casts.
                if (AppUtils.isPhone()) {
                    finalWidth = ScreenUtils.isPortrait() ?
                            screenSize.x * 0.95f : screenSize.x * 0.65f;
                } else {
                    if (ScreenUtils.isPortrait()) {
                        finalWidth = screenSize.x * 0.75f;
                        finalHeight = 0.75f;
                    } else {
                        finalWidth = screenSize.x * 0.39f;
                    }
                }

                window.setLayout((int) finalWidth, (int) (screenSize.y * finalHeight));
            }
        }
    }

    /**
     * Song must be Serializable for putSerializable; onCreateView reads it back under the same
     * "audio" key.
     */
    public static EditLyricDialog newInstance(Song song) {
        EditLyricDialog dialog = new EditLyricDialog();
        Bundle bArgs = new Bundle();

        bArgs.putSerializable("audio", song);
        dialog.setArguments(bArgs);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets back presses and outside taps close the dialog, and applies the no-action-bar
        // Material theme before the dialog is built.
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Dialog_NoActionBar);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super.onDestroyView() so the field no longer refers to the inflated view.
        editText = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The static flag is read only when the dialog is created, so expanding the sheet later
        // does not change the animation.
        if (MainActivity.bottomSheetExpanded && dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationMenu;
        }
        return dialog;
    }
}
