/*
 * Validates the title, artist, album and track fields of an EditTagDialog and saves them as a new
 * tag for the dialog's audio. Input that fails a check shows a toast and keeps the dialog open.
 * Valid input is wrapped in a SongGroup, applied directly from Android Q on or handed to a long
 * task below Q, and then the dialog closes.
 */
package app.ui.dialog;

import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import app.artwork.AppUtils;
import app.audio.library.SongGroup;
import app.common.PrefsWriter;
import app.event.ComplexEvent;
import app.event.UiEvent;

import com.peldero.frannyplayer.R;

public final class CreatePlaylistClickListener implements View.OnClickListener {
    public final EditTagDialog dialog;

    public CreatePlaylistClickListener(EditTagDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        EditText titleEdit, artistEdit, albumEdit, trackEdit;

        EditTagDialog dialog = this.dialog;

        // A rapid repeat tap, or a dialog with no audio loaded, does nothing.
        if(AppUtils.isRapidClick() || dialog.audio == null) {
            return;
        }
        titleEdit = dialog.titleEdit;
        artistEdit = dialog.artistEdit;
        albumEdit = dialog.albumEdit;
        trackEdit = dialog.trackEdit;

        // If any of the four fields is missing, the click is ignored without a toast.
        if(titleEdit != null && artistEdit != null && albumEdit != null && trackEdit != null) {
            boolean isNumber;

            String title = PrefsWriter.getText(titleEdit);
            String artist = PrefsWriter.getText(artistEdit);
            String album = PrefsWriter.getText(albumEdit);
            String track = PrefsWriter.getText(trackEdit);
            String message = null;

            // A missing title stops here; an empty artist and an empty album each become <unknown>.
            if(title.isEmpty()) {
                message = dialog.getString(R.string.toast_enter_title);
            }
            else if (artist.isEmpty()) {
               // Because this is an else-if, the artist is only defaulted when a title was given;
               // with no title the method returns before the artist is used.
               artist = MediaStore.UNKNOWN_STRING;
            }
            if (album.isEmpty()) {
                album = MediaStore.UNKNOWN_STRING;
            }
            if (track.isEmpty()) {
                // An empty track number becomes 0, which then passes the number check.
                track = "0";
            }
            try {
                // The value is parsed only to test it; the SongGroup receives the text as typed,
                // for example "07".
                Integer.parseInt(track);
                isNumber = true;
            }
            catch (NumberFormatException | NullPointerException e) {
                isNumber = false;
            }
            // This message replaces a missing-title message, so an empty title with track "x"
            // shows only the number warning.
            if(!isNumber) {
                message = dialog.getString(R.string.toast_enter_number_only);
            }
            // Any failed check stops here with one toast, leaving the dialog open for correction.
            if(message != null) {
                UiEvent.showToast(message);
                return;
            }
            SongGroup songGroup = new SongGroup(dialog.audio, title, artist, album, track);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                EditTagDialog.updateTag(songGroup);
            }
            else {
                // Below Q the tag edit is posted as an event for a long-running task, and the
                // dialog closes without waiting for it.
                ComplexEvent.post("EventsToLongTask.EDIT_SINGLE_TAG_START", songGroup);
            }
            dialog.dismiss();
        }
    }
}
