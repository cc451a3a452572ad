/*
 * Checks the prompt page, DialogActivity, that the course page starts after a lesson ends. The
 * page shows exactly one of four popups, chosen by whether the course is half done, whether the
 * user is signed in, and which popups were already acted on. Tests play real lessons through the
 * course page with skipToQuestion, catch the intent it starts and launch it themselves. shown
 * reports which popups are visible. promptAndAct opens one prompt, acts on its popup and records
 * it, so the next prompt must pick another.
 */
package com.zenradex.phototrial;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenradex.phototrial.activities.CoursePageActivity;
import com.zenradex.phototrial.activities.DialogActivity;
import com.zenradex.phototrial.activities.LoginPageActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;
import com.zenradex.phototrial.activities.QuizQuestionPageActivity;
import com.zenradex.phototrial.activities.QuizVideoPageActivity;
import com.zenradex.phototrial.activities.TutorialPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 15: DialogActivity's prompts after a lesson, opened by the course page. */
@RunWith(RobolectricTestRunner.class)
public class LessonPromptsTest {

    /** The first lesson done, the second started at its last quiz. */
    private static final String PROGRESS = "{\"lessonProgress\":["
            + "{\"lessonID\":1001,\"score\":5,\"isStarted\":false,\"bestScore\":5,\"attempt\":1,\"activeQuizID\":10001},"
            + "{\"lessonID\":1002,\"score\":0,\"isStarted\":true,\"bestScore\":-1,\"attempt\":1,\"activeQuizID\":10004}],"
            + "\"quizProgress\":[{\"quizID\":10003,\"score\":2.5,\"attempt\":1,\"time\":10}],\"pointExchanges\":[]}";

    /**
     * The order of these ids is the order of the list that shown returns.
     */
    private static final int[] POPUPS = {R.id.dialog_activity_popup_share, R.id.dialog_activity_popup_rate,
            R.id.dialog_activity_popup_signIn, R.id.dialog_activity_popup_text};

    /**
     * Collects the visible popups in POPUPS order and leaves out any that is GONE or INVISIBLE, so
     * an empty list means none is shown.
     */
    static List<Integer> shown(DialogActivity dialog) {
        List<Integer> shown = new ArrayList<>();
        for (int id : POPUPS) {
            if (dialog.findViewById(id).getVisibility() == View.VISIBLE) {
                shown.add(id);
            }
        }
        return shown;
    }

    @Test
    public void halfCoursePromptAfterTheSecondLessonThenShareAndRateOnceEach() throws Exception {
        CourseEndTest.signInAndPush("mara@example.com", "darkroom", PROGRESS, "\"lessons\":[1001,1002]");

        // The app starts again (GetProgress); the second lesson's last quiz is unlocked.
        AppDriver.launchApp();
        ModulePageActivity modules = AppDriver.followTo(ModulePageActivity.class, 30000);
        // The first module tile opens the course page. The page is built from the intent that tap
        // started, so the test holds its controller and can pause and resume it.
        CourseEndTest.clickFirst(modules.findViewById(R.id.module_content));
        ActivityController<CoursePageActivity> course = Robolectric.buildActivity(CoursePageActivity.class, AppDriver.nextStarted(5000)).setup();
        QuizQuestionPageActivity quiz = skipToQuestion(course, 1);
        // Unlock answers the second lesson's last quiz and the answer layout appears. After 500 ms
        // more, a tap on that layout ends the lesson and closes the quiz.
        quiz.findViewById(R.id.unlockButton).performClick();
        assertTrue(AppDriver.runUntil(() -> quiz.findViewById(R.id.answerLayout).getVisibility() == View.VISIBLE, 8000));
        AppDriver.run(500);
        quiz.findViewById(R.id.answerLayout).performClick();
        assertTrue(quiz.isFinishing());

        // Back on the course page, lesson 3 of 5 is current: the half-course prompt.
        course.resume();
        // Resuming the course page starts the prompt. With lesson 3 of 5 current, the half-course
        // extra is true and only the text popup shows.
        Intent half = AppDriver.nextStarted(2000);
        assertTrue(half.getBooleanExtra("isHalfOfCourse", false));
        DialogActivity dialog = AppDriver.launch(half);
        assertEquals(List.of(R.id.dialog_activity_popup_text), shown(dialog));
        assertEquals("You are halfway through the course. Keep going!",
                ((TextView) dialog.findViewById(R.id.text_view_text_dialog)).getText().toString());
        VideoLessonTest.clickText(dialog.findViewById(R.id.dialog_activity_popup_text), "Continue");
        assertTrue(dialog.isFinishing());
        // The course page is paused and resumed again once the prompt has closed.
        course.pause().resume();

        // Later prompts pick one of those not yet done; a signed-in user is never asked to sign in.
        List<Integer> done = new ArrayList<>(List.of(R.id.dialog_activity_popup_text, R.id.dialog_activity_popup_signIn));
        for (int i = 0; i < 40 && done.size() < 4; i++) {
            promptAndAct(done);
        }
        assertEquals(4, done.size());
        assertEquals(List.of(), shown(prompt()));
    }

