/*
 * Starts the server and then starts the app twice over the same app data, printing where each
 * start settles. settle launches each activity intent the app starts until 10 seconds pass with
 * none. print lists the class of the settled screen and its visible texts.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command, not part of the test suite (pom.xml excludes it): starts the server stand-in
 * and the app the way its host does. Robolectric launches the manifest's launcher activity, then
 * each activity the app starts, until none is started for 10 seconds; the screen reached and
 * its texts are printed. It starts the app twice with the same app data: a first run, then a
 * later one. Run it with: mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static final long SETTLE_MS = 10000;

    @Test
    public void start() throws Exception {
        AppDriver.startServer();
        print("First start", settle(AppDriver.launchApp()));
        // The second launch reuses the app data the first one wrote, so it shows what a returning
        // user reaches.
        print("Later start", settle(AppDriver.launchApp()));
    }

    private static Activity settle(Activity current) {
        Intent next;
        // Each wait restarts the 10-second window, so a chain of quick launches can run longer
        // than that in total.
        while ((next = AppDriver.nextStarted(SETTLE_MS)) != null) {
            current = AppDriver.launch(next);
        }
        return current;
    }

    private static void print(String title, Activity screen) {
        System.out.println(title + ": " + screen.getClass().getName());
        for (String text : AppDriver.texts(screen.getWindow().getDecorView())) {
            System.out.println("    " + text);
        }
    }
}
