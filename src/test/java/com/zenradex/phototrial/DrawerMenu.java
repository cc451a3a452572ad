/*
 * Test helper used by other tests to reach the module page on a first run and to choose a drawer
 * menu entry the way a user would.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.zenradex.phototrial.activities.ModulePageActivity;
import com.zenradex.phototrial.activities.TutorialPageActivity;

import static org.junit.Assert.assertTrue;

/** Test helper: reaching the modules on a first run and picking a drawer menu entry, as a user does. */
final class DrawerMenu {
    private DrawerMenu() {
    }

    /** Starts the app against the server stand-in and leaves the first-run tutorial with Back. */
    static ModulePageActivity toModules() throws Exception {
        // Order matters: the server first, then the launch. The tutorial is awaited for up to 30 s
        // and dismissed with Back, and after that the module page is expected within 10 s.
        AppDriver.startServer();
        AppDriver.launchApp();
        AppDriver.followTo(TutorialPageActivity.class, 30000).onBackPressed();
        return AppDriver.followTo(ModulePageActivity.class, 10000);
    }

    /** Opens the drawer with the menu button and taps the entry with that title. */
    static void pick(Activity activity, String title) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is sent to the menu button; running the looper for 100 ms lets the
        // drawer open.
        activity.findViewById(R.id.menuButton).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppDriver.run(100);
        ListView menu = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < menu.getCount(); i++) {
            // Each row is built fresh from the adapter rather than read from the children on
            // screen, so entries scrolled out of view are found too; the first row whose texts
            // contain the title is clicked.
            if (AppDriver.texts(menu.getAdapter().getView(i, null, menu)).contains(title)) {
                assertTrue(menu.performItemClick(null, i, i));
                return;
            }
        }
        // No matching entry fails the calling test.
        throw new AssertionError("no menu entry " + title);
    }
}
