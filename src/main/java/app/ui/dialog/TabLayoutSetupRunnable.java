/*
 * Attaches the host dialog's one tab-selected listener to both its action and tap tab layouts,
 * skipping any layout that is null, so a single callback handles selections from both.
 */
package app.ui.dialog;

import com.google.android.material.tabs.TabLayout;

public final class TabLayoutSetupRunnable implements Runnable {
    public final VoiceSearchDialog host;

    public TabLayoutSetupRunnable(VoiceSearchDialog host) {
        this.host = host;
    }

    @Override
    public void run() {
        TabLayout actionTabLayout = host.actionTabLayout;

        if(actionTabLayout != null) {
           actionTabLayout.addOnTabSelectedListener(host.tabSelectedListener);
        }
        TabLayout tapTabLayout = host.tapTabLayout;

        if(tapTabLayout != null) {
            tapTabLayout.addOnTabSelectedListener(host.tabSelectedListener);
        }
    }
}
