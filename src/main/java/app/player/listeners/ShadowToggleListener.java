package app.player.listeners;

import android.view.View;
import android.widget.TextView;

import app.common.PrefsWriter;

import com.peldero.frannyplayer.MyApp;

/**
 * Implementation of the {@link View.OnClickListener} for toggling the shadow of the
 * Lyric text and saving the choice.
 *
 */
public final class ShadowToggleListener implements View.OnClickListener {

    public final BottomSheetContent host;
    public final TextView label;

    /**
     * Creates a new Listener with the hosting {@link BottomSheetContent} and
     * the "Lyrics" {@link TextView}.
     *
     * @param f         {@link BottomSheetContent}
     * @param labelText the "Lyrics" {@link TextView}
     */
    public ShadowToggleListener(final BottomSheetContent f,
                                final TextView labelText) {
        host = f;
        label = labelText;
    }

    @Override
    public final void onClick(final View v) {
        BottomSheetContent f = host;
        TextView view = label;
        // The flag flips before updateShadow, so the label is drawn from the new state.
        f.shadowEnabled = !f.shadowEnabled;
        f.updateShadow(view);
        boolean enabled = f.shadowEnabled;
        // The new value is written on every click, after the view update.
        PrefsWriter.putBoolean(MyApp.instance, "shared_pref_lyric_shadow_enabled", enabled);
    }
}
