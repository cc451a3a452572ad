/*
 * Opens the similar-courses page from the drawer and waits for loading to end. It then checks how
 * the six courses are laid out: a grid, one big tile, then a second grid. Each tap must start a
 * VIEW intent whose data is market_url followed by the course's package name.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zenradex.phototrial.activities.SimilarCoursesPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** Job 26: similar courses from GetSimilarCourses; a tap opens the course's store link. */
@RunWith(RobolectricTestRunner.class)
public class SimilarCoursesTest {

    private static String tap(View tile) {
        long now = SystemClock.uptimeMillis();
        // A DOWN then UP pair, 50 ms apart at (5, 5), is dispatched instead of performClick. The
        // tile's touch handling, not only a click listener, must turn the touch into the store
        // link.
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent started = AppDriver.nextStarted(5000);
        // The started intent must be ACTION_VIEW. Its data string is handed back for the caller to
        // compare with the store URL.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }

    @Test
    public void showsTheServersCoursesAndATapOpensTheStoreLink() throws Exception {
        Activity modules = DrawerMenu.toModules();
        DrawerMenu.pick(modules, "Similar courses");
        SimilarCoursesPageActivity page = AppDriver.followTo(SimilarCoursesPageActivity.class, 10000);
        assertTrue(AppDriver.runUntil(() -> page.findViewById(R.id.loadingLayout).getVisibility() == View.GONE, 20000));
        // An extra 500 of run time after the loading layout hides lets the grids lay out their
        // tiles before the children are counted.
        AppDriver.run(500);

        // The stand-in's six courses, the third of size 2: two tiles, the big tile, then three tiles.
        LinearLayout tiles = (LinearLayout) page.findViewById(R.id.images_layout);
        assertEquals(3, tiles.getChildCount());
        GridView top = (GridView) tiles.getChildAt(0), below = (GridView) tiles.getChildAt(2);
        assertEquals(2, top.getChildCount());
        assertEquals(3, below.getChildCount());
        String market = page.getString(R.string.market_url);
        // Worked through the layout: child 0 of the top grid is course 1, tiles child 1 is the big
        // course 3, and child 2 of the lower grid is course 6, the last.
        assertEquals(market + "com.zenradex.lighting", tap(top.getChildAt(0)));
        assertEquals(market + "com.zenradex.landscapes", tap(tiles.getChildAt(1)));
        assertEquals(market + "com.zenradex.nightsky", tap(below.getChildAt(2)));
    }
}
