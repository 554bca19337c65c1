package com.peldero.frannyplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.services.PlayService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubs.media.MediaStoreProvider;

/** Starts the program in its host as a user would: songs in the media library, permission granted, MainActivity. */
public final class HostStart {

    /** title, artist, album, folder, duration in ms, track number */
    public static final Object[][] SONGS = {
            {"Morning Light", "Anna Berg", "Early Hours", "Music/Anna Berg", 215000, 1},
            {"Quiet Street", "Anna Berg", "Early Hours", "Music/Anna Berg", 187000, 2},
            {"Harbour Song", "Anna Berg", "Coastline", "Music/Anna Berg", 242000, 1},
            {"Red Kite", "The Fieldnotes", "Open Country", "Music/Fieldnotes", 198000, 1},
            {"Long Road Home", "The Fieldnotes", "Open Country", "Music/Fieldnotes", 263000, 2},
            {"Night Train", "Milo Grant", "Departures", "Download", 176000, 1},
    };

    /** The controller of the activity start() launched, for its later lifecycle steps (stop, destroy). */
    public static ActivityController<MainActivity> controller;

    private HostStart() {
    }

    /** Writes the audio files and their media-library rows, the way the system's scanner would. */
    public static void fillMediaLibrary() throws IOException {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File root = Environment.getExternalStorageDirectory();
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < SONGS.length; i++) {
            Object[] s = SONGS[i];
            File folder = new File(root, (String) s[3]);
            folder.mkdirs();
            File file = new File(folder, s[0] + ".wav");
            writeSilentWav(file);
            ContentValues row = new ContentValues();
            row.put("title", (String) s[0]);
            row.put("artist", (String) s[1]);
            row.put("artist_id", 100 + indexOf(1, i));
            row.put("album", (String) s[2]);
            row.put("album_id", 200 + indexOf(2, i));
            row.put("_data", file.getAbsolutePath());
            row.put("relative_path", s[3] + "/");
            row.put("_display_name", file.getName());
            row.put("duration", (Integer) s[4]);
            row.put("track", (Integer) s[5]);
            row.put("year", 2020);
            row.put("date_added", now - i);
            row.put("is_music", 1);
            row.put("mime_type", "audio/x-wav");
            Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                    new ShadowMediaPlayer.MediaInfo((Integer) s[4], 0));
            assert ContentUris.parseId(uri) == i + 1;
        }
    }

    /** The first song with the same value in column c gives the id. */
    private static int indexOf(int c, int i) {
        for (int k = 0; k < i; k++) if (SONGS[k][c].equals(SONGS[i][c])) return k;
        return i;
    }

    private static void writeSilentWav(File file) throws IOException {
        int rate = 8000, samples = rate / 10;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        for (int k = 0; k < samples; k++) b.put((byte) 128);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }

    /** Grants storage, starts MainActivity and lets the library load. */
    public static MainActivity start() throws Exception {
        return start(null);
    }

    /** As start(), with MainActivity launched by the given intent (null: the launcher's). */
    public static MainActivity start(Intent intent) throws Exception {
        fillMediaLibrary();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The host binds services only to a binder it is handed: the system would create PlayService.
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                service.onBind(new Intent(app, PlayService.class)));
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle(5000);
        return controller.get();
    }

    /** Selects a tab the way the tab bar does and returns the rows its list shows, one line each. */
    public static List<String> listTab(MainActivity activity, int tab) throws InterruptedException {
        MainActivity.selectTab(activity, tab);
        settle(1500);
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":" + tab);
        List<String> rows = new ArrayList<>();
        RecyclerView list = page == null || page.getView() == null ? null : findList(page.getView());
        if (list == null) return rows;
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            if (!texts.isEmpty()) rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView && view.isShown()) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && !(view instanceof android.widget.Button)) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) texts.add(text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Renders the activity's window to a PNG. */
    public static void screenshot(MainActivity activity, String path) throws IOException {
        View v = activity.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1280);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Opens the drawer, taps the item through the NavigationView's menu and waits until the closed drawer has acted on it. */
    public static void selectDrawerItem(MainActivity activity, int itemId) throws InterruptedException {
        activity.drawerLayout.openDrawer(androidx.core.view.GravityCompat.START, false);
        activity.navigationView.getMenu().performIdentifierAction(itemId, 0);
        // The drawer slides shut as it is drawn: each frame computes its scroll.
        waitFor(() -> {
            activity.drawerLayout.computeScroll();
            return activity.pendingMenuId == R.id.drawer_layout;
        }, 5000);
    }

    /** Runs the main looper until the condition holds; fails after ms. */
    public static void waitFor(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + ms + " ms");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper, letting the app's background threads work, for up to ms. */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
