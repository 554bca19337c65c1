/*
 * Makes the second tab in the host's action tab layout as wide as the first by copying the first
 * tab's measured width into the second tab's layout params. It does nothing when the layout, its
 * tab strip or either tab is missing.
 */
package app.ui.dialog;

import android.view.View;
import android.view.ViewGroup;

public final class TabWidthAdjuster implements Runnable {
    public final VoiceSearchDialog host;

	public TabWidthAdjuster(VoiceSearchDialog host) {
        this.host = host;
	}

	@Override
	public void run() {
        int width;

		if (host.actionTabLayout != null) {
			ViewGroup strip = (ViewGroup) host.actionTabLayout.getChildAt(0); // tab bar view

            if(strip != null) {
                View tab = strip.getChildAt(0);
                View tab2 = strip.getChildAt(1);
                
                if(tab != null && tab2 != null) {
                    width = tab.getWidth();

                    // A width of 0 means the first tab has not been measured yet, and copying it
                    // would shrink the second tab to nothing.
                    if(width > 0) {
                        ViewGroup.LayoutParams params = tab2.getLayoutParams();
                        params.width = width;
                        tab2.setLayoutParams(params);
                    }
                }
            }
		}
	}
}
