/*
 * A shared single instance whose click handler changes no view, queue or preference.
 */
package app.player.listeners;

import android.view.View;

public final class NoOpClickListener2 implements View.OnClickListener {
    public static final NoOpClickListener2 INSTANCE = new NoOpClickListener2();

    @Override
    public final void onClick(View view) {
        int flag = LyricFragment.DEFAULT_FLAG;
    }
}
