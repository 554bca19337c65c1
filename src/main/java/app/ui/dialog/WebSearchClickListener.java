/*
 * Opens a web search for a song's lyrics when clicked. The query joins the song title, the artist
 * name and a lyric label string with spaces. If there is no activity, or no app can handle the
 * search intent, the listener shows a toast instead.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.artwork.AppUtils;
import app.audio.library.Song;
import app.event.UiEvent;

import com.peldero.frannyplayer.R;

import java.util.Objects;

public final class WebSearchClickListener implements View.OnClickListener {
    public final EditLyricDialog fragment;
    public final Song track;

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        Fragment host = this.fragment;
        Song song = this.track;
        // Throws NullPointerException if the listener was built without a fragment; a null track
        // only makes the click do nothing.
        Objects.requireNonNull(host);
        if(song != null) {
            Intent intent = new Intent("android.intent.action.WEB_SEARCH");
            if(host.getActivity() == null || !AppUtils.canResolveIntent(intent, host.getActivity().getPackageManager())) {
                UiEvent.showToast("unable to open web browser.");
                return;
            }
            // For example, title "Song" and artist "Band" give "Song Band" followed by the lyric
            // label text.
            intent.putExtra("query", song.title + " " + song.artistName + " " + host.getString(R.string.content_description_button_lyric));
            Context context = host.getContext();
            if(context == null) {
                // This is reached only if the fragment has no context even though getActivity()
                // was non-null just above.
                throw new IllegalStateException("Fragment " + host + " not attached to Activity");
            }
            ContextCompat.startActivity(context, intent, null);
        }
    }

    public WebSearchClickListener(EditLyricDialog fragment, Song track) {
        this.fragment = fragment;
        this.track = track;
    }
}
