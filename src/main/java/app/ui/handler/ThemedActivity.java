/*
 * Base activity for secondary screens that draw a translucent app bar over a full-screen
 * background. initToolbar must run after the content view is set, because it finds the root,
 * background, app bar, back button and title views by id. It also registers the activity with the
 * event bus, and onDestroy undoes that. Dark themes get a dark fill with a night tint. Light
 * themes get the palette's selected backdrop image or gradient.
 */
package app.ui.handler;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import app.artwork.ArtworkLoader;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.event.UiEvent;
import app.ui.listeners.ThemePaletteAdapter;

import com.peldero.frannyplayer.R;
import com.google.android.material.appbar.AppBarLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ThemedActivity extends AppCompatActivity {
  public View rootView;
  public ImageView backgroundImage;

  public void initToolbar(String title) {
    getWindow().setBackgroundDrawable(null);
    AppBarLayout linearLayout = findViewById(R.id.appBar);
    // Theme 0 gets a translucent black bar with alpha 0x50, and every other cached theme gets an
    // opaque black bar.
    linearLayout.setBackgroundColor(ThemeUtils.cachedTheme == 0 ? 0x50000000 : Color.BLACK);
    rootView = findViewById(R.id.root);
    backgroundImage = findViewById(R.id.image_view_root);

    // These flags let content draw under the status bar. InsetsListener then pads the app bar so
    // its contents stay below the status bar.
    getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    ViewCompat.setOnApplyWindowInsetsListener(rootView, new InsetsListener(this, linearLayout));

    ScreenUtils.setLightNavigationBar(this, true);
    getWindow().setNavigationBarColor(Color.BLACK);
    // Set the status bar icon colors.
    ScreenUtils.setLightStatusBar(this, true);

    if (!ThemeUtils.isLightTheme()) {
      backgroundImage.setBackgroundColor(0xff282828);
      final View tintView = findViewById(R.id.night_mode_tint);
      tintView.setBackgroundColor(ThemeUtils.getOverlayColor());
      tintView.setVisibility(View.VISIBLE);
    } else if (backgroundImage != null) {
      // A backdrop image wins when themeIndex is non-negative. If neither index is non-negative,
      // the image is left as inflated.
      if (ThemePaletteAdapter.themeIndex >= 0) {
        final int resId;
        // An out-of-range theme index falls back to resource id 0 instead of reading past the
        // array.
        if (ThemePaletteAdapter.backdropResIds.length <= ThemePaletteAdapter.themeIndex) {
          resId = 0;
        } else {
          resId = ThemePaletteAdapter.backdropResIds[ThemePaletteAdapter.themeIndex];
        }
        backgroundImage.setImageBitmap(ArtworkLoader.loadResourceBitmap(resId));
      } else if (ThemePaletteAdapter.gradientIndex >= 0) {
        final int colorIndex;
        // An out-of-range gradient index falls back to the first entry. For example, index 9 with
        // four gradients uses gradientColors[0], whose positions 0 and 1 give the two gradient
        // colours.
        if (ThemePaletteAdapter.gradientColors.length <= ThemePaletteAdapter.gradientIndex) {
          colorIndex = 0;
        } else {
          colorIndex = ThemePaletteAdapter.gradientIndex;
        }
        final int[] colors = ThemePaletteAdapter.gradientColors[colorIndex];
        backgroundImage.setImageDrawable(ArtworkLoader.createGradient(colors[0], colors[1]));
      }
    }
    findViewById(R.id.button_back).setOnClickListener(new FinishClickListener(this));
    ((TextView)findViewById(R.id.text_title)).setText(title);
    EventBus.getDefault().register(this);
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  @Override
  public void finish() {
    super.finish();
    // Applies the fade pair on API 26 and above. Older versions keep the default transition.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onChange(UiEvent event) {
    // Event names are matched exactly. FINISH_AFFINITY closes this activity and the activities
    // below it in the task that share its affinity.
    if (event.name.equals("EventsToUI.FINISH_AFFINITY")) {
      finishAffinity();
    } else if (event.name.equals("EventsToUI.SHOW_TOAST")) {
      Toast.makeText(getApplicationContext(), event.message, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    ArtworkLoader.clearImage(backgroundImage);
  }
}
