/*
 * Drives the module page's drawer menu in one test. After a launch with the first-created flag
 * set, it reaches the modules. It opens the drawer with a touch on the menu button and closes it
 * with the MENU key. It then taps each entry and checks the activity or market intent that entry
 * starts, and ends on the course page, whose menu leads back to the modules. The steps run in
 * order, so an early failure stops all later checks.
 */
package com.zenradex.phototrial;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zenradex.phototrial.activities.CoursePageActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zenradex.phototrial.AppDriver.*;
import static com.zenradex.phototrial.AppSteps.*;
import static org.junit.Assert.*;

/** Job 6: the drawer menu, from its button and the MENU key, and where each item leads. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobTest {

    @Test
    public void eachItemOpensItsScreen() throws Exception {
        startServer();
        // With this flag set before launch, the launch is followed to the module page rather than
        // to the tutorial that a run without it reaches.
        prefs().edit().putBoolean("applicationIsFirstCreated", true).commit();
        launchApp();
        ModulePageActivity modules = followTo(ModulePageActivity.class, 60000);
        DrawerLayout drawer = modules.findViewById(R.id.drawer_layout);
        // Only an ACTION_DOWN at the origin is sent, and the check below expects that alone to
        // open the drawer.
        modules.findViewById(R.id.menuButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // computeScroll moves the drawer as each drawn frame would
        assertTrue(runUntil(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(Gravity.LEFT); }, 5000));
        // The MENU key here closes the open drawer. The wait uses isDrawerVisible, so a drawer
        // that is only part closed does not pass.
        modules.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(runUntil(() -> { drawer.computeScroll(); return !drawer.isDrawerVisible(Gravity.LEFT); }, 5000));

        // Each pair is a menu label and the simple class name of the activity it must start. The
        // label also serves as the assertion message.
        String[][] items = {{"Sign in", "LoginPageActivity"}, {"Leaderboard", "LeaderboardPageActivity"},
                {"Similar courses", "SimilarCoursesPageActivity"}, {"Tutorial", "TutorialPageActivity"},
                {"About", "AboutPageActivity"}};
        for (String[] item : items) {
            tapMenu(modules, item[0]);
            assertEquals(item[0], "com.zenradex.phototrial.activities." + item[1], nextStarted(1000).getComponent().getClassName());
        }
        tapMenu(modules, "Rate this app");
        Intent rate = nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.zenradex.phototrial", rate.getDataString());
        // Nobody signed in, so a guest's menu must not offer Log out.
        assertFalse("a guest has nothing to log out", menu(modules).contains("Log out"));

        tile(modules, "Exposure").performClick();
        // The tile click starts the course page, and follow hands it over so its own menu can be
        // tapped.
        CoursePageActivity course = (CoursePageActivity) follow(5000);
        tapMenu(course, "Courses");
        assertEquals(ModulePageActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
    }
}
