/*
 * Gives a concrete activity its shared behaviour. It asks for storage permission and shows an
 * indefinite snackbar when that is denied, deletes tracks through MediaStore with the user's
 * confirmation, shows a volume readout, and opens the voice-search and equalizer screens. Several
 * flows poll on the main looper instead of waiting for a callback: the thumbnail thread is
 * rechecked every 3 seconds, and opening the equalizer retries every 100 ms. Permission state in
 * PermissionPrefs decides both the request path and the snackbar's action label, and subclasses
 * hear of a grant through onStoragePermissionChanged.
 */
package com.peldero.frannyplayer.abstracts;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.handler.ActivityClickListener;
import app.ui.handler.NoopResultHandler;
import app.ui.handler.PermissionClickListener;
import app.ui.handler.SpeechResultHandler;
import app.event.AppEvent;
import app.event.PlaybackEvent;
import app.library.ThumbnailTask;
import app.library.list.AlbumsFragment;
import app.ui.dialog.SelectionDialog;
import app.ui.dialog.VoiceSearchDialog;
import app.artwork.AlbumArtCache;
import app.artwork.ScreenUtils;
import app.artwork.FragmentNavigator;
import app.artwork.ArtworkLoader;
import app.artwork.PermissionPrefs;
import app.artwork.SettingsPrefs;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.playback.PlaybackController;
import app.player.core.widgets.SnackBarHolder;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.views.BSBehavior;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Базовая Activity, включающая базовые методы для {@link MainActivity}.
 */
public abstract class BaseActivity extends AppCompatActivity {


    /** Языковые коды для настройки "Распознавание голоса" */
    public String[] languageCodes;

    public SnackBarHolder dataHolder;

    /** Главный макет с CoordinatorLayout */
    public CoordinatorLayout coordinatorLayout;

    /** {@link NavigationView} боковой навигационной панели */
    public NavigationView navigationView;

    /** PendingDeleteUri used for delete Operations */
    public Uri pendingDeleteUri = null;

    /** Timer for {@link BaseActivity#scheduleUpdateCheck()} */
    public Handler updateHandler;

    /** Picture Creation Thread */
    public Thread uiUpdateThread;

    /** Иконки пунктов боковой навигационной панели. */
    public static final int[] navigationIcons = new int[]{
            R.drawable.ic_navigation_search,
            R.drawable.ic_navigation_equalizer,
            R.drawable.ic_navigation_media_scan,
            R.drawable.ic_navigation_timer,
            R.drawable.ic_navigation_duplicate,
            R.drawable.ic_navigation_last_played_list,
            R.drawable.ic_navigation_settings,
            R.drawable.ic_navigation_theme,
            R.drawable.ic_navigation_night_mode,
            R.drawable.ic_navigation_exit
    };

    /**
     * Its touchEnabled flag is written only by setBottomSheetLocked, and the flag is left alone
     * while this is still null.
     */
    public BSBehavior<View> bottomSheetBehavior;
    /**
     * Styled once, on the first adjustVolume call after it becomes non-null; volumeIconSet records
     * that the styling is done.
     */
    public TextView volumeTextView;
    public TextView headerArtistView;
    public TextView headerAlbumView;
    public TextView headerTrackView;
    /**
     * Fetched lazily from the application context on the first non-zero volume change, then
     * reused.
     */
    public AudioManager audioManager;
    public boolean volumeIconSet = false;
    /**
     * Holds the most recent permission snackbar so a later grant can dismiss it.
     */
    public Snackbar snackbar;

    /**
     * Holds the toast currently shown, so showToast can cancel it before showing the next one.
     */
    public Toast toast;

    /** Обработчик вспомогательных операций; замечание: следует использовать {@link
     * BaseActivity#getMainHandler()}. */
    public Handler mainHandler;

    /** Стандартный вызов при изменении разрешений хранилища. */
    public abstract void onStoragePermissionChanged(boolean isGranted);

