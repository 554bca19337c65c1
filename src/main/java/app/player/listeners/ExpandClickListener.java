/*
 * On a click, asks the held lyric fragment to update its text size, passing true as the only
 * argument.
 */
package app.player.listeners;

import android.view.View;

public final class ExpandClickListener implements View.OnClickListener {
    public final LyricFragment controller;

    @Override
    public final void onClick(View view) {
        this.controller.updateTextSize(true);
    }

    public ExpandClickListener(LyricFragment controller) {
        this.controller = controller;
    }
}
