package app.ui.dialog;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;

import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;

import com.peldero.frannyplayer.R;

/**
 * Centered confirmation dialog with a cancel button, a confirm button, a third button and a
 * checkbox. `SelectionConfirmClickListener` reads the public `sleepCheckBox` on confirm and stores
 * equalizer type 1 when it is ticked. The third button is handled by `EqualizerClickListener`.
 * Views are built in `onCreateView`, and the window is sized in `onStart` once the dialog window
 * exists.
 */
public class SelectionDialog extends AppCompatDialogFragment {
    public AppCompatCheckBox sleepCheckBox;

    //region View management
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A framework dialog theme without an action bar is applied before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_selection, container, false);

        ThemeUtils.styleCard(view.findViewById(R.id.root));
        ThemeUtils.styleDivider(view.findViewById(R.id.line_top));

        TextView textView = view.findViewById(R.id.title);
        ThemeUtils.applyTextColor(textView);

        Button negativeButton = view.findViewById(R.id.button_cancel);
        // Cancel only dismisses; the other two buttons are styled separately below.
        negativeButton.setOnClickListener(new DismissClickListener5(this));
        ThemeUtils.styleButton(negativeButton, true);

        Button positiveButton = view.findViewById(R.id.button1);
        positiveButton.setOnClickListener(new SelectionConfirmClickListener(this));
        positiveButton.setTypeface(Typeface.SANS_SERIF);

        Button thirdButton = view.findViewById(R.id.button2);
        thirdButton.setOnClickListener(new EqualizerClickListener(this));
        thirdButton.setTypeface(Typeface.SANS_SERIF);

        int backgroundColor = ThemeUtils.getStyleMode() == 0
                ? -854791 : -14474461;
        // The confirm and third buttons share text size, a rounded background and text color.
        // Style 0 gets light colors and every other mode dark ones.
        TextView[] buttons = new TextView[] { positiveButton, thirdButton };
        int textColor = ThemeUtils.getStyleMode() == 0
                ? -15514801 : -1;
        ScreenUtils.setTextViewsSize(buttons, 15);
        for (TextView button : buttons) {
            button.setBackground(ArtworkLoader.createRoundedDrawable(backgroundColor, 10));
            button.setTextColor(textColor);
        }

        sleepCheckBox = view.findViewById(R.id.checkbox);
        // light text color for dark theme
        ScreenUtils.setTextViewSize(sleepCheckBox, 15);
        // Style mode 1 gets one fixed light color for both the text and the box tint, whether
        // checked or not.
        if (ThemeUtils.getStyleMode() == 1) {
            sleepCheckBox.setTextColor(-2302756);
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_checked }, // checked
                    new int[] { }
            };
            int[] colors = new int[] {
                    -2302756,
                    -2302756
            };
            sleepCheckBox.setButtonTintList(new ColorStateList(states, colors));
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null && getActivity() != null) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            // A light dim of 0.25 is applied behind the dialog.
            window.setDimAmount(0.25f);
            Point screenSize = ScreenUtils.getScreenSize();
            int screenWidth = screenSize.x;
            float widthPercent;
            // Width is 87% of the shorter screen side on phones and 59% elsewhere. For example,
            // 1080x2340 on a phone gives 939 px, and 1600x2560 on a tablet gives 944 px. Height
            // wraps the content.
            if (!AppUtils.isPhone()) widthPercent = 0.59f;
            else                     widthPercent = 0.87f;
            window.setLayout((int) (Math.min(screenWidth, screenSize.y) * widthPercent),
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
    //endregion
}
