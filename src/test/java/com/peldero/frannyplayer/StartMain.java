package com.peldero.frannyplayer;

import com.peldero.frannyplayer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: runs the program in its host, saves a screenshot of the main screen and prints what the tabs list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartMain {

    @Test
    public void start() throws Exception {
        MainActivity activity = HostStart.start();
        HostStart.screenshot(activity, "target/screens/main.png");
        String[] tabs = {"Songs", "Albums", "Artists", "Folders"};
        for (int tab = 0; tab < tabs.length; tab++) {
            System.out.println("== " + tabs[tab] + " ==");
            for (String row : HostStart.listTab(activity, tab)) System.out.println("  " + row);
        }
    }
}
