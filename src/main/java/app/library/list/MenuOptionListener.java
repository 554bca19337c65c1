/*
 * Applies a choice made in the smart-playlist settings dialog. It stores the new count or period
 * in SettingsPrefs and in preferences, then rebuilds the smart playlists in PlaylistAdapter's
 * shared list. It then refreshes the playback queue from the changed playlist, tells adapters the
 * data changed and shows a toast.
 */
package app.library.list;

import app.artwork.SettingsPrefs;
import app.audio.library.Album;
import app.audio.library.AudioRepository;
import app.common.PrefsWriter;
import app.event.AppEvent;
import app.event.UiEvent;
import app.ui.dialog.OptionDialogFragment;
import app.library.PlaylistLoader;
import app.playback.PlaybackQueue;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;

import java.util.ArrayList;

public final class MenuOptionListener implements OptionDialogFragment.OptionListener {
    public static final MenuOptionListener instance = new MenuOptionListener();

    @Override public void onOptionSelected(int key, String summary, int index) {
        ArrayList<Album> playlists = PlaylistAdapter.playlists;

        boolean reload = false;
        // id is the index in the playlist list to refresh: key 12 gives 2, key 11 gives 1, key 10
        // gives 0 and any other key gives 1; item names the setting in the toast.
        int id = -1, item = R.string.playlist_menu_set_count;
        switch (key) {
            case 12:
                item = R.string.playlist_menu_set_period;
                reload = true;
                id = 2;
                SettingsPrefs.recentAddedPeriod = index + 1;
                PrefsWriter.putInt(MyApp.instance, "recent_added_period", SettingsPrefs.recentAddedPeriod);
                break;
            // Key 11 falls through into key 10 with id already 1, which the next step keeps; for
            // key 10 id is still -1 and becomes 0.
            case 11:
                id = 1;
            case 10:
                id = (Integer) id < 0 ? 0 : (Integer) id;
                // The dialog index maps to a count: 0 gives 50, 1 gives 100, 2 gives 200, and
                // anything else gives 50.
                int count = 50;
                if (index == 1) count = 100;
                if (index == 2) count = 200;
                if (key == 10) {
                    SettingsPrefs.mostPlayedCount = count;
                    PrefsWriter.putInt(MyApp.instance, "most_played_count", SettingsPrefs.mostPlayedCount);
                } else {
                    SettingsPrefs.lastPlayedCount = count;
                    PrefsWriter.putInt(MyApp.instance, "last_played_count", SettingsPrefs.lastPlayedCount);
                }
                break;
            default:
                id = 1;
                break;
        }

        PlaylistLoader.addSmartPlaylists(playlists, AudioRepository.getSongs(), reload);
        Album playlist = playlists.get(id);
        if (playlist != null) {
            PlaybackQueue.refreshQueue(playlist.songs, playlist.title, playlist.id);
        }

        AppEvent.post("EventsToAdapter.NOTIFY_DATA_CHANGE");

        UiEvent.showToast(MyApp.getResourceString(item)+MyApp.getResourceString(
                R.string.toast_changed));
    }
}
