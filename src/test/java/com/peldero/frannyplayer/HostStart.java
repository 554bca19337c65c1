package com.peldero.frannyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.library.Song;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;
import app.ui.dialog.MenuDialog;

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
        Fragment page = tab(activity, tab);
        List<String> rows = new ArrayList<>();
        RecyclerView list = page == null || page.getView() == null ? null : findList(page.getView());
        if (list == null) return rows;
        layout(list, 10000);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            if (!texts.isEmpty()) rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    /** The page fragment of a tab of the main view pager. */
    public static Fragment tab(MainActivity activity, int index) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":" + index);
    }

    /** The list the tab's page shows. */
    public static RecyclerView shownList(MainActivity activity, int tab) {
        return findList(tab(activity, tab).getView());
    }

    /** The first shown RecyclerView in the view tree. */
    public static RecyclerView findList(View view) {
        if (view instanceof RecyclerView && view.isShown()) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first RecyclerView in the view tree, shown or not. */
    public static RecyclerView list(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Measures and lays out the list 720 px wide and up to maxHeight px high where its parent put it, so its rows exist. */
    public static RecyclerView layout(RecyclerView list, int maxHeight) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + 720, list.getTop() + list.getMeasuredHeight());
        return list;
    }

    /** The item view of the row at the adapter position, after laying the list out; fails if there is none. */
    public static View row(RecyclerView list, int index) {
        layout(list, 10000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
        assertTrue("no row " + index, holder != null);
        return holder.itemView;
    }

    /** The texts of each row the list has laid out, one line each. */
    public static List<String> rowTexts(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    /** The shown texts (not buttons) of the view tree, in order. */
    public static void collectTexts(View view, List<String> texts) {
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

    /** Runs the main looper for ms of its clock. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** The user's pause between taps: the app ignores taps within 500 ms of the last one. */
    public static void pause() {
        idle(600);
    }

    /** Lets the app's rapid-click and navigation windows pass on the host clock. */
    public static void gap() throws InterruptedException {
        pause();
        settle(200);
    }

    /** The first added, not removing fragment of the type in the activity's fragment tree. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T find(MainActivity activity, Class<T> type) {
        return (T) find(activity.getSupportFragmentManager(), type);
    }

    /** The first added, not removing fragment of the type under the manager, depth first. */
    public static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving()) return f;
            Fragment inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The first resumed fragment of the type in the activity's fragment tree, breadth first. */
    public static <T extends Fragment> T findResumed(MainActivity activity, Class<T> type) {
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (type.isInstance(f) && f.isResumed()) return type.cast(f);
            if (f.isAdded()) all.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** Taps a row of the open menu dialog. */
    public static void pick(MainActivity activity, int index) throws InterruptedException {
        gap();
        MenuDialog menu = find(activity, MenuDialog.class);
        row(menu.recyclerView, index).performClick();
        gap();
    }

    /** Taps the item at the position of the menu dialog the manager shows, checking its label, then settles for ms. */
    public static void clickMenu(FragmentManager fm, int position, String label, long ms) throws InterruptedException {
        pause();
        DialogFragment menu = (DialogFragment) fm.findFragmentByTag("dialog_menu");
        assertTrue(menu.getDialog().isShowing());
        RecyclerView items = menu.getView().findViewById(R.id.recycler_view);
        layout(items, 4000);
        View item = items.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(label, ((TextView) item.findViewById(R.id.text_view)).getText().toString());
        item.performClick();
        settle(ms);
    }

    /** Waits until the MediaPlayer has started the song with the title. */
    public static void waitPlaying(String title) throws InterruptedException {
        waitFor(() -> PlaybackController.mediaPlayer != null
                && shadowOf(PlaybackController.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED
                && title.equals(PlaybackQueue.getCurrentSong().title), 5000);
    }

    /** The titles of the songs, in order. */
    public static List<String> titles(List<Song> songs) {
        List<String> t = new ArrayList<>();
        for (Song s : songs) t.add(s.title);
        return t;
    }

    /** The keys of the songs, in order. */
    public static List<Long> keys(List<Song> songs) {
        List<Long> keys = new ArrayList<>();
        for (Song s : songs) keys.add(s.key);
        return keys;
    }
}
