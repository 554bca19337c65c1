package app.menu;

import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import app.audio.library.Song;
import app.player.util.PlaybackUtils;
import app.ui.dialog.DeleteConfirmDialog;

import com.peldero.frannyplayer.abstracts.BaseActivity;

import java.util.ArrayList;

/**
 * Bulk menu actions on a list of songs.
 */
public final class MenuActions {

    /**
     * Asks for confirmation (kind 101, showing name), then deletes each song: from Android Q on
     * through the activity's MediaStore delete request, before it by deleting the file.
     */
    public static void deleteSongs(final FragmentActivity activity, final ArrayList<Song> songs, String name) {
        if (activity == null) return;
        DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(101, name);
        dialog.listener = new DeleteConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                for (Song song : new ArrayList<>(songs)) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        if (activity instanceof BaseActivity) ((BaseActivity) activity).deleteTrack(song);
                    } else {
                        PlaybackUtils.deleteTrack(song);
                    }
                }
            }
        };
        PlaybackUtils.replaceFragment(activity.getSupportFragmentManager(), "dialog_msg", dialog);
    }
}