    /**
     * App bar behaviour that takes no part in scrolling, neither nested scrolling from content nor
     * drags on the bar itself.
     */
    public static class AppBarNotScrollBehavior extends AppBarLayout.Behavior {
        /**
         * Returning false declines every nested scroll, so scrolling content never collapses or
         * expands the app bar.
         */
        @Override
        public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {return false;}
        /**
         * Always false, so onTouchEvent never consumes a touch on the app bar.
         */
        public boolean isScrollBlocked() {return false;}
        @Override
        public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout ablView, MotionEvent ev) {return isScrollBlocked();}
    }

    /** Определяет удаление трека. */
    public void deleteTrack(Song song) {
        // Builds the track's content URI from its MediaStore id, song.key.
        Uri targetUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.key);
        // Only API 29 takes the direct-delete path. There, deleting another app's media throws
        // RecoverableSecurityException, and that exception carries the system's confirmation
        // intent.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            try {
                getContentResolver().delete(targetUri, null, null);
            } catch (RecoverableSecurityException recoverableSecurityException) {
                // Records which URI is waiting for the user's confirmation before the confirmation
                // screen is launched.
                pendingDeleteUri = targetUri;
                IntentSender intentSender = recoverableSecurityException.getUserAction().getActionIntent().getIntentSender();
                try {
                    // asks the user to confirm the deletion
                    intentSenderLauncher.launch(new IntentSenderRequest.Builder(intentSender).build());
                } catch (Exception e) {e.printStackTrace();}
            } catch (Exception e) {e.printStackTrace();}
        }
        else {
            ArrayList<Uri> uriArrayList = new ArrayList<>();
            uriArrayList.add(targetUri);
            // createDeleteRequest gives a PendingIntent whose system dialog asks the user to
            // approve deleting every listed URI; here the list holds only this track.
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), uriArrayList);
            try {intentSenderLauncher.launch(new IntentSenderRequest.Builder(pendingIntent.getIntentSender()).build());}
            catch (Exception e) {e.printStackTrace();}
        }
    }

    /**
     * Изменяет громкость
     * @param volumeIncrement '0' скрывает индикатор громкости, положительное значение уменьшает громкость,
     *                        отрицательное увеличивает
     */
    public void adjustVolume(int volumeIncrement) {
        // The first call that finds the view styles it with a dark rounded background and a volume
        // icon above the text; later calls skip this block.
        if (!volumeIconSet) {
            if (volumeTextView != null) {
                volumeTextView.setTypeface(Typeface.DEFAULT);
                volumeTextView.setBackground(ArtworkLoader.createRoundedDrawable(0xFF232323, ScreenUtils.dpToPx(5.0F)));
                Drawable drawable = getResources().getDrawable(R.drawable.ic_common_volume, null);
                volumeTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                volumeIconSet = true;
            }
        }

        // Zero only hides the readout and passes true to setBottomSheetLocked, which sets the
        // sheet's touchEnabled flag to true; the stream volume is not changed.
        if (volumeIncrement == 0) {
            if (volumeTextView != null) {volumeTextView.setVisibility(View.INVISIBLE);}
            setBottomSheetLocked(true);
            return;
        }

        if(audioManager == null) {audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);}
        if(audioManager != null) {
            // Zero returns earlier, so here a positive step lowers the music stream by one step
            // and a negative step raises it. The final flag 0 shows no system volume UI.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, (volumeIncrement >= 0) ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE, 0);
            // Converts the current level to a whole percentage with integer division. For example,
            // level 7 of a maximum of 15 gives 700 / 15 = 46.
            String displayValue = String.valueOf((audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            if (volumeTextView != null) {
                volumeTextView.setText(displayValue);
                volumeTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Открывает настройки приложения, если запрос отключён пользователем, иначе запрашивает разрешения хранилища. */
    public void requestStoragePermission() {
        // Once the user has chosen never to be asked again, the system dialog can no longer
        // appear, so the app's details settings page is opened instead.
        if (PermissionPrefs.isNeverAskAgain()) {
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(uri);
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The activity finishes whether or not the settings screen could be started.
            finish();
        } else {
            // From API 29 only read access is requested; below it, write and read are requested
            // together. Request code 1000 is not checked in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    Build.VERSION.SDK_INT >= 29 ? new String[]{"android.permission.READ_EXTERNAL_STORAGE"}
                            : new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"}, 1000);
        }
    }

    /** Обработчик изменения разрешений. */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result decides the outcome. An empty result array, such as from a
        // cancelled request, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppEvent.post("EventsToAdapter.NOTIFY_DATA_CHANGE");
            PermissionPrefs.setNeverAskAgain(false);
            onStoragePermissionChanged(true);
            if (snackbar != null) {snackbar.dismiss();}
        } else {
            // shouldShowRequestPermissionRationale returns false after the user picks "don't ask
            // again", which is stored as the never-ask state. Below API 23 the value stays false,
            // so the state becomes true. An empty permissions array sets it to true, so the state
            // becomes false.
            boolean showRationale = false;
            if (permissions.length > 0) {
                if (Build.VERSION.SDK_INT >= 23) {showRationale = shouldShowRequestPermissionRationale(permissions[0]);}
            }
            else {showRationale = true;}

            // save never ask state
            PermissionPrefs.setNeverAskAgain(!showRationale);

            // permission denied, show snack bar
            showPermissionSnackbar();
        }
    }

    /** отображает {@link #snackbar} для разрешений. */
    public void showPermissionSnackbar() {
        View view = coordinatorLayout;
        // Without the coordinator layout there is nothing to attach the snackbar to, so nothing is
        // shown.
        if (view == null) {return;}

        String message = getString(R.string.permission_required);

        // create a new snackbar and store; Snackbar.make finds the CoordinatorLayout parent
        Snackbar newSnackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed; a later permission grant
        // dismisses it.
        snackbar = newSnackbar;

        Drawable drawable = newSnackbar.getView().getBackground();
        if(drawable != null) {
            // mutate gives this snackbar its own drawable state, so the tint does not spread to
            // other views sharing the same background.
            drawable = drawable.mutate();
            if(Build.VERSION.SDK_INT >= 22) {
                drawable.setTint(0xFF393939);
            }
            else {
                drawable.setColorFilter(0xFF393939, PorterDuff.Mode.SRC_IN);
            }
        }
        ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getMessageView().setTextColor(Color.WHITE);
        ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView().setTextColor(Color.YELLOW);
        View snackbarView = snackbar.getView();
        TextView snackBarTextView = snackbarView.findViewById(R.id.snackbar_text); // пояснение для разрешений
        // Both the message and the action button use the same small text size, set in pixels.
        if (snackBarTextView != null)snackBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getSmallTextSize(15));
        snackBarTextView = snackbarView.findViewById(R.id.snackbar_action); // кнопка в сообщении
        if (snackBarTextView != null)snackBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getSmallTextSize(15));

        // set an action for snack bar
        final int stringResId = PermissionPrefs.isNeverAskAgain() ? R.string.permission_setting : R.string.permission_grant;
        // The label follows the stored never-ask state: a settings label when the system dialog is
        // blocked, otherwise a grant label.
        String actionText = getString(stringResId);
        ActivityClickListener clickListener = new ActivityClickListener(this);
        // An empty label hides the action; a click runs the listener and dismisses the snackbar.
        snackbar.setAction(actionText, clickListener);

        // finally show snackbar through the snackbar manager
        snackbar.show();
    }

    /** Создаёт дескриптор обновления */
    public void scheduleUpdateCheck() {
        // Does nothing until storage permission is granted, because the task reads the song list.
        if (!MainActivity.permissionGranted) {return;}

        // The first call starts a ThumbnailTask thread for the current card width, songs and
        // cached artwork keys.
        if(uiUpdateThread == null) {
            Runnable backgroundJob = new ThumbnailTask(AlbumsFragment.calculateCardWidth(), AudioRepository.getSongs(), AlbumArtCache.getInstance().getKeys(), true);
            uiUpdateThread = new Thread(backgroundJob);
            uiUpdateThread.start();
        }
        else if(!uiUpdateThread.isAlive() && !ThumbnailTask.tryAcquire(true)) {
            // If the thread has ended and ThumbnailTask.tryAcquire(true) returns false, the
            // reference is dropped and the recursive call starts a new thread.
            uiUpdateThread = null;
            scheduleUpdateCheck();
        }
        else {
            // While the thread is running, or once tryAcquire succeeds, the check is rescheduled 3
            // seconds later. Removing pending callbacks first keeps at most one check queued.
            if(updateHandler == null) {
                updateHandler = new Handler(Looper.getMainLooper());
            }
            updateHandler.removeCallbacksAndMessages(null);
            updateHandler.postDelayed(this::scheduleUpdateCheck, 3000);
        }
    }

    public Handler getMainHandler() {
        // Created lazily on the main looper, so posted work runs on the UI thread.
        if(mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Открывает эквалайзер, дождавшись закрытия диалога "DialogEQ" и готовности плеера. */
    public void openEqualizerWhenReady() {
        // If the "DialogEQ" dialog is open, it is dismissed and the whole check runs again 100 ms
        // later, until the fragment is no longer found.
        Fragment fa = getSupportFragmentManager().findFragmentByTag("DialogEQ");
        if (fa instanceof SelectionDialog) {
            ((SelectionDialog)fa).dismiss();
            getMainHandler().postDelayed(this::openEqualizerWhenReady, 100);
            return;
        }
        // When the player does not exist yet, an initialize event is posted and readiness is
        // polled every 100 ms with no limit. The player mode is switched only after playerCreated
        // becomes true.
        if (!PlaybackController.playerCreated) {
            EventBus.getDefault().post(new PlaybackEvent("EventsToPlayer.INITIALIZE_MEDIA_PLAYER"));
            getMainHandler().postDelayed(new Runnable() {
                @Override public void run() {
                    if (PlaybackController.playerCreated) {
                        FragmentNavigator.setPlayerMode(getSupportFragmentManager(), 106);
                    } else {
                        getMainHandler().postDelayed(this, 100);
                    }
                }
            }, 100);
        }
        else {
            FragmentNavigator.setPlayerMode(getSupportFragmentManager(), 106);
        }
    }

    /**
     * Передаёт указанный флаг поведению нижней панели.
     */
    public void setBottomSheetLocked(boolean enable) {
        // Stores the flag as the behaviour's touchEnabled value.
        if (bottomSheetBehavior != null) {bottomSheetBehavior.touchEnabled = enable;}
    }

    /**
     * Открывает системную панель звуковых эффектов
     */
    public void openEqualizer() {
        Intent intent = new Intent(); intent.setAction(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        // Launching fails when no app handles the audio-effect control panel intent; the exception
        // is printed and nothing else happens.
        try { equalizerLauncher.launch(intent);}
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Отображает диалог голосового поиска для сохранённых в настройках языков
     */
    public void showVoiceSearchForSavedLanguages(boolean bottomSheetClosed) {
        // A stored value of 0 means no language was chosen, and it maps to -1. For example, 0 and
        // 3 give (3, -1), and 2 and 5 give (2, 5).
        int lang1 = SettingsPrefs.getSecondLanguage();
        int lang2 = SettingsPrefs.getThirdLanguage();
        if((lang1 == 0) && (lang2 == 0)) {showVoiceSearchDialog(-1, -1, bottomSheetClosed);}
        else if(lang1 == 0) {showVoiceSearchDialog(lang2, -1, bottomSheetClosed);}
        else if(lang2 == 0) {showVoiceSearchDialog(lang1, -1, bottomSheetClosed);}
        else {showVoiceSearchDialog(lang1, lang2, bottomSheetClosed);}
    }

    /**
     * Отображает диалог голосового поиска для указанных языков
     */
    public final void showVoiceSearchDialog(int lang1, int lang2, boolean bottomSheetClosed) {
        // The language code array is loaded once and then reused. Both indices select entries from
        // it.
        if(languageCodes == null) {languageCodes =  getResources().getStringArray(R.array.lang_code);}
        String[] langs = null;
        FragmentManager fm = getSupportFragmentManager();

        // Shows no second copy while a voice-search dialog is already attached, and nothing at all
        // while the activity is finishing.
        if ((fm.findFragmentByTag("DialogVoiceSearch") == null) && !isFinishing()) {
            // With lang1 equal to -1, lang2 is ignored and the languages argument stays null.
            // Otherwise it holds one or two localized language names.
            if (lang1 != -1) {
                Locale locale1 = new Locale(languageCodes[lang1], "");
                if (lang2 != -1) {
                    Locale locale2 = new Locale(languageCodes[lang2], "");
                    langs = new String[]{locale1.getDisplayLanguage(), locale2.getDisplayLanguage()};
                }
                else {langs = new String[]{locale1.getDisplayLanguage()};}
            }
            VoiceSearchDialog vsd = new VoiceSearchDialog();
            // The gravity flag passes bottomSheetClosed to the dialog under its centre key.
            Bundle bundle = new Bundle(); bundle.putStringArray("DialogVoiceSearch.languages", langs); bundle.putBoolean("DialogVoiceSearch.gravity.center", bottomSheetClosed);
            vsd.setArguments(bundle);
            vsd.show(fm, "DialogVoiceSearch");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.favorites);
        // Only the favorites item's custom action view gets the click listener; an item without an
        // action view is left as it is.
        if (item != null && item.getActionView() != null) {item.getActionView().setOnClickListener(new PermissionClickListener(this));}
        return true;
    }

    /**
     * Sets the header icons, then assigns navigation icons by position. The menu must have at
     * least as many items as navigationIcons, because getItem throws for an index out of range.
     */
    public void updateNavigationIcons() {
        ArtworkLoader.setTextIcon(headerTrackView, R.drawable.ic_nav_header_track);
        ArtworkLoader.setTextIcon(headerAlbumView, R.drawable.ic_nav_header_album);
        ArtworkLoader.setTextIcon(headerArtistView, R.drawable.ic_nav_header_artist);

        if (navigationView == null) {return;}
        Menu menu = navigationView.getMenu();

        for (int index = 0; index < navigationIcons.length; index++) {
            MenuItem item = menu.getItem(index);
            if(item != null) {item.setIcon(navigationIcons[index]);}
        }
    }

    @SuppressLint("ShowToast")
    public void showToast(String text) {
        // Cancelling the previous toast first lets a new message replace it at once instead of
        // waiting in the queue.
        if(toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Registered in a field initializer, which satisfies the rule that result launchers be
     * registered before the activity is started. Results go to SpeechResultHandler.
     */
    public final ActivityResultLauncher<Intent> settingsResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new SpeechResultHandler(this));

    /**
     * The equalizer panel's result is passed to NoopResultHandler.INSTANCE.
     */
    public final ActivityResultLauncher<Intent> equalizerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), NoopResultHandler.INSTANCE);

    /**
     * deleteTrack launches the system delete confirmation through this launcher; any exception
     * that launch throws is caught and printed.
     */
    public ActivityResultLauncher<IntentSenderRequest> intentSenderLauncher;
}
