/*
 * Handles a choice from a menu raised for one artist or album group of songs, with isArtist
 * choosing which Song name field labels the group. onSelect first resolves the group's tracks: it
 * uses the tracks field or, when that is null, looks them up from song on every call. It then maps
 * the menu position to play, play through playTrackList, enqueue, add to favorites, add to
 * playlist, share or rename. The two dialog positions are shown through the shared replaceFragment
 * call at the end; every other action returns straight away.
 */
package app.artwork;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import org.greenrobot.eventbus.EventBus;
import android.view.View;
import android.widget.Toast;

import app.audio.library.Song;
import app.common.PrefsWriter;
import app.favorite.FavoriteAdapter;
import app.playback.PlaybackQueue;
import app.player.util.PlaybackUtils;
import app.ui.dialog.AddToPlaylistDialog;
import app.ui.dialog.MenuDialog;
import app.ui.dialog.PlaylistNameDialog;
import app.ui.handler.AnimatedDialogFragment;

import com.peldero.frannyplayer.R;

import java.util.ArrayList;

public final class SongMenuListener implements MenuDialog.Listener {
  /**
   * Group tracks supplied by the caller; null makes onSelect look them up from song each time.
   */
  public final ArrayList tracks;
  public final Song song;
  public final boolean isArtist;
  public final Fragment fragment;
  public final View view;

  @Override
  public final void onSelect(int menuType, int position) {
    ArrayList list = this.tracks;
    // Menu types 1 and 14 use related-track query 101, and all others use 100.
    int queryType = menuType != 1 && menuType != 14 ? 100 : 101;
    if (list == null) {
      list = PlaybackUtils.getSortedRelatedTracks(song, queryType);
    }
    // An empty group does nothing for any position.
    if (list.size() != 0) {
      AnimatedDialogFragment dialog;
      FragmentManager manager;
      String tag;
      // menus 14 and 15 have no play entries, so their positions are shifted
      switch (menuType == 14 || menuType == 15 ? position + 2 : position) {
        case 0: {
          String name;
          String key;
          if (isArtist) {
            name = song.artistName;
            key = PlaybackQueue.artistTitle;
          } else {
            name = song.artist;
            key = PlaybackQueue.albumTitle;
          }
          // The queue is replaced with the group and reshuffled if shuffle is on. Play starts from
          // whatever song is at index 0 afterwards, and playback begins through the PLAY event.
          PlaybackQueue.setSource(list, name, key, false);
          if (PlaybackQueue.shuffled) {
            PlaybackQueue.reshuffleQueue();
          }
          PlaybackQueue.setCurrentSong(PlaybackQueue.getSongAt(0));
          PrefsWriter.postEvent("EventsToPlayer.PLAY", EventBus.getDefault());
          return;
        }
        case 1: {
          String name;
          String key;
          if (isArtist) {
            name = song.artistName;
            key = PlaybackQueue.artistTitle;
          } else {
            name = song.artist;
            key = PlaybackQueue.albumTitle;
          }
          // Uses the same label choice as case 0 but leaves queueing and starting to
          // PlaybackUtils.playTrackList.
          PlaybackUtils.playTrackList(list, name, key);
          return;
        }
        // Reached by position 2, or by position 0 in menus 14 and 15 after the shift.
        case 2:
          PlaybackQueue.enqueueAll(list, isArtist ? song.artistName : song.artist);
          return;
        case 3: {
          ArrayList<Song> notFavorite = new ArrayList<>();
          // Only tracks whose checked flag is false are passed on, and the toast joins the group
          // name with the added-to-favorites string.
          for (Song track : (ArrayList<Song>) list) {
            if (!track.checked) {
              notFavorite.add(track);
            }
          }
          FavoriteAdapter.addAllFavorites(notFavorite);
          String message = (isArtist ? song.artistName : song.artist)
              + fragment.getString(R.string.snack_bar_all_added_to_favorite);
          Toast.makeText(view.getContext().getApplicationContext(), message, Toast.LENGTH_LONG).show();
          return;
        }
        case 4: {
          String source = isArtist ? "artist" : "album";
          manager = fragment.getParentFragmentManager();
          // The dialog gets only song and a source label, not the resolved list, and is shown by
          // replaceFragment below.
          dialog = AddToPlaylistDialog.newInstance(song, source);
          tag = "add_to_playlist_dialog";
          break;
        }
        case 5: {
          String name = isArtist ? song.artistName : song.artist;
          PlaybackUtils.shareTracks(fragment.getActivity(), list, name);
          return;
        }
        case 6: {
          String name;
          long id;
          if (isArtist) {
            name = song.artistName;
            id = -1000L;
          } else {
            name = song.artist;
            id = -2000L;
          }
          dialog = PlaylistNameDialog.newInstance(name, id);
          manager = fragment.getParentFragmentManager();
          tag = "edit_name";
          break;
        }
        // Positions above 6 after the shift are ignored.
        default:
          return;
      }
      // Reached only from cases 4 and 6, which set manager, tag and dialog; all other cases return
      // earlier.
      PlaybackUtils.replaceFragment(manager, tag, dialog);
    }
  }

  public SongMenuListener(ArrayList tracks, Song song, boolean isArtist, Fragment fragment, View view) {
    this.tracks = tracks;
    this.song = song;
    this.isArtist = isArtist;
    this.fragment = fragment;
    this.view = view;
  }
}
