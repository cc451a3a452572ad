/*
 * Drives the video lesson page through play, pause, replay, skip, previous and full screen, and
 * through the quiz questions its clips lead to. openFirstLesson starts the server and app, waits
 * for the tutorial, launches the course page directly and taps the first lesson. loaded then waits
 * until the clip is cued. watch moves the main looper's clock on, while the time label updates
 * from a poll timer in real time, so assertTime retries before asserting. assertOpensQuestion
 * checks the intent that a finished or skipped clip starts.
 */
package com.zenradex.phototrial;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenradex.phototrial.activities.CoursePageActivity;
import com.zenradex.phototrial.activities.QuizQuestionPageActivity;
import com.zenradex.phototrial.activities.QuizVideoPageActivity;
import com.zenradex.phototrial.activities.TutorialPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the video lesson, from the course page, through the YouTube player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoLessonTest {

    /** Starts the app, opens the course page of the first module and taps its first lesson. */
    static QuizVideoPageActivity openFirstLesson() throws Exception {
        AppDriver.startServer();
        AppDriver.launchApp();
        // Waiting for the tutorial lets start-up finish. The course page is then launched directly
        // instead of being reached by tapping.
        AppDriver.followTo(TutorialPageActivity.class, 30000);
        CoursePageActivity course = AppDriver.launch(CoursePageActivity.class);
        // A short run lets the list lay out its rows; without children, getChildAt(0) would return
        // null.
        AppDriver.run(200);
        ((ListView) course.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.lesson).performClick();
        return loaded(AppDriver.followTo(QuizVideoPageActivity.class, 5000));
    }

    /** Waits for the clip to be cued: the "tap to start" overlay shows. */
    static QuizVideoPageActivity loaded(QuizVideoPageActivity video) {
        assertTrue(AppDriver.runUntil(() -> video.findViewById(R.id.layoutOverVideo).getVisibility() == View.VISIBLE, 5000));
        return video;
    }

    /** Moves the player's clock (SystemClock) on, then lets its poll timer see it. */
    static void watch(int seconds) {
        // idleFor runs everything that falls due in those seconds. For example, watch(10) after
        // play takes the label from 00:00/00:25 to 00:10/00:25.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppDriver.run(400);
    }

    static String time(QuizVideoPageActivity video) {
        return ((TextView) video.findViewById(R.id.videoTimeText)).getText().toString();
    }

    /** Waits for the time label to show shown (the poll timer runs in real time). */
    static void assertTime(QuizVideoPageActivity video, String shown) {
        // runUntil's result is ignored, and the assertEquals that follows reports the actual label
        // on failure.
        AppDriver.runUntil(() -> time(video).equals(shown), 3000);
        assertEquals(shown, time(video));
    }

    static void clickText(View root, String text) {
        // Unlike SignInTest.withText, this clicks every matching view in the tree, not just the
        // first.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    static void assertOpensQuestion(QuizVideoPageActivity video, int quizIndex) {
        Intent next = AppDriver.nextStarted(3000);
        assertNotNull(next);
        assertEquals(QuizQuestionPageActivity.class.getName(), next.getComponent().getClassName());
        // The -1 defaults make a missing extra fail. Lesson 0 of module 0 is the first lesson that
        // openFirstLesson opens.
        assertEquals(quizIndex, next.getIntExtra("quizId", -1));
        assertEquals(0, next.getIntExtra("lessonId", -1));
        assertEquals(0, next.getIntExtra("moduleId", -1));
        assertTrue(video.isFinishing());
    }

    /** Answers the first quiz (type 1) and taps the result, which opens a clip. */
    static QuizVideoPageActivity answer(QuizQuestionPageActivity question, String choice) {
        clickText(question.findViewById(R.id.answersLinearLayout), choice);
        question.findViewById(R.id.check_button).performClick();
        // Check reveals answerLayout, and tapping it moves on to the clip that follows the result.
        assertTrue(AppDriver.runUntil(() -> question.findViewById(R.id.answerLayout).getVisibility() == View.VISIBLE, 5000));
        question.findViewById(R.id.answerLayout).performClick();
        return loaded(AppDriver.followTo(QuizVideoPageActivity.class, 5000));
    }

    @Test
    public void clipPlaysPausesReplaysAndOpensItsQuestionAtItsEnd() throws Exception {
        QuizVideoPageActivity video = openFirstLesson();
        // The cued clip is 25 s long and belongs to quiz 1 of 2.
        assertEquals("00:00/00:25", time(video));
        assertEquals("1/2", ((TextView) video.findViewById(R.id.currentQuizNumber)).getText().toString());

        video.findViewById(R.id.playButton).performClick();
        AppDriver.run(200);
        assertEquals(View.GONE, video.findViewById(R.id.layoutOverVideo).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.videoLoadingLayout).getVisibility());
        watch(10);
        assertTime(video, "00:10/00:25");

        video.findViewById(R.id.playButton).performClick(); // pause
        // While paused, 20 more seconds pass with no change in the label, and nextStarted(0) finds
        // no start, so the clip's end is not reached.
        watch(20);
        assertEquals("00:10/00:25", time(video));
        assertNull(AppDriver.nextStarted(0));

        // Replay restarts from 0, so 3 s later the label reads 00:03. Another 23 s bring it to 26
        // s, past the 25 s end, which opens the question for quiz index 0.
        video.findViewById(R.id.replayButton).performClick();
        watch(3);
        assertTime(video, "00:03/00:25");
        watch(23);
        assertOpensQuestion(video, 0);
    }

    @Test
    public void skipAnswersAndPreviousStillHandTheClipOverToItsQuestion() throws Exception {
        QuizVideoPageActivity video = openFirstLesson();
        // Skip hands over to the quiz 0 question at once and finishes the video page.
        video.findViewById(R.id.skipButton).performClick();
        Intent skipped = AppDriver.nextStarted(3000);
        assertEquals(0, skipped.getIntExtra("quizId", -1));
        assertTrue(video.isFinishing());

        // A wrong answer goes back to the same clip; a right one leads to the second quiz's clip.
        QuizVideoPageActivity again = answer(AppDriver.launch(skipped), "White balance");
        assertEquals("1/2", ((TextView) again.findViewById(R.id.currentQuizNumber)).getText().toString());
        again.findViewById(R.id.skipButton).performClick();
        // Skip on the repeated clip opens the same question again. This time the right answer
        // leads to the clip numbered 2/2.
        QuizVideoPageActivity second = answer(AppDriver.launch(AppDriver.nextStarted(3000)), "Aperture");
        assertEquals("2/2", ((TextView) second.findViewById(R.id.currentQuizNumber)).getText().toString());

        // Tapping the cued overlay starts the clip, and 5 s later the label reads 00:05.
        second.findViewById(R.id.layoutOverVideo).performClick();
        watch(5);
        assertTime(second, "00:05/00:25");

        // Previous stays in the same activity and re-cues quiz 1's clip, so loaded waits for the
        // overlay again. Then 26 s of play run past its 25 s end and open quiz 0's question.
        second.findViewById(R.id.previousButton).performClick();
        loaded(second);
        assertEquals("1/2", ((TextView) second.findViewById(R.id.currentQuizNumber)).getText().toString());
        second.findViewById(R.id.layoutOverVideo).performClick();
        watch(26);
        assertOpensQuestion(second, 0);
    }

    @Test
    public void fullScreenHasAMinimiseButtonThatLeavesIt() throws Exception {
        QuizVideoPageActivity video = openFirstLesson();
        ViewGroup videoLayout = (ViewGroup) video.findViewById(R.id.videoLayout);
        int children = videoLayout.getChildCount();

        clickText(video.findViewById(R.id.buttonsLayout), "Full screen");
        assertEquals(View.GONE, video.findViewById(R.id.navigationTopLayout).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.buttonsLayout).getVisibility());
        // Full screen appends exactly one view to videoLayout, the minimise Button. Minimising
        // removes it again, restores both bars and leaves the page open.
        assertEquals(children + 1, videoLayout.getChildCount());
        View minimise = videoLayout.getChildAt(children);
        assertTrue(minimise instanceof Button);

        minimise.performClick();
        assertEquals(View.VISIBLE, video.findViewById(R.id.navigationTopLayout).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.buttonsLayout).getVisibility());
        assertEquals(children, videoLayout.getChildCount());
        assertTrue(!video.isFinishing());
    }
}
