package app.artwork;

import android.view.View;
import android.widget.Toast;

import app.audio.library.Song;
import app.base.BaseDialog;
import app.menu.MenuActions;
import app.playback.PlaybackQueue;
import app.shared.EventPosting;
import app.ui.dialog.AddToPlaylistDialog;
import app.ui.dialog.EditNameDialog;
import app.ui.dialog.SongMenuDialog;
import app.ui.fragment.FavoritesFragment;

import com.peldero.frannyplayer.R;

import java.util.ArrayList;

/**
 * Handles artist or album song menu choices. It acts on the given tracks, or on a fresh query when
 * none were given.
 */
public final class SongMenuListener implements SongMenuDialog.OnItemSelectedListener {
  public final ArrayList tracks;
  public final Song song;
  public final boolean isArtist;
  public final b.l.c.m fragment;
  public final View view;

  @Override
  public final void onItemSelected(int menuType, int position) {
    ArrayList list = this.tracks;
    // Menus 1 and 14 query with type 101, and all others with 100.
    int queryType = menuType != 1 && menuType != 14 ? 100 : 101;
    if (list == null) {
      list = MenuActions.getSongs(song, queryType);
    }
    // An empty list does nothing.
    if (list.size() != 0) {
      BaseDialog dialog;
      b.l.c.c0 manager;
      String tag;
      // menus 14 and 15 have no play entries, so their positions are shifted
      switch (menuType == 14 || menuType == 15 ? position + 2 : position) {
        case 0: {
          String name;
          String key;
          if (isArtist) {
            name = song.artist;
            key = PlaybackQueue.artistKey;
          } else {
            name = song.album;
            key = PlaybackQueue.albumKey;
          }
          PlaybackQueue.setQueue(list, name, key, false);
          // The shuffle comes after setting the queue, so playback starts at the new first item.
          if (PlaybackQueue.shuffleOn) {
            PlaybackQueue.shuffle();
          }
          PlaybackQueue.setCurrent(PlaybackQueue.get(0));
          EventPosting.post("EventsToPlayer.PLAY", e.a.a.c_2.b());
          return;
        }
        case 1: {
          String name;
          String key;
          if (isArtist) {
            name = song.artist;
            key = PlaybackQueue.artistKey;
          } else {
            name = song.album;
            key = PlaybackQueue.albumKey;
          }
          MenuActions.playShuffled(list, name, key);
          return;
        }
        case 2:
          PlaybackQueue.addToQueue(list, isArtist ? song.artist : song.album);
          return;
        case 3: {
          ArrayList<Song> notFavorite = new ArrayList<>();
          // Only songs not yet marked favorite are passed on.
          for (Song track : (ArrayList<Song>) list) {
            if (!track.favorite) {
              notFavorite.add(track);
            }
          }
          FavoritesFragment.addFavorites(notFavorite);
          String message = (isArtist ? song.artist : song.album)
              + fragment.F(R.string.snack_bar_all_added_to_favorite);
          Toast.makeText(view.getContext().getApplicationContext(), message, Toast.LENGTH_LONG).show();
          return;
        }
        case 4: {
          String source = isArtist ? "artist" : "album";
          manager = fragment.w();
          dialog = AddToPlaylistDialog.newInstance(song, source);
          tag = "add_to_playlist_dialog";
          break;
        }
        case 5: {
          String name = isArtist ? song.artist : song.album;
          MenuActions.deleteSongs(fragment.k(), list, name);
          return;
        }
        case 6: {
          String name;
          long id;
          if (isArtist) {
            name = song.artist;
            // -1000 marks an artist name and -2000 an album name.
            id = -1000L;
          } else {
            name = song.album;
            id = -2000L;
          }
          dialog = EditNameDialog.newInstance(name, id);
          manager = fragment.w();
          tag = "edit_name";
          break;
        }
        default:
          return;
      }
      // Only the playlist and rename cases reach here; all others return first.
      MenuActions.showDialog(manager, tag, dialog);
    }
  }

  public SongMenuListener(ArrayList tracks, Song song, boolean isArtist, b.l.c.m fragment, View view) {
    this.tracks = tracks;
    this.song = song;
    this.isArtist = isArtist;
    this.fragment = fragment;
    this.view = view;
  }
}
