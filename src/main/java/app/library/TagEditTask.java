/*
 * Writes one artist or album name into the tags of every song in a SongGroup and reports progress
 * through snack bar events. The constructor picks the message prefix from the group's expanded
 * flag, which also selects artist versus album in run. run reads each file using song.album as its
 * path, converts ID3v1 and ID3v2.2 tags to ID3v2.3, replaces the field and commits. It then posts
 * EDIT_MULTI_TAG_FINISH with songList set to the songs that succeeded.
 */
package app.library;

import app.audio.library.SongGroup;
import app.audio.library.Song;
import app.event.ComplexEvent;
import app.event.UiEvent;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.jaudiotagger.tag.id3.ID3v22Tag;
import org.jaudiotagger.tag.id3.ID3v23Tag;

public class TagEditTask implements Runnable {

    public SongGroup request;
    public String messagePrefix;

    public TagEditTask(final SongGroup entityToEdit) {
        // A null group leaves request null, and run then returns at once.
        if (entityToEdit != null) {
            request = entityToEdit;
            messagePrefix = MyApp.getResourceString(entityToEdit.expanded ?
                    R.string.snack_bar_tag_changing_artist : R.string.snack_bar_tag_changing_album);
        }
    }

    @Override
    public void run() {
        if (request == null) return;

        notifyProgress(0);

        final ArrayList<Song> updatedSongs = new ArrayList<>();
        int n = 0;
        // A failure on one file is logged and skipped, so n counts only successes and the progress
        // total may never be reached.
        for (final Song song : request.songs) {
            try {
                final AudioFile f = AudioFileIO.read(new File(song.album));
                final Tag tag = f.getTagOrCreateAndSetDefault();
                final Tag id3Tag = toId3v23(tag, f);

                if (request.expanded) {
                    // Deleting first clears any existing values before the single new one is set.
                    id3Tag.deleteField(FieldKey.ARTIST);
                    id3Tag.setField(FieldKey.ARTIST, request.label);
                } else {
                    id3Tag.deleteField(FieldKey.ALBUM);
                    id3Tag.setField(FieldKey.ALBUM, request.label);
                }
                f.setTag(id3Tag);
                f.commit();

                updatedSongs.add(song);
                n++;
                notifyProgress(n);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        request.songList = updatedSongs;
        ComplexEvent.post("EventsToLongTask.EDIT_MULTI_TAG_FINISH", request);
    }

    public final void notifyProgress(final int n) {
        final String msg = messagePrefix + " - " + n + "/" + request.songs.size();
        // Zero opens the snack bar with the total count; later calls post an update carrying the
        // new text and count.
        if (n == 0) {
            UiEvent.showSnackBar(msg, request.songs.size());
        } else {
            EventBus.getDefault().post(new UiEvent("EventsToUI.UPDATE_SNACK_BAR", msg, n));
        }
    }

    /**
     * Other tag types are returned unchanged; the two converted kinds are rebuilt from f.getTag().
     */
    public static Tag toId3v23(final Tag tag, final AudioFile f) {
        Tag newTag;
        if (tag instanceof ID3v1Tag) {
            newTag = new ID3v23Tag(((ID3v1Tag) f.getTag()));
        } else if (tag instanceof ID3v22Tag) {
            newTag = new ID3v23Tag(((ID3v22Tag) f.getTag()));
        } else {
            newTag = tag;
        }
        return newTag;
    }
}
