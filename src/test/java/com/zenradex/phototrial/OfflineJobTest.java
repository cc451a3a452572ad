/*
 * Checks how stored progress and the cached course behave around connectivity. The first test
 * seeds a signed-in user with stored progress and an unsent push. It then launches and expects the
 * push to be sent and cleared, with the page showing the server's totals. The second caches the
 * course online, then relaunches offline straight onto a course page. It expects cached points,
 * rows and lock state there, and the retry panel back on the modules.
 */
package com.zenradex.phototrial;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenradex.phototrial.activities.CoursePageActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.zenradex.phototrial.AppDriver.*;
import static com.zenradex.phototrial.AppSteps.*;
import static org.junit.Assert.*;

/** Job 8: offline, the cached course and progress serve; progress made offline is pushed later. */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
        startServer();
    }

    @Test
    public void progressMadeOfflineIsPushedOnceOnline() throws Exception {
        // Lena finished the first module offline: the app kept her progress and the push it owes.
        JSONArray lessons = new JSONArray();
        // Three lessons, each scored 3 on the first attempt, make up the unsent lessonProgress
        // entries.
        for (int lesson : new int[]{1001, 1002, 1003}) {
            lessons.put(new JSONObject().put("lessonID", lesson).put("score", 3).put("isStarted", true)
                    .put("bestScore", 3).put("attempt", 1).put("activeQuizID", 0));
        }
        // The payload carries all three arrays, with only lessonProgress filled.
        String push = new JSONObject().put("lessonProgress", lessons).put("quizProgress", new JSONArray())
                .put("pointExchanges", new JSONArray()).toString();
        signedInEarlier(3, "Lena Ortiz", "lena@example.com", "aperture");
        // Stored points start at 9 with these three lessons, while the payload that is still owed
        // waits under pushStatistic.
        prefs().edit().putString("statisticJson", progress(9, 1001, 1002, 1003)).putString("pushStatistic", push).commit();

        launchApp();
        ModulePageActivity modules = followTo(ModulePageActivity.class, 60000);
        // An empty string, not a missing key, marks the owed push as sent.
        assertEquals("", prefs().getString("pushStatistic", null));
        // The server's progress now: 9 + 3 lessons of 3, plus "First frame" (2) and "Exposure master" (5)
        assertEquals("25", ((TextView) modules.findViewById(R.id.textViewPoints)).getText().toString());
        // Exposure now counts 2 of 2 done, while the second module stays at 0 of 1.
        assertEquals(List.of("Exposure", "2/2", "Light and workflow", "0/1"), texts(modules.findViewById(R.id.module_content)));
    }

    @Test
    public void offlineTheCachedCourseAndProgressServe() throws Exception {
        // The first launch is online and fills the cache that the later offline launch reads.
        prefs().edit().putBoolean("applicationIsFirstCreated", true).putString("statisticJson", progress(9, 1001, 1002, 1003)).commit();
        launchApp();
        followTo(ModulePageActivity.class, 60000);

        // The app comes back in a new process, offline, on the course page it was left on.
        newProcess();
        setOnline(false);
        // Position 1 opens the second module's course page directly, without going through the
        // module page.
        CoursePageActivity course = launch(new Intent(app(), CoursePageActivity.class).putExtra("module_position", 1));
        assertEquals("9", ((TextView) course.findViewById(R.id.textViewPoints)).getText().toString());
        ListView list = course.findViewById(R.id.list);
        assertEquals("Reading light", texts(list.getChildAt(0)).get(1));
        // The blue first row and the lock icon on the second row show that the cached progress
        // still sets each row's state offline.
        assertEquals(R.drawable.course_item_blue, background(list.getChildAt(0)));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.icLock).getVisibility());

        // Back on the modules, offline shows the retry panel.
        course.onBackPressed();
        // follow hands over the module page that Back leads to.
        ModulePageActivity modules = (ModulePageActivity) follow(1000);
        assertEquals(View.VISIBLE, modules.findViewById(R.id.errorDialogLayout).getVisibility());
    }
}