    @Test
    public void aGuestWhoFinishesTheFirstLessonIsAskedToSignIn() throws Exception {
        AppDriver.startServer();
        AppDriver.launchApp();
        AppDriver.followTo(TutorialPageActivity.class, 30000);
        ActivityController<CoursePageActivity> course = Robolectric.buildActivity(CoursePageActivity.class).setup();
        // The first lesson's question is answered with typed text, and its skip button moves on to
        // the image quiz.
        VideoLessonTest.answer(skipToQuestion(course, 0), "Aperture").findViewById(R.id.skipButton).performClick();
        QuizQuestionPageActivity images = AppDriver.followTo(QuizQuestionPageActivity.class, 5000);
        QuizTypesTest.pickImages(images, true);
        assertTrue(QuizTypesTest.check(images));
        images.findViewById(R.id.answerLayout).performClick();
        assertTrue(images.isFinishing());

        // Back on the course page, lesson 2 of 5 is current: a guest is asked to sign in.
        course.resume();
        Intent prompt = AppDriver.nextStarted(2000);
        assertFalse(prompt.getBooleanExtra("isHalfOfCourse", true));
        DialogActivity dialog = AppDriver.launch(prompt);
        assertEquals(List.of(R.id.dialog_activity_popup_signIn), shown(dialog));
        VideoLessonTest.clickText(dialog.findViewById(R.id.dialog_activity_popup_signIn), "Sign in");
        assertEquals(LoginPageActivity.class.getName(), AppDriver.nextStarted(1000).getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aPromptThatIsRecreatedShowsTheSamePopup() throws Exception {
        // Lesson 3 is current and not the half: the popup is the random pick.
        AppManager.setCurrentLesson(3);
        ActivityController<DialogActivity> dialog = Robolectric.buildActivity(DialogActivity.class,
                new Intent(AppDriver.app(), DialogActivity.class).putExtra("isHalfOfCourse", false)).setup();
        List<Integer> picked = shown(dialog.get());
        assertEquals(1, picked.size());
        // Recreating the activity must keep the popup already picked instead of drawing again.
        dialog.recreate();
        assertEquals(picked, shown(dialog.get()));
    }

    /** Taps the video lesson in that row of the course page, which then pauses, and skips its clip to its question. */
    static QuizQuestionPageActivity skipToQuestion(ActivityController<CoursePageActivity> course, int row) {
        // Runs the loop 200 ms so the lesson list is filled before a row is tapped. Skipping the
        // clip goes straight to the question page, which is returned.
        AppDriver.run(200);
        ((ListView) course.get().findViewById(R.id.list)).getChildAt(row).findViewById(R.id.lesson).performClick();
        course.pause();
        VideoLessonTest.loaded(AppDriver.followTo(QuizVideoPageActivity.class, 5000)).findViewById(R.id.skipButton).performClick();
        return AppDriver.followTo(QuizQuestionPageActivity.class, 5000);
    }

    /** The prompt the course page opens after a lesson that is not the half of the course. */
    static DialogActivity prompt() {
        // Each call builds a new intent with the half-course flag false, so every call gives a
        // fresh prompt like the one after an ordinary lesson.
        return AppDriver.launch(new Intent(AppDriver.app(), DialogActivity.class).putExtra("isHalfOfCourse", false));
    }

    /** Opens a prompt, checks that it shows one popup not done yet, and takes its action. */
    static void promptAndAct(List<Integer> done) {
        DialogActivity dialog = prompt();
        List<Integer> shown = shown(dialog);
        // Each prompt must show exactly one popup, and never one already in done.
        assertEquals(1, shown.size());
        int popup = shown.get(0);
        assertFalse(done.contains(popup));
        // Share must end in the result dialog with the posted message, dismissed with OK. Rate
        // must start a view intent on a store link. Any other popup is closed with Continue.
        if (popup == R.id.dialog_activity_popup_share) {
            VideoLessonTest.clickText(dialog.findViewById(popup), "Share");
            View result = dialog.findViewById(R.id.dialog_activity_error_layout);
            assertTrue(AppDriver.runUntil(() -> result.getVisibility() == View.VISIBLE, 5000));
            assertEquals("Posted to Facebook.",
                    ((TextView) dialog.findViewById(R.id.dialog_activity_error_text_view)).getText().toString());
            dialog.findViewById(R.id.dialog_activity_button_ok).performClick();
        } else if (popup == R.id.dialog_activity_popup_rate) {
            VideoLessonTest.clickText(dialog.findViewById(popup), "Rate");
            Intent store = AppDriver.nextStarted(1000);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertTrue(store.getDataString().startsWith("market://details?id="));
        } else {
            VideoLessonTest.clickText(dialog.findViewById(popup), "Continue");
        }
        // Whatever the action, the prompt closes and the popup joins done, so the caller's next
        // prompt must pick from the rest.
        assertTrue(dialog.isFinishing());
        done.add(popup);
    }
}
