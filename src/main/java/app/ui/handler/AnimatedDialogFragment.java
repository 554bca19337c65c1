/*
 * Base dialog fragment that gives its dialogs a Material no-action-bar style. While MainActivity's
 * bottom sheet is expanded, it also gives them a menu animation. It asks for the soft keyboard
 * once the view exists, and it can lay the window out as a centred, transparent, lightly dimmed
 * box. applyDialogLayout returns without effect until the dialog, its window and the activity all
 * exist, so it is called after the dialog has been created.
 */
package app.ui.handler;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.artwork.AppUtils;
import app.artwork.ScreenUtils;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;

public class AnimatedDialogFragment extends AppCompatDialogFragment {
  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    final Dialog dialog = super.onCreateDialog(savedInstanceState);
    // The flag is read once, at creation. A dialog created while it is false keeps the theme's
    // animation.
    if (MainActivity.bottomSheetExpanded && dialog.getWindow() != null) {
      dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationMenu;
    }
    return dialog;
  }

  public void applyDialogLayout() {
    if (getDialog() == null || getDialog().getWindow() == null) return;
    final Activity activity = getActivity();
    if (activity == null) return;

    final Window window = getDialog().getWindow();

    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    window.setGravity(Gravity.CENTER);
    window.setDimAmount(0.25f);

    final Point size = ScreenUtils.getScreenSize();
    // Uses the shorter screen side, so rotation keeps the width: 95% on phones and 59% otherwise.
    // For example, a 1080 x 2340 phone gives 1026 px.
    final int windowWidth = (int)(Math.min(size.x, size.y) * (AppUtils.isPhone() ? 0.95f : 0.59f));

    final int threshold = ScreenUtils.dpToPx(450);
    // The width is capped at 450 dp, and the height wraps the content.
    window.setLayout(windowWidth > threshold ? threshold : windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    if (getDialog() != null && getDialog().getWindow() != null) {
      getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Dialog_NoActionBar);
  }
}
