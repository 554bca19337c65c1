/*
 * Adds the tracks gathered by the add-to-playlist adapter to the playlist in the tapped row. A
 * click first works out which tracks the playlist already holds and its next play order. Below
 * Android Q it reads these from the MediaStore members, and from Q on it takes them from the
 * album's own songs. It then builds one ContentValues per new track and inserts them all in one
 * bulk call. Tracks added to the playlist that is the current playback source are also appended to
 * the playback queues, and the dialog closes at the end.
 */
package app.ui.dialog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.Album;
import app.audio.library.Song;
import app.event.AppEvent;
import app.event.UiEvent;
import app.library.list.PlaylistAdapter;
import app.playback.PlaybackQueue;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.model.AudioListCP;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public final class AddTracksClickListener implements View.OnClickListener {
    public final AddToPlaylistDialog.PlaylistAdapter.PlaylistViewHolder holder;

    public AddTracksClickListener(AddToPlaylistDialog.PlaylistAdapter.PlaylistViewHolder playlist) {
        holder = playlist;
    }

    @Override
    public void onClick(View v) {
        int position;
        ContentResolver resolver;
        ArrayList<ContentValues> contentValuesList;
        Uri playlistUri;

        AddToPlaylistDialog.PlaylistAdapter.PlaylistViewHolder viewHolder = holder;

        // A tap that AppUtils reports as rapid returns at once, without inserting anything or
        // closing the dialog.
        if(AppUtils.isRapidClick()) {
            return;
        }
        position = viewHolder.getAdapterPosition();

        // When AppUtils rejects the position, nothing below runs, not even the dismissal at the
        // end.
        if(AppUtils.isValidIndex(viewHolder.adapter.playlists.size(), position)) {
            int playOrder;
            AddToPlaylistDialog.PlaylistAdapter playlistAdapter = viewHolder.adapter;
            Album album;

            if (AppUtils.isValidIndex(playlistAdapter.playlists.size(), position)) {
                album = playlistAdapter.playlists.get(position);
            }
            else album = null;

            // If there is no album at this position, nothing is added, but the dialog still
            // closes.
            if (album != null) {
                // The tracks to add are gathered before the playlist is read, and each is later
                // checked against playlistIds by its key.
                ArrayList<Song> songs = playlistAdapter.collectTracks();

                // collect the current members and the next free play order
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", album.id);

                    // playlistIds is cleared and refilled with the member audio ids, while temp
                    // keeps the highest PLAY_ORDER seen so far.
                    long playlistId = album.id;
                    int temp;
                    playlistAdapter.playlistIds.clear();
                    Cursor cursor = MyApp.instance.getContentResolver().query(
                                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID,
                                        MediaStore.Audio.Playlists.Members.PLAY_ORDER},
                                null, null, null);

                    if (cursor != null && cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        temp = 0;

                        while (!cursor.isAfterLast()) {
                            playlistAdapter.playlistIds.add(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID)));
                            playOrder = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER));
                            if (temp < playOrder) temp = playOrder;
                            cursor.moveToNext();
                        }
                        cursor.close();
                        // The next order is one past the highest, so members with orders 1, 2 and
                        // 5 give 6, and members whose orders are all 0 give 1.
                        playOrder = temp + 1;
                    }
                    else {
                        if (cursor != null) cursor.close();
                        // A null cursor or a playlist with no members starts the numbering at 0.
                        playOrder = 0;
                    }
                }
                else {
                    // From Q on, rows go to the app's AudioListCP playlists URI instead of a
                    // MediaStore members URI.
                    playlistUri = AudioListCP.PLAYLISTS_URI;

                    playOrder = 1;
                    playlistAdapter.playlistIds.clear();

                    for (Song song : album.songs) {
                        playlistAdapter.playlistIds.add(song.key);
                        if(playOrder < song.sortOrder) playOrder = song.sortOrder;
                    }
                    // The order starts from 1, so songs with sortOrder 3 and 7 give 8, and an
                    // album with no songs gives 2.
                    playOrder++;
                }
                resolver = MyApp.instance.getContentResolver();
                contentValuesList = new ArrayList<>();

                for(Song song : songs) {
                    // A song whose key is already a member is skipped, so only new tracks get a
                    // row and use up an order.
                    if(!playlistAdapter.playlistIds.contains(song.key)) {
                        ContentValues values = new ContentValues();

                        // Rows for the app provider also carry the playlist id and name, which
                        // below Q come from the members URI instead.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            values.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, album.id);
                            values.put("playlist_name", album.title);
                        }
                        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, song.key);
                        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder);
                        contentValuesList.add(values);

                        // The song keeps the order it was given, and each added song takes the
                        // next value.
                        song.sortOrder = playOrder;
                        String title = album.title;
                        long id = album.id;

                        // The playing queue is matched on both source id and title. On a match the
                        // song goes to the end of both the normal and shuffled queues, and the UI
                        // is told to refresh.
                        if(PlaybackQueue.sourceId == id && title.equals(PlaybackQueue.sourceTitle)) {
                            PlaybackQueue.queueDirty = true;
                            PlaybackQueue.queue.add(song);
                            PlaybackQueue.shuffledQueue.add(song);
                            AppEvent.post("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER");
                            EventBus.getDefault().post(new UiEvent("EventsToUI.CEASE_COLOR_ANIMATION"));
                            PlaybackQueue.notifyUiUpdate();
                        }
                        playOrder++;
                    }
                }
                // No insert is made when every track was already present. A failing insert is only
                // logged, and the toast below still shows.
                if(contentValuesList.size() != 0) {
                    ContentValues[] contentValuesArray = new ContentValues[contentValuesList.size()];
                    contentValuesList.toArray(contentValuesArray);
                    try {
                        resolver.bulkInsert(playlistUri, contentValuesArray);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                PlaylistAdapter.getPlaylists(true);
                UiEvent.showToast(playlistAdapter.toastMessage);
                // Because the field is static, the chosen playlist id outlives this dialog.
                AddToPlaylistDialog.PlaylistAdapter.selectedPlaylistId = album.id;
            }
            playlistAdapter.finishAndDismiss(false);
        }
    }
}
