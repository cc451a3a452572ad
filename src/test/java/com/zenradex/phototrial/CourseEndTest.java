/*
 * Brings a signed-in user to the course's last quiz and checks what a right answer does.
 * answerTheLastQuiz pushes progress for four finished lessons on a first run. It then starts the
 * app again so the app fetches that progress, opens the second module's last lesson and answers
 * its third quiz; both tests start from there. One test waits for the Graduate achievement popup
 * and checks that its tap opens the achievements list with popup id 4. The other opens the
 * congratulations page and checks the points, the offline and online Facebook share dialogs, and
 * the similar-courses button.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenradex.phototrial.activities.AchievementsActivity;
import com.zenradex.phototrial.activities.CongratulationsPageActivity;
import com.zenradex.phototrial.activities.CoursePageActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;
import com.zenradex.phototrial.activities.QuizQuestionPageActivity;
import com.zenradex.phototrial.activities.SimilarCoursesPageActivity;
import com.zenradex.phototrial.activities.TutorialPageActivity;
import com.zenradex.phototrial.network.Request;
import com.zenradex.phototrial.network.RequestTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 13 and 14: the last quiz of the course, answered by a signed-in user whose earlier lessons
 * the server already holds, pops up the achievement it earns and opens the congratulations page.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseEndTest {

    /**
     * The format for one finished lesson: the first %d takes the lesson ID and the second its
     * active quiz ID. Each copy ends in a comma, so copies can be joined ahead of the last
     * lesson's entry.
     */
    private static final String LESSON_DONE = "{\"lessonID\":%d,\"score\":5,\"isStarted\":false,\"bestScore\":5,\"attempt\":1,\"activeQuizID\":%d},";
    /** Four lessons done and the last one started at its last quiz, as PushProgress carries them. */
    private static final String PROGRESS = "{\"lessonProgress\":[" + String.format(LESSON_DONE, 1001, 10001)
            + String.format(LESSON_DONE, 1002, 10003) + String.format(LESSON_DONE, 1003, 10005) + String.format(LESSON_DONE, 2001, 20001)
            + "{\"lessonID\":2002,\"score\":0,\"isStarted\":true,\"bestScore\":-1,\"attempt\":1,\"activeQuizID\":20005}],"
            + "\"quizProgress\":[{\"quizID\":20003,\"score\":1.67,\"attempt\":1,\"time\":10},"
            + "{\"quizID\":20004,\"score\":1.67,\"attempt\":1,\"time\":10}],\"pointExchanges\":[]}";

    /**
     * Signs in on a first run, pushes PROGRESS, starts the app again (GetProgress), opens the
     * second module's last lesson and answers its last quiz right.
     */
    static QuizQuestionPageActivity answerTheLastQuiz(String email, String password) throws Exception {
        // The push counts as accepted only if the server's reply contains the lessons list
        // starting at 1001.
        signInAndPush(email, password, PROGRESS, "\"lessons\":[1001");
        // A second launch over the same app data, so the stored sign-in leads the app to fetch the
        // pushed progress on its way to the module page.
        AppDriver.launchApp();
        ModulePageActivity modules = AppDriver.followTo(ModulePageActivity.class, 30000);
        // clickLast taps the last clickable view under the module content, the second module's
        // tile.
        clickLast(modules.findViewById(R.id.module_content));
        CoursePageActivity course = AppDriver.followTo(CoursePageActivity.class, 5000);
        // Gives the course list 200 ms to lay out its rows, so getChildAt finds them.
        AppDriver.run(200);
        ((ListView) course.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.quiz_lesson).performClick();
        QuizQuestionPageActivity quiz = AppDriver.followTo(QuizQuestionPageActivity.class, 5000);
        // The third of three quizzes, consistent with PROGRESS: 20003 and 20004 are answered and
        // 20005 is active for lesson 2002.
        assertEquals("3/3", ((TextView) quiz.findViewById(R.id.currentQuizNumber)).getText().toString());

        // The answer is typed into the first EditText among the answers, and checking it shows
        // answerLayout once the result is in.
        find(quiz.findViewById(R.id.answersLinearLayout), EditText.class).setText("raw");
        quiz.findViewById(R.id.check_button).performClick();
        assertTrue(AppDriver.runUntil(() -> quiz.findViewById(R.id.answerLayout).getVisibility() == View.VISIBLE, 5000));
        return quiz;
    }

    /** On a first run, signs in and sends progress with PushProgress, as the app does; the reply holds accepted. */
    static void signInAndPush(String email, String password, String progress, String accepted) throws Exception {
        AppDriver.startServer();
        AppDriver.launchApp();
        // Waits for the tutorial of a first run, whose activity serves as the context of the
        // sign-in call.
        Activity tutorial = AppDriver.followTo(TutorialPageActivity.class, 30000);
        boolean[] pushed = new boolean[1];
        // The calls block on the network, so they run on a thread of their own while the test
        // thread keeps stepping the main looper through runUntil.
        new Thread(() -> {
            // Looper.prepare gives this thread a looper, which Android handlers created on it
            // need.
            Looper.prepare();
            Request.Login(password, email, tutorial, (byte) 0, true);
            try {
                // execute starts the task and get blocks until its string reply arrives; pushed
                // becomes true only if that reply contains accepted.
                pushed[0] = new RequestTask().execute(progress, "PushProgress").get().contains(accepted);
            } catch (Exception e) {
                // An exception ends only this thread; the test then fails when runUntil times out
                // below.
                throw new AssertionError(e);
            }
        }).start();
        // Sign-in and push together get 20 seconds.
        assertTrue(AppDriver.runUntil(() -> pushed[0], 20000));
    }

    /** Clicks the first view under root that listens for clicks: the first module's tile. */
    static boolean clickFirst(View root) {
        // A view that listens for clicks is tapped before its children are searched, so the
        // outermost clickable view wins.
        if (root.hasOnClickListeners()) {
            return root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (clickFirst(((ViewGroup) root).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the last view under root that listens for clicks: the second module's tile. */
    static boolean clickLast(View root) {
        if (root instanceof ViewGroup) {
            // Children are searched last to first and depth-first before the group itself, so the
            // deepest clickable view nearest the end wins.
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                if (clickLast(((ViewGroup) root).getChildAt(i))) {
                    return true;
                }
            }
        }
        // performClick returns true when a listener ran, which ends the search.
        return root.hasOnClickListeners() && root.performClick();
    }

    /**
     * A depth-first search for the first view of that class, root included; null when there is
     * none.
     */
    static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void achievementEarnedPopsUpAndATapOpensIt() throws Exception {
        QuizQuestionPageActivity quiz = answerTheLastQuiz("theo@example.com", "shutter1");
        View decor = quiz.getWindow().getDecorView();
        // The popup is added once the server's reply arrives, so both its view and the Graduate
        // text are awaited for up to 20 seconds.
        assertTrue(AppDriver.runUntil(() -> quiz.findViewById(R.id.popup_achievement) != null
                && AppDriver.texts(decor).contains("Graduate"), 20000));
        assertTrue(AppDriver.texts(decor).contains("Complete the whole course."));

        quiz.findViewById(R.id.popup_achievement).performClick();
        // The tap only records an intent, which is read here rather than launched so its extras
        // can be checked.
        Intent opened = AppDriver.nextStarted(3000);
        assertEquals(AchievementsActivity.class.getName(), opened.getComponent().getClassName());
        // -1 is only the default for a missing extra, so an intent without the popup id fails
        // here.
        assertEquals(4, opened.getIntExtra("com.zenradex.app.PopupAchievementsUtils.popupId", -1));
        // Tapping also removes the popup view from the page.
        assertEquals(null, quiz.findViewById(R.id.popup_achievement));
    }

    @Test
    public void lastQuizOpensCongratulationsWithItsPointsSharingAndSimilarCourses() throws Exception {
        QuizQuestionPageActivity quiz = answerTheLastQuiz("lena@example.com", "aperture");
        quiz.findViewById(R.id.answerLayout).performClick();
        CongratulationsPageActivity congrats = AppDriver.followTo(CongratulationsPageActivity.class, 5000);
        // 39 points from GetProgress and 5 for the lesson.
        assertEquals("You have earned 44 points!", ((TextView) congrats.findViewById(R.id.points_text)).getText().toString());

        View dialog = congrats.findViewById(R.id.dialog_layout);
        TextView dialogText = (TextView) congrats.findViewById(R.id.dialog_text_view);
        // With no active network, the share shows the no-connection dialog within 100 ms of looper
        // time.
        AppDriver.setOnline(false);
        congrats.findViewById(R.id.share_facebook_button).performClick();
        AppDriver.run(100);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertTrue(dialogText.getText().toString().startsWith("No internet connection."));
        congrats.findViewById(R.id.dialog_button).performClick();
        assertEquals(View.GONE, dialog.getVisibility());

        AppDriver.setOnline(true);
        congrats.findViewById(R.id.share_facebook_button).performClick();
        // Once online, the post goes to the server, so the dialog is awaited, and the loading
        // layout must be gone when it shows.
        assertTrue(AppDriver.runUntil(() -> dialog.getVisibility() == View.VISIBLE, 5000));
        assertEquals("Posted to Facebook.", dialogText.getText().toString());
        assertEquals(View.GONE, congrats.findViewById(R.id.loadingLayout).getVisibility());
        congrats.findViewById(R.id.dialog_button).performClick();

        congrats.findViewById(R.id.similar_page_button).performClick();
        // The module page first, the similar courses on top of it (nextStarted gives the latest first).
        assertEquals(SimilarCoursesPageActivity.class.getName(), AppDriver.nextStarted(1000).getComponent().getClassName());
        assertEquals(ModulePageActivity.class.getName(), AppDriver.nextStarted(1000).getComponent().getClassName());
        // The congratulations page finishes itself after starting both.
        assertTrue(congrats.isFinishing());
    }
}
