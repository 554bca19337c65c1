/*
 * Runs the lyric features of the full player in a started MainActivity. A lyric frame is written
 * into the current song's file, and the lyric button must show it. The edit dialog is driven
 * through delete, paste, web search and OK, after which the text must be stored under
 * user_saved_lyric_<key> and shown. The size and shadow toggles then change the lyric view and a
 * preference. A tap on the artwork swaps the content fragment for a LyricFragment showing the
 * saved text.
 */
package app.player.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.audio.library.Song;
import app.playback.PlaybackQueue;
import app.ui.dialog.EditLyricDialog;

/** Lyrics in the full player and on the lyric screen: from the tag, edited and saved, sized and shadowed. */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {

    @Test
    public void lyricsAreShownFromTagEditedSavedSizedAndShadowed() throws Exception {
        MainActivity activity = HostStart.start();
        HostStart.listTab(activity, 0);
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        HostStart.waitFor(() -> PlaybackQueue.getCurrentSong() != null, 5000);
        Song song = PlaybackQueue.getCurrentSong();
        // The tag goes into the file at the path held in song.album before the full player is
        // opened.
        putLyricTag(new File(song.album), "Harbour lights\nare shining");
        HostStart.pause();
        activity.findViewById(R.id.mini_play_control_layout).performClick();
        BSContainerFragment container = null;
        // The container is found here, then copied into sheet, an effectively final local that the
        // lambdas below can capture.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof BSContainerFragment) container = (BSContainerFragment) f;
        BSContainerFragment sheet = container;
        // The tag must hold the BottomSheetContent player with a view. The artwork tap further
        // down replaces it with a LyricFragment under the same tag.
        HostStart.waitFor(() -> sheet.getChildFragmentManager().findFragmentByTag("ContentFragment") instanceof BottomSheetContent
                && sheet.getChildFragmentManager().findFragmentByTag("ContentFragment").getView() != null, 5000);
        BottomSheetContent player = (BottomSheetContent) sheet.getChildFragmentManager().findFragmentByTag("ContentFragment");
        View root = player.getView();

        root.findViewById(R.id.button_lyric).performClick();
        assertEquals(View.VISIBLE, player.scrollView.getVisibility());
        assertEquals("Harbour lights\nare shining", player.lyricText.getText().toString());

        HostStart.pause();
        root.findViewById(R.id.frame_edit).performClick();
        HostStart.waitFor(() -> player.getParentFragmentManager().findFragmentByTag("edit_lyric") != null, 5000);
        EditLyricDialog dialog = (EditLyricDialog) player.getParentFragmentManager().findFragmentByTag("edit_lyric");
        HostStart.waitFor(() -> dialog.getView() != null, 5000);
        View d = dialog.getView();
        assertTrue(hasGround(d.findViewById(R.id.button_search)) && hasGround(d.findViewById(R.id.button_delete)));
        assertEquals("Harbour lights\nare shining", dialog.editText.getText().toString());
        d.findViewById(R.id.button_delete).performClick();
        assertEquals("", dialog.editText.getText().toString());
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("lyric", "Out on the water"));
        // The field was emptied by delete, so after paste it must hold exactly the clipboard's
        // plain text.
        d.findViewById(R.id.button_paste).performClick();
        assertEquals("Out on the water", dialog.editText.getText().toString());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Search";
        // Registering an activity for ACTION_WEB_SEARCH gives the shadow package manager a handler
        // for the search intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_WEB_SEARCH), browser);
        d.findViewById(R.id.button_search).performClick();
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        // The query joins with spaces the song's title, another field of the song, and the lyric
        // button's content description.
        assertEquals("Harbour Song Anna Berg " + activity.getString(R.string.content_description_button_lyric),
                search.getStringExtra("query"));
        HostStart.pause();
        d.findViewById(R.id.button_ok).performClick();
        // OK dismisses the dialog. The saved text is then read from preferences and awaited in the
        // player's lyric view.
        HostStart.waitFor(() -> !dialog.isAdded(), 5000);
        assertEquals("Out on the water", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("user_saved_lyric_" + song.key, null));
        HostStart.waitFor(() -> "Out on the water".equals(player.lyricText.getText().toString()), 5000);

        float size = player.lyricText.getTextSize();
        root.findViewById(R.id.frame_size).performClick();
        // One tap sets the size label to "x2" and must enlarge the lyric text.
        assertEquals("x2", player.sizeButton.getText().toString());
        assertTrue(player.lyricText.getTextSize() > size);
        root.findViewById(R.id.frame_shadow).performClick();
        assertEquals(0f, player.lyricText.getShadowRadius(), 0f);
        // The read defaults to true, so false shows that the disabled state was stored, matching
        // the zero shadow radius.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("shared_pref_lyric_shadow_enabled", true));

        HostStart.pause();
        View artwork = player.viewPager.getChildAt(0).findViewById(R.id.image_view);
        // Tapping the first artwork page's image opens the lyric screen.
        artwork.performClick();
        HostStart.waitFor(() -> sheet.getChildFragmentManager().findFragmentByTag("ContentFragment") instanceof LyricFragment
                && sheet.getChildFragmentManager().findFragmentByTag("ContentFragment").getView() != null, 5000);
        LyricFragment lyrics = (LyricFragment) sheet.getChildFragmentManager().findFragmentByTag("ContentFragment");
        HostStart.waitFor(() -> "Out on the water".equals(lyrics.lyricText.getText().toString()), 5000);
    }

    /** Whether the icon, which the code tints, has transparent pixels inside its middle, so that tinted it still shows its shape and word. */
    private static boolean hasGround(ImageView icon) {
        // The cast assumes the icon's drawable is a BitmapDrawable.
        Bitmap b = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // Scans only the centre half on each axis; for a 48 by 48 icon that is rows and columns 12
        // to 35. The top byte of a pixel is its alpha, and 0 means fully transparent.
        for (int y = b.getHeight() / 4; y < b.getHeight() * 3 / 4; y++)
            for (int x = b.getWidth() / 4; x < b.getWidth() * 3 / 4; x++)
                if (b.getPixel(x, y) >>> 24 == 0) return true;
        return false;
    }

    /** Puts an ID3v2.3 tag with an unsynchronised-lyrics frame in front of the file, as a tag editor would. */
    private static void putLyricTag(File file, String lyric) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The frame body is one text-encoding byte 0 (ISO-8859-1), the language code "eng", an
        // empty content descriptor ended by 0, and then the lyric.
        body.write(0);
        body.write("eng".getBytes(StandardCharsets.ISO_8859_1));
        body.write(0);
        body.write(lyric.getBytes(StandardCharsets.ISO_8859_1));
        byte[] b = body.toByteArray();
        // The size counts the 10-byte frame header plus the body. For "Harbour lights\nare
        // shining" (26 characters), the body is 1+3+1+26 = 31 bytes and the size is 41.
        int size = 10 + b.length;
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        // The ID3 header is "ID3", version 3.0 and no flags, followed by the size in four 7-bit
        // bytes. Only the two low bytes are filled, so sizes up to 16383 fit; for 41 they are 0
        // and 41.
        tag.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (size >> 7 & 127), (byte) (size & 127)});
        // The USLT frame header gives the body size as a plain big-endian 4-byte number, with only
        // its two low bytes filled, followed by two zero flag bytes.
        tag.write(new byte[]{'U', 'S', 'L', 'T', 0, 0, (byte) (b.length >> 8), (byte) b.length, 0, 0});
        tag.write(b);
        // The old file bytes follow the new tag, and the result overwrites the file.
        tag.write(Files.readAllBytes(file.toPath()));
        Files.write(file.toPath(), tag.toByteArray());
    }
}
