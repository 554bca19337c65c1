/*
 * Shows one of two read-only texts in a dialog fragment, chosen by the int argument "what": 0
 * gives the reverb explanation with no title or divider, 1 gives the license text read from an
 * asset file under a license title. onCreateView stores the choice in infoType, which onStart then
 * uses to size the window, so onCreateView must run first. A fragment recreated from saved state
 * dismisses itself in onCreate.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;

import java.io.IOException;
import java.io.InputStream;

import app.artwork.AppUtils;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;

public class InfoDialog extends AppCompatDialogFragment {
    /**
     * Stays -1 when there are no arguments; onStart then takes the non-license width and the full
     * 90% height.
     */
    public int infoType = -1;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When recreated from saved state, calls dismiss() right away.
        if (bundle != null) {
            dismiss();
        }

        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_info, container, false);

        TextView titleText = rootView.findViewById(R.id.title);
        View divider = rootView.findViewById(R.id.line_top);
        TextView mainText = rootView.findViewById(R.id.text_view);
        mainText.setTypeface(Typeface.DEFAULT);
        Button cancelButton = rootView.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new DismissClickListener(this));

        ThemeUtils.styleCard(rootView.findViewById(R.id.root));
        ThemeUtils.applyTextColor(titleText);
        ThemeUtils.styleDivider(divider);
        ThemeUtils.styleButton(cancelButton, true);

        int textColor = ThemeUtils.getStyleMode() == 0 ? 0xFF777777 : 0xFFAAAAAA;
        mainText.setTextColor(textColor);

        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 for a missing key, so arguments without "what" show the
            // reverb text; other values leave the layout's own texts.
            infoType = args.getInt("what");

            if (infoType == 0) {
                divider.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                mainText.setText(getString(R.string.reverb_info));

                View scrollView = rootView.findViewById(R.id.scroll_view);
                // The space of the hidden title is replaced by a 32dp top margin on the scroll
                // view.
                ScreenUtils.setViewMargins(scrollView, 0, ScreenUtils.dpToPx(32.0F), 0, 0);
            } else if (infoType == 1) {
                titleText.setText(getString(R.string.settings_about_license_title));

                AssetManager assetManager = MyApp.instance.getAssets();
                try {
                    InputStream inputStream = assetManager.open("open_source_license.txt");
                    // The buffer is sized from available() and filled by one read; new String uses
                    // the platform default charset, and on IOException the text stays as the
                    // layout set it.
                    byte[] bytes = new byte[inputStream.available()];
                    inputStream.read(bytes);
                    inputStream.close();
                    mainText.setText(new String(bytes));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null && getActivity() != null) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.CENTER);
            window.setDimAmount(0.25F);

            Point screenSize = ScreenUtils.getScreenSize();
            float multiplier;
            if (AppUtils.isPhone()) {
                // The license dialog takes 95% of the short side on every device; other types take
                // 87% on phones and 65% otherwise.
                multiplier = infoType != 1 ? 0.87F : 0.95F;
            } else {
                multiplier = infoType != 1 ? 0.65F : 0.95F;
            }

            // Example: a 1080x2340 portrait phone gives 1080 * 0.87 = 939 pixels wide for the
            // reverb text.
            int shortSide = ScreenUtils.isPortrait() ? screenSize.x : screenSize.y;
            int dialogWidth = (int) ((float) shortSide * multiplier);

            int dialogHeight;
            if (infoType == 0) {
                int maxHeight = (int) ((float) screenSize.y * 0.9F);
                // Reverb text gets the smaller of dpToPx(325) and 90% of screen height, 2106 on
                // that phone; other types always take the 90%.
                dialogHeight = Math.min(ScreenUtils.dpToPx(325.0F), maxHeight);
            } else {
                dialogHeight = (int) ((float) screenSize.y * 0.9F);
            }

            window.setLayout(dialogWidth, dialogHeight);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
