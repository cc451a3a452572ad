/*
 * Opens the first lesson, skips its video to the question page and taps ask a friend. It checks
 * the posted message and that the question timer's text stays the same for over two seconds while
 * the dialog is shown. After the dialog's OK is tapped, the timer must move again and the page
 * must stay open.
 */
package com.zenradex.phototrial;

import android.view.View;
import android.widget.TextView;

import com.zenradex.phototrial.activities.QuizQuestionPageActivity;
import com.zenradex.phototrial.activities.QuizVideoPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Job 16: the question page posts its screenshot to Facebook through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AskAFriendTest {

    @Test
    public void askAFriendPostsTheQuestionAndPausesItsTimerUntilOk() throws Exception {
        QuizVideoPageActivity video = VideoLessonTest.openFirstLesson();
        video.findViewById(R.id.skipButton).performClick();
        // Skipping the video starts the question page, which followTo launches within 5 seconds.
        QuizQuestionPageActivity quiz = AppDriver.followTo(QuizQuestionPageActivity.class, 5000);
        TextView time = (TextView) quiz.findViewById(R.id.videoTimeText);
        View dialog = quiz.findViewById(R.id.errorLayout);

        quiz.findViewById(R.id.askButton).performClick();
        assertTrue(AppDriver.runUntil(() -> dialog.getVisibility() == View.VISIBLE, 5000));
        assertEquals("Your question has been posted to Facebook.",
                ((TextView) quiz.findViewById(R.id.text_view_dialog_error)).getText().toString());
        // A first second lets any update already due land before the text is sampled; unchanged
        // text 2.2 s later shows the timer is held.
        AppDriver.run(1200);
        String paused = time.getText().toString();
        AppDriver.run(2200);
        assertEquals(paused, time.getText().toString());

        quiz.findViewById(R.id.button_ok).performClick();
        assertEquals(View.GONE, dialog.getVisibility());
        // 2.2 s is long enough that a running timer must show a new value.
        AppDriver.run(2200);
        assertNotEquals(paused, time.getText().toString());
        assertTrue(!quiz.isFinishing());
    }
}
