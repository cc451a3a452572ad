/*
 * Drives the app against a test server from launch to the module page, then into a module's lesson
 * list, and checks what each lesson row shows and which page a tap starts. The first test stores
 * progress before launch, so one module counts as finished and the next as open. The second
 * installs a course without modules to reach the error dialog and its retry. Both tests call
 * AppDriver's startServer, launchApp and follow helpers in that order, because each step waits for
 * the activity the previous step started.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zenradex.phototrial.activities.CoursePageActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;
import com.zenradex.phototrial.activities.QuizQuestionPageActivity;
import com.zenradex.phototrial.activities.QuizVideoPageActivity;
import com.zenradex.phototrial.utils.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.zenradex.phototrial.AppDriver.*;
import static com.zenradex.phototrial.AppSteps.*;
import static org.junit.Assert.*;

/** Job 5: a module's course page lists its lessons with lock and progress, and opens them. */
@RunWith(RobolectricTestRunner.class)
public class CoursePageJobTest {

    @Test
    public void lessonsShowTheirLockAndProgressAndOpenTheirPage() throws Exception {
        startServer();
        // The progress is written before launchApp so the app finds it in preferences at start;
        // the module counts and colours asserted below come from it.
        prefs().edit().putBoolean("applicationIsFirstCreated", true)
                .putString("statisticJson", progress(9, 1001, 1002, 1003)).commit();
        launchApp();
        ModulePageActivity modules = followTo(ModulePageActivity.class, 60000);
        // The module page's texts alternate between a module name and its completed/total lesson
        // count.
        assertEquals(List.of("Exposure", "2/2", "Light and workflow", "0/1"), texts(modules.findViewById(R.id.module_content)));
        // The tile colour encodes state: the green oval marks a finished module and the blue oval
        // the one currently open.
        assertEquals("done", R.drawable.oval_green, background(tile(modules, "Exposure")));
        assertEquals("open", R.drawable.oval_blue, background(tile(modules, "Light and workflow")));

        // A tile tap starts CoursePageActivity for that module; follow waits up to 5 s for it to
        // become the current activity.
        tile(modules, "Light and workflow").performClick();
        CoursePageActivity course = (CoursePageActivity) follow(5000);
        ListView lessons = course.findViewById(R.id.list);
        // Only the first two texts of the row are compared: the position label, then the lesson
        // name.
        assertEquals(List.of("Lesson 1 of 1", "Reading light"), texts(lessons.getChildAt(0)).subList(0, 2));
        assertEquals("current", R.drawable.course_item_blue, background(lessons.getChildAt(0)));
        assertEquals(View.GONE, lessons.getChildAt(0).findViewById(R.id.icLock).getVisibility());
        // The second row shows its lock, so the tap below must start nothing within 300 ms.
        assertEquals(View.VISIBLE, lessons.getChildAt(1).findViewById(R.id.icLock).getVisibility());
        lessons.getChildAt(1).performClick();
        assertNull("a locked lesson stays shut", nextStarted(300));
        lessons.getChildAt(0).performClick();
        Intent video = nextStarted(1000);
        assertEquals(QuizVideoPageActivity.class.getName(), video.getComponent().getClassName());
        // A video lesson sends lessonType 0; moduleId 1 and lessonId 0 are positions (second tile,
        // first row), not the 1001-style lesson ids.
        assertEquals(List.of(0, 1, 0), List.of(video.getIntExtra("lessonType", -1), video.getIntExtra("moduleId", -1), video.getIntExtra("lessonId", -1)));

        // The module page is still alive behind the course page, so its other tile can be tapped
        // without navigating back.
        tile(modules, "Exposure").performClick();
        course = (CoursePageActivity) follow(5000);
        lessons = course.findViewById(R.id.list);
        assertEquals("finished", R.drawable.course_item_green, background(lessons.getChildAt(2)));
        lessons.getChildAt(2).performClick();
        Intent quiz = nextStarted(1000);
        assertEquals(QuizQuestionPageActivity.class.getName(), quiz.getComponent().getClassName());
        // A quiz lesson sends lessonType 1; Exposure is module position 0 and the tapped row is
        // position 2.
        assertEquals(List.of(1, 0, 2), List.of(quiz.getIntExtra("lessonType", -1), quiz.getIntExtra("moduleId", -1), quiz.getIntExtra("lessonId", -1)));
    }

    @Test
    public void aCourseWithNoModulesShowsTheErrorAndRetryLoadsTheCourse() throws Exception {
        startServer();
        prefs().edit().putBoolean("applicationIsFirstCreated", true).commit();
        launchApp();
        followTo(ModulePageActivity.class, 60000);

        // The course held has no modules; Retry's GetCourse brings back the one with modules.
        JSONObject empty = new JSONObject(prefs().getString("courseJson", ""));
        // A copy of the stored courseJson with an empty modules array is installed in AppManager
        // before the page launches, so the page opens on the network error dialog.
        empty.getJSONObject("course").put("modules", new JSONArray());
        AppManager.getInstance().setCourse(JsonParser.CourseParser(empty.toString()));
        CoursePageActivity course = launch(CoursePageActivity.class);
        assertEquals(View.VISIBLE, course.findViewById(R.id.networkErrorDialog).getVisibility());

        // Retry fetches the course again; the dialog hides and the list fills with the three
        // lessons of the module the page shows.
        course.findViewById(R.id.networkErrorButtonRetry).performClick();
        assertEquals(View.GONE, course.findViewById(R.id.networkErrorDialog).getVisibility());
        ListView lessons = course.findViewById(R.id.list);
        assertEquals(3, lessons.getAdapter().getCount());
    }
}
