/*
 * Static helpers used across the app: path splitting on a Song's album path, list copying, Hangul
 * and Latin initial letters, keyboard control, double-tap suppression, screen-type lookup,
 * duration formatting and Base64 object deserialization. Most methods stand alone, but
 * getParentName chains getParentDir into getFileName, and getInitialLetter relies on
 * getHangulInitial. Three static fields hold shared state: a reflected field handle resolved once
 * at class load, the last accepted click time, and a lazily cached screen-type string.
 */
package app.artwork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.util.Base64;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import app.audio.library.Song;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("PrivateApi")
public class AppUtils {
  /**
   * Handle to the private static sCached field of android.text.TextLine, made accessible once in
   * the static block; it stays null when the class or field cannot be found, so users must check
   * it.
   */
  public static final Field textLineCache;
  public static long lastClickTime;
  public static String screenType;

  static {
    Field f = null;
    try {
      Class<?> textLineCls = Class.forName("android.text.TextLine");
      f = textLineCls.getDeclaredField("sCached");
      f.setAccessible(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    textLineCache = f;
  }

  /**
   * Treats track.album as a file path and returns everything before the last slash, so
   * "/music/a/b.mp3" gives "/music/a"; a path with no slash makes substring throw.
   */
  public static String getParentDir(Song track) {
    String path = track.album;
    return path.substring(0, path.lastIndexOf("/"));
  }

  public static ArrayList<Song> copyTracks(List<Song> tracks) {
    if(tracks != null) {
      ArrayList<Song> res = new ArrayList<>();
      // Each element is wrapped in a new Song built from it, so the returned list is separate from
      // the input list; null input yields null and an empty list yields an empty list.
      for(int i = 0; i < tracks.size(); i++) res.add(new Song(tracks.get(i)));
      return res;
    }
    return null;
  }

  public static String getParentName(Song track) {
    return getFileName(getParentDir(track));
  }

  public static String getHangulInitial(String str, boolean isCompat) {
    String r = "";
    if (str.length() > 0) {
      char c = str.charAt(0);
      // Hangul syllables start at U+AC00 and are laid out as 19 initials by 21 medials by 28
      // finals, so dividing the offset by 28 and then by 21 leaves the initial index. For example,
      // '나' is U+B098, offset 1176, 1176/28 = 42 and 42/21 = 2, which gives "ㄴ".
      if (c >= 0xac00) {
        int chosung = c - 0xac00;
        chosung -= chosung % 28;
        chosung = (chosung / 28) / 21;
        // With isCompat, the double consonants at indices 10 and 13 fold into the single forms
        // just before them.
        if (isCompat && (chosung == 10 || chosung == 13)) --chosung;
        r = new String[]{"ㄱ", "ㄲ", "ㄴ", "ㄷ", "ㄸ", "ㄹ", "ㅁ", "ㅂ", "ㅃ", "ㅅ", "ㅆ", "ㅇ", "ㅈ", "ㅉ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ"}[chosung];
      }
    }
    return r;
  }

  public static String getFileName(String path) {
    String name = path;
    try {
      // With no slash, lastIndexOf gives -1, so the whole string is kept; a null path throws
      // inside the try and null is returned.
      name = name.substring(name.lastIndexOf("/") + 1);
    } catch(Exception ignore) {}
    return name;
  }

  public static String getInitialLetter(String str) {
    if(str == null) return "";
    // Only the first char is used, so an empty string throws here; a Hangul syllable is reduced to
    // its initial consonant before upper-casing.
    String res = str.substring(0, 1);
    if(res.matches("[ㄱ-ㅎㅏ-ㅣ가-힣]")) res = getHangulInitial(res, false);
    res = res.toUpperCase();
    return res;
  }

  public static void hideKeyboard(Activity a) {
    if (a == null) {
      return;
    }
    try {
      // The window mode is set first so the keyboard stays hidden when focus returns. It is then
      // hidden for the focused view when that view has a window token, and any exception is only
      // printed.
      a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      if (a.getCurrentFocus() != null && a.getCurrentFocus().getWindowToken() != null) {
        InputMethodManager inputMethodManager = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
          inputMethodManager.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), 0);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static boolean canResolveIntent(Intent intent, PackageManager pm) {
    // True when at least one activity matches with MATCH_DEFAULT_ONLY, that is, when the intent
    // has a default handler.
    List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    return list.size() > 0;
  }

  public static boolean isRapidClick() {
    long now = SystemClock.elapsedRealtime();
    // A tap less than 500 ms after the last accepted click is rejected without moving
    // lastClickTime, so the window is measured from the accepted click: if a click is accepted at
    // 1000, a tap at 1300 is rejected and one at 1600 is accepted.
    if (now - lastClickTime < 500) {
      return true;
    }
    lastClickTime = SystemClock.elapsedRealtime();
    return false;
  }

  public static boolean isPhone() {
    // The value is read from resources once and then cached; only "phone" returns true.
    if (screenType == null) {
      screenType = MyApp.getResourceString(R.string.screen_type);
    }
    return "phone".equals(screenType);
  }

   public static boolean isValidIndex(int size, int position) {
    return size > 0 && position >= 0 && position < size;
  }

  public static String formatDuration(int duration) {
    // duration is in milliseconds. For example, 3,725,000 gives "1:02:05", while 65,000 gives
    // "1:05" because a zero hours part is dropped.
    int seconds = (duration / 1000) % 60;
    int minutes = ((duration / 1000) / 60) % 60;
    int hours = (((duration / 1000) / 60) / 60) % 60;
    return hours > 0 ? String.format(Locale.getDefault(), "%01d:%02d:%02d", hours, minutes, seconds)
        : String.format(Locale.getDefault(), "%01d:%02d", minutes, seconds);
  }

  public static void toggleKeyboard(Activity a) {
    if(a != null) {
      InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
      if(imm != null) {
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
      }
    }
  }

  public static Serializable deserialize(String str) {
    Serializable res = null;

    // Decoding sits outside the try, so malformed Base64 throws to the caller, while stream or
    // class errors are printed and give null.
    byte[] data = Base64.decode(str, Base64.DEFAULT);
    try {
      ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
      res = (Serializable) ois.readObject();
      ois.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return res;

  }
}
