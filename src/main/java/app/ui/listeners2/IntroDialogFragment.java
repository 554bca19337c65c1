/*
 * Builds a full-screen dialog that asks for the storage permission. onCreateView inflates the
 * layout, loads and downsizes a placeholder image from assets, picks the portrait or landscape
 * button row, wires the grant and exit listeners, and posts a LayoutCenterTask that later calls
 * updatePermissionUi. The fragment is registered with EventBus from onCreate until onDestroy, and
 * relabels the grant button whenever a permission-state change event arrives. onStart and
 * onCreateDialog style the dialog window, while onDestroyView detaches the listeners and recycles
 * the shown bitmap.
 */
package app.ui.listeners2;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatImageView;

import app.artwork.ArtworkLoader;
import app.artwork.PermissionPrefs;
import app.artwork.ScreenUtils;
import app.event.UiEvent;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Full-screen intro dialog for the storage permission. onDestroyView nulls the view fields, so later
 * callers check them for null.
 */
public class IntroDialogFragment extends AppCompatDialogFragment {
    /**
     * exitButton and grantButton refer to whichever orientation's pair onCreateView picked, not
     * both pairs.
     */
    public Button exitButton;
    public Button grantButton;
    public AppCompatImageView imageView;
    public LinearLayout rootLayout;
    public ScrollView scrollView;
    public TextView textPermissionSetting;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        int buttonLayoutId;
        int grantButtonId;
        View view = layoutInflater.inflate(R.layout.dialog_intro, viewGroup, false);
        this.imageView = view.findViewById(R.id.image_view);
        this.textPermissionSetting = view.findViewById(R.id.text_permission_setting);
        this.scrollView = view.findViewById(R.id.scroll_view);
        this.rootLayout = view.findViewById(R.id.root_content);
        // Any failure while loading or scaling the placeholder is only printed; the dialog still
        // opens, without the image and without the gradient.
        try {
            Bitmap placeholder;
            // try-with-resources closes the asset stream as soon as decoding finishes.
            try (InputStream inputStream = MyApp.instance.getAssets().open("placeholder.jpg")) {
                placeholder = BitmapFactory.decodeStream(inputStream);
            }
            // decodeStream gives null for data it cannot decode; then neither the image nor the
            // gradient background is set.
            if (placeholder != null) {
                // Screen size is cached in ArtworkLoader statics; a zero in either dimension is
                // treated as unset and refreshed before use.
                if (ArtworkLoader.screenWidth == 0 || ArtworkLoader.screenHeight == 0) {
                    ArtworkLoader.updateScreenSize();
                }
                // The longer screen side caps the image height. Example: on a 1080 x 2400 screen
                // max is 2400, so a 2000-pixel-tall placeholder is shown as is and a
                // 3000-pixel-tall one goes to scaleBitmap with 2400.
                int max = Math.max(ArtworkLoader.screenWidth, ArtworkLoader.screenHeight);
                // max <= 0 covers a screen size that is still unknown after the refresh; the
                // bitmap is then shown unscaled.
                if (max <= 0 || placeholder.getHeight() <= max) {
                    this.imageView.setImageBitmap(placeholder);
                } else {
                    Bitmap scaled = ArtworkLoader.scaleBitmap(placeholder, max);
                    // The full-size bitmap is recycled right after scaling, and only the scaled
                    // result is handed to the view.
                    placeholder.recycle();
                    this.imageView.setImageBitmap(scaled);
                }
                // The top colour is the same int that onStart gives the status bar, so the
                // gradient meets the bar seamlessly.
                view.findViewById(R.id.linear_root).setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-16773350, -1610612736}));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Portrait and landscape each have their own button row in the layout; only the chosen row
        // is made visible and wired, so the other stays as the layout defines it.
        if (ScreenUtils.isPortrait()) {
            buttonLayoutId = R.id.button_layout_port;
            grantButtonId = R.id.button_grant_port;
            this.exitButton = view.findViewById(R.id.button_exit_port);
        } else {
            // In landscape the image is centre-cropped to fill the wider view.
            this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            buttonLayoutId = R.id.button_layout_land;
            grantButtonId = R.id.button_grant_land;
            this.exitButton = view.findViewById(R.id.button_exit_land);
        }
        view.findViewById(buttonLayoutId).setVisibility(View.VISIBLE);
        this.grantButton = view.findViewById(grantButtonId);
        this.grantButton.setOnClickListener(new MenuClickListener(this));
        this.exitButton.setBackground(ArtworkLoader.createRoundedDrawableWithStroke(0, 10, 1.0f, -1056964609));
        this.exitButton.setOnClickListener(new DismissClickListener(this));
        ScreenUtils.setTextViewsSize(new View[]{this.grantButton, this.exitButton}, 15);
        // The locale string begins with the language code, e.g. ko_KR; the length check keeps
        // substring(0, 2) from throwing on a shorter string.
        String locale = Locale.getDefault().toString();
        if (locale.length() >= 2 && "ko".equals(locale.substring(0, 2))) {
            // For Korean, these texts and the settings hint are switched to the default typeface.
            for (int textId : new int[]{R.id.text_welcome, R.id.text_permission1, R.id.text_permission2, R.id.text_storage}) {
                ((TextView) view.findViewById(textId)).setTypeface(Typeface.DEFAULT);
            }
            this.textPermissionSetting.setTypeface(Typeface.DEFAULT);
        }
        // Posted so it runs after layout, when the scroll view and root heights it compares are
        // known.
        view.post(new LayoutCenterTask(this));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate, so the fragment receives events for its whole
        // lifetime, across view re-creation.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Lets back press or an outside tap close the dialog.
        setCancelable(true);
        EventBus.getDefault().register(this);
        // setStyle has to run before the dialog is created, which is why it is called here and not
        // in onCreateView.
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(UiEvent uiEvent) {
        if ("EventsToUI.PERMISSION_STATE_CHANGED".equals(uiEvent.name)) {
            updatePermissionUi();
        }
    }

    /**
     * After a never-ask-again choice the grant button becomes a settings prompt and the hint text
     * is shown; otherwise the grant label returns and the hint is hidden.
     */
    public final void updatePermissionUi() {
        // Null before onCreateView builds the view and after onDestroyView, so events arriving then
        // are ignored.
        if (this.grantButton == null) {
            return;
        }
        if (PermissionPrefs.isNeverAskAgain()) {
            this.grantButton.setText(getString(R.string.permission_setting));
            // The hint view is checked on its own, so the button label is still updated even if
            // the hint is null.
            if (this.textPermissionSetting == null) {
                return;
            }
            this.textPermissionSetting.setVisibility(View.VISIBLE);
            return;
        }
        this.grantButton.setText(getString(R.string.dialog_intro_permission_grant));
        if (this.textPermissionSetting == null) {
            return;
        }
        this.textPermissionSetting.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.grantButton != null) {
            // Removing the listeners drops the buttons' references to listener objects that hold
            // this fragment.
            this.grantButton.setOnClickListener(null);
        }
        if (this.exitButton != null) {
            this.exitButton.setOnClickListener(null);
        }
        this.grantButton = null;
        this.exitButton = null;
        if (this.imageView != null) {
            Drawable drawable = this.imageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    // This is the placeholder or its scaled copy set in onCreateView, freed here
                    // together with the view.
                    bitmap.recycle();
                }
                // Unhooks the drawable from the view it was drawn in.
                drawable.setCallback(null);
            }
            this.imageView = null;
        }
        this.textPermissionSetting = null;
        this.scrollView = null;
        this.rootLayout = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because by then the dialog and its window exist.
        Dialog dialog = this.getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // A transparent window background lets the layout's own gradient show edge to edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The fullscreen theme hides the status bar; clearing the flag brings it back so the
            // colour set next is visible.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setStatusBarColor(-16773350);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        if (dialog.getWindow() != null) {
            // requestFeature must come before any content is set, so it runs right after the
            // dialog is created.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Gives the dialog its enter and exit animation style.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogIntroAnimation;
        }
        return dialog;
    }
}
