/*
 * Drives the app through whole lessons under Robolectric and checks scoring and syncing. It covers
 * the feedback face after right and wrong answers, the lesson's score image and points, the quiz
 * entries the server reports through GetProgress, and the lock on the following lesson. Helpers
 * from QuizTypesTest start the app, open questions, press check and continue, and skipVideo
 * follows each video page on to its question. The second test answers while offline and checks
 * that the result waits in shared preferences until an online relaunch pushes it.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenradex.phototrial.activities.CoursePageActivity;
import com.zenradex.phototrial.activities.QuizQuestionPageActivity;
import com.zenradex.phototrial.activities.QuizVideoPageActivity;
import com.zenradex.phototrial.network.RequestTask;
import com.zenradex.phototrial.views.CheckableScaledImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.zenradex.phototrial.QuizTypesTest.all;
import static com.zenradex.phototrial.QuizTypesTest.check;
import static com.zenradex.phototrial.QuizTypesTest.goOn;
import static com.zenradex.phototrial.QuizTypesTest.open;
import static com.zenradex.phototrial.QuizTypesTest.startApp;
import static com.zenradex.phototrial.QuizTypesTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: feedback, quiz and lesson scores, lessons opening in turn, and PushProgress. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ScoringAndSyncTest {

    /** The quiz's entry in the server's GetProgress reply for this session, or null. */
    private static JSONObject serverQuiz(int lessonId, int quizId) {
        // Each call sends a fresh GetProgress and blocks on its result, so callers can poll it
        // inside runUntil until a background push lands. Any failure, including a reply without a
        // progress array, becomes an AssertionError.
        try {
            JSONArray lessons = new JSONObject(new RequestTask().execute(null, "GetProgress").get()).getJSONArray("progress");
            for (int i = 0; i < lessons.length(); i++) {
                JSONArray quizzes = lessons.getJSONObject(i).getJSONArray("quizzes");
                // The lesson id check sits in the loop condition, so the quizzes of other lessons
                // are never visited.
                for (int j = 0; lessons.getJSONObject(i).getInt("lessonID") == lessonId && j < quizzes.length(); j++) {
                    if (quizzes.getJSONObject(j).getInt("quizID") == quizId) {
                        // Copies the lesson's bestScore into the quiz object, so one lookup
                        // answers both the quiz and the lesson questions.
                        return quizzes.getJSONObject(j).put("bestScore", lessons.getJSONObject(i).getDouble("bestScore"));
                    }
                }
            }
            // Null while the lesson or the quiz is still absent on the server, for example before
            // a push has arrived.
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static View lessonRow(Activity course, String name) {
        // Lets the list lay itself out first. Only the rows the ListView has created as children
        // are searched, so the lesson must be on screen.
        AppDriver.run(500);
        ListView list = course.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.twQuestion);
            if (title != null && title.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no lesson " + name);
    }

    /** The drawable that the feedback animation starts from. */
    private static int face(Activity page) {
        // getCreatedFromResId gives the resource the drawable was made from, so it can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) page.findViewById(R.id.solikImage)).getDrawable()).getCreatedFromResId();
    }

    /** Follows the video page the app opens and skips its clip to the question. */
    private static QuizQuestionPageActivity skipVideo() {
        // Waits up to 10 s for the next started activity, which must be the video page.
        Activity video = AppDriver.follow(10000);
        assertTrue(video instanceof QuizVideoPageActivity);
        video.findViewById(R.id.skipButton).performClick();
        Activity page = AppDriver.follow(10000);
        // Gives the question page time to lay out its answers before the test touches them.
        AppDriver.run(300);
        return (QuizQuestionPageActivity) page;
    }

    @Test
    public void aLessonIsScoredPushedAndOpensTheNextOne() throws Exception {
        startApp();
        Activity course = AppDriver.launch(new Intent(AppDriver.app(), CoursePageActivity.class).putExtra("module_position", 0));
        // Before any lesson is done, the second lesson still shows its lock.
        assertEquals(View.VISIBLE, lessonRow(course, "Shutter speed").findViewById(R.id.icLock).getVisibility());
        lessonRow(course, "Aperture").findViewById(R.id.lesson).performClick();
        // Quiz 1 wrong, then back to its clip and right on the second attempt.
        QuizQuestionPageActivity page = skipVideo();
        withText(page.findViewById(R.id.answersLinearLayout), CheckBox.class, "Metering mode").performClick();
        assertFalse(check(page));
        // The wrong-answer face is one of three variants, so any of them is accepted.
        assertTrue(Arrays.asList(R.drawable.wrong_1_01, R.drawable.wrong_2_01, R.drawable.wrong_3_01).contains(face(page)));
        goOn(page);
        page = skipVideo();
        withText(page.findViewById(R.id.answersLinearLayout), CheckBox.class, "Aperture").performClick();
        assertTrue(check(page));
        // After a right answer on the second attempt, only the right_2 and right_3 faces are
        // accepted.
        assertTrue(Arrays.asList(R.drawable.right_2_01, R.drawable.right_3_01).contains(face(page)));
        goOn(page);
        // Quiz 2 right the first time ends the lesson: 2.5 / 3 + 2.5 rounds to 3.
        QuizQuestionPageActivity last = skipVideo();
        // The image grid can take a while to show, hence the longer wait.
        assertTrue(AppDriver.runUntil(() -> last.findViewById(R.id.image_choice_grid_view).isShown(), 20000));
        for (CheckableScaledImageView image : all(last.findViewById(R.id.image_choice_grid_view), CheckableScaledImageView.class)) {
            // Each image's tag holds its correctness as a Boolean, so only the right images are
            // selected.
            if ((Boolean) image.getTag()) {
                image.performClick();
            }
        }
        assertTrue(check(last));
        assertTrue(AppDriver.runUntil(() -> last.findViewById(R.id.pointsImageLayout).isShown(), 5000));
        // The lesson's score image must be the three-point one.
        assertEquals(R.drawable.les_score3, shadowOf(((ImageView) last.findViewById(R.id.cheeksImage)).getDrawable()).getCreatedFromResId());
        assertEquals(3, AppManager.getInstance().getProgress().getPoints());
        // The push runs in the background, so the server is polled until quiz 10002 shows up under
        // lesson 1001.
        assertTrue(AppDriver.runUntil(() -> serverQuiz(1001, 10002) != null, 20000));
        assertEquals(3, serverQuiz(1001, 10002).getDouble("bestScore"), 0);
        JSONObject first = serverQuiz(1001, 10001);
        // Quiz 10001 needed two attempts and scored 2.5 / 3, about 0.833; adding quiz 2's 2.5
        // gives 3.33.
        assertEquals(2, first.getInt("attempt"));
        assertEquals(2.5 / 3, first.getDouble("score"), 0.001);
        goOn(last);
        // Continuing after the lesson's last quiz closes the question page.
        assertTrue(last.isFinishing());
        // The course page now opens the next lesson.
        course = AppDriver.launch(new Intent(AppDriver.app(), CoursePageActivity.class).putExtra("module_position", 0));
        // Once the lesson is completed, the next lesson's lock is gone.
        assertEquals(View.GONE, lessonRow(course, "Shutter speed").findViewById(R.id.icLock).getVisibility());
        lessonRow(course, "Shutter speed").findViewById(R.id.lesson).performClick();
        // Tapping the now open lesson must start the video page for it.
        Intent next = AppDriver.nextStarted(5000);
        assertEquals(QuizVideoPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("lessonId", -1));
    }

    @Test
    public void progressMadeOfflineIsKeptAndPushedLater() throws Exception {
        startApp();
        // With the network off, checking the answer still has to record the progress locally.
        AppDriver.setOnline(false);
        // The later lookups show that this question belongs to quiz 10005 in lesson 1003.
        QuizQuestionPageActivity page = open(1, 0, 2, 0);
        // Types the numeric answer into the question's first text field.
        all(page.findViewById(R.id.answersLinearLayout), EditText.class).get(0).setText("2.8");
        assertTrue(check(page));
        SharedPreferences prefs = AppDriver.app().getSharedPreferences(AppManager.getAppName(), 0);
        // The pending push kept under pushStatistic must name quiz 10005, and so must the stored
        // statisticJson.
        assertTrue(AppDriver.runUntil(() -> prefs.getString("pushStatistic", "").contains("10005"), 5000));
        assertTrue(prefs.getString("statisticJson", "").contains("10005"));
        // Nothing has reached the server while offline.
        assertEquals(null, serverQuiz(1003, 10005));
        AppDriver.setOnline(true);
        // Relaunching while online is what sends the pending push, and the test allows up to 30 s
        // for it.
        AppDriver.launchApp();
        assertTrue(AppDriver.runUntil(() -> serverQuiz(1003, 10005) != null, 30000));
    }
}
