/*
 * Checks the module page from a fresh process each time, with the server running and the first-run
 * flag already set by setUp. The first test seeds stored progress, then reads back the points, the
 * top progress bar, the tile texts and colours, and which tiles start the course page. The second
 * plants an older cached course and expects a relaunch to replace it with the server's newer copy.
 */
package com.zenradex.phototrial;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenradex.phototrial.activities.CoursePageActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.zenradex.phototrial.AppDriver.*;
import static com.zenradex.phototrial.AppSteps.*;
import static org.junit.Assert.*;

/** Job 4: the module page's tiles, and their rebuild when an update brings a newer course. */
@RunWith(RobolectricTestRunner.class)
public class ModulePageJobTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
        startServer();
        prefs().edit().putBoolean("applicationIsFirstCreated", true).commit();
    }

    @Test
    public void tilesShowTheirStateAndScoreAndOpenTheCoursePage() throws Exception {
        // The progress is stored before launch so the page builds its tiles from it. The test
        // expects 3 points and one finished lesson from it.
        prefs().edit().putString("statisticJson", progress(3, 1001)).commit();
        launchApp();
        ModulePageActivity modules = followTo(ModulePageActivity.class, 60000);
        assertEquals("3", ((TextView) modules.findViewById(R.id.textViewPoints)).getText().toString());
        // One of five lessons done gives 1 * 100 / 5 = 20 on the bar.
        assertEquals("1 of 5 lessons", 20, ((ProgressBar) modules.findViewById(R.id.progressBarTop)).getProgress());
        List<String> texts = texts(modules.findViewById(R.id.module_content));
        // Tile texts come in layout order, each module name followed by lessons done over total,
        // so Exposure has 1 of 2 and the second module 0 of 1.
        assertEquals(List.of("Exposure", "1/2", "Light and workflow", "0/1"), texts);
        assertEquals(R.drawable.oval_blue, background(tile(modules, "Exposure")));
        assertEquals(R.drawable.oval_gray, background(tile(modules, "Light and workflow")));

        tile(modules, "Light and workflow").performClick();
        // A gray tile is locked, so its click must start nothing within 300 ms.
        assertNull("a locked module stays shut", nextStarted(300));
        tile(modules, "Exposure").performClick();
        Intent course = nextStarted(1000);
        assertEquals(CoursePageActivity.class.getName(), course.getComponent().getClassName());
        // The first tile passes position 0 to the course page.
        assertEquals(0, course.getIntExtra("module_position", -1));
    }

    @Test
    public void tilesAreRebuiltWhenAnUpdateBringsANewerCourse() throws Exception {
        launchApp();
        followTo(ModulePageActivity.class, 60000);

        // An hour later the app, in a new process, shows its module page again with an older
        // course in its cache than the server has.
        JSONObject cached = new JSONObject(prefs().getString("courseJson", ""));
        // The cache is marked version 2 and its first module renamed. A rebuild from the server's
        // copy then shows as the name going back to Exposure.
        cached.getJSONObject("course").put("version", 2).getJSONArray("modules").getJSONObject(0).put("name", "Old exposure");
        // A stored time 3700 seconds back is just over an hour old, which this test expects to
        // make the page ask for a newer course.
        prefs().edit().putString("courseJson", cached.toString()).putInt("courseVersion", 2)
                .putInt("MILLISECONDS", AppManager.getCurrentSeconds() - 3700).commit();
        // A new process drops in-memory state, so the page works only from what the preferences
        // hold.
        newProcess();
        ModulePageActivity modules = launch(ModulePageActivity.class);
        assertTrue(runUntil(() -> texts(modules.findViewById(R.id.module_content)).get(0).equals("Exposure"), 30000));
        // After the rebuild, the stored version has moved up to the server's 3.
        assertEquals(3, prefs().getInt("courseVersion", 0));
    }
}
