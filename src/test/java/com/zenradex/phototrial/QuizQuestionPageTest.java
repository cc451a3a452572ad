/*
 * Exercises two parts of the question page's own behaviour: row rebinding in the image reorder
 * quiz, and clean-up of the feedback animation when the page closes early. It reuses
 * QuizTypesTest's helpers to start the app, open a page and send touches through the decor view.
 * The tall screen qualifier gives the list room, so child i lines up with adapter item i, which
 * the row check relies on.
 */
package com.zenradex.phototrial;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenradex.phototrial.activities.QuizQuestionPageActivity;
import com.zenradex.phototrial.models.Answer;
import com.zenradex.phototrial.views.AnswerParentRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static com.zenradex.phototrial.QuizTypesTest.center;
import static com.zenradex.phototrial.QuizTypesTest.open;
import static com.zenradex.phototrial.QuizTypesTest.startApp;
import static com.zenradex.phototrial.QuizTypesTest.touch;
import static com.zenradex.phototrial.QuizTypesTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The question page's rows and animations (job 10) as the page reuses and ends them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class QuizQuestionPageTest {

    @Test
    public void imageRowsOfAReorderQuizKeepTheirOwnAnswerAfterTheListRebindsThem() throws Exception {
        startApp();
        // Arguments are lessonType 0, module 1, lesson 0, quiz 1, which is the image reorder quiz.
        QuizQuestionPageActivity page = open(0, 1, 0, 1);
        ListView list = page.findViewById(R.id.image_reorder_list);
        assertTrue(AppDriver.runUntil(list::isShown, 20000));
        // 300 ms more lets the rows lay out after the list shows, so their centres are real.
        AppDriver.run(300);
        // The first row is long-pressed and dragged to the last place.
        int[] from = center(list.getChildAt(0));
        int[] to = center(list.getChildAt(list.getChildCount() - 1));
        touch(page, MotionEvent.ACTION_DOWN, from[0], from[1]);
        // Holding 800 ms before moving turns the press into a long press, which starts the drag.
        AppDriver.run(800);
        for (int i = 1; i <= 4; i++) {
            // Four moves, each a quarter of the vertical distance. From y 100 to y 500, for
            // example, the moves land at 200, 300, 400 and 500.
            touch(page, MotionEvent.ACTION_MOVE, from[0], from[1] + (to[1] - from[1]) * i / 4f);
        }
        touch(page, MotionEvent.ACTION_UP, to[0], to[1]);
        AppDriver.run(300);
        // After the drop the list rebinds its rows. Each row must carry the right number and
        // bitmap of the answer at its own adapter position, not those of the row it was reused
        // from.
        for (int i = 0; i < list.getChildCount(); i++) {
            Answer answer = (Answer) list.getAdapter().getItem(i);
            View row = list.getChildAt(i);
            assertEquals(answer.getRightNumberID(), ((AnswerParentRelativeLayout) row).getmRightNumberID());
            Drawable empty = ((ImageView) row.findViewById(R.id.reorder_list_item_empty_image)).getDrawable();
            assertTrue(empty instanceof BitmapDrawable);
            // The bitmap is compared by identity, so it must be that answer's own object.
            assertSame(answer.getImageBitmap(), ((BitmapDrawable) empty).getBitmap());
        }
    }

    @Test
    public void aPageClosedBeforeItsFeedbackShowsLeavesNoAnimationRunning() throws Exception {
        startApp();
        Intent intent = new Intent(AppDriver.app(), QuizQuestionPageActivity.class)
                .putExtra("quizId", 0).putExtra("lessonId", 0).putExtra("moduleId", 0);
        // A controller is built so the test can drive pause, stop and destroy itself.
        ActivityController<QuizQuestionPageActivity> controller = Robolectric.buildActivity(QuizQuestionPageActivity.class, intent).setup();
        QuizQuestionPageActivity page = controller.get();
        AppDriver.run(300);
        // Aperture alone is the passing choice, as in the choice-quiz test.
        withText(page.findViewById(R.id.answersLinearLayout), CheckBox.class, "Aperture").performClick();
        page.findViewById(R.id.check_button).performClick();
        // Back before the feedback shows, 500 ms after the check.
        page.onBackPressed();
        controller.pause().stop().destroy();
        // 1500 ms covers the moment the feedback would have been posted, so a callback still
        // queued would show up now.
        AppDriver.run(1500);
        // The handler and runnable are read by reflection from the fields animHandler and
        // animRunnable. After destroy, none of that runnable may remain queued.
        Handler handler = ReflectionHelpers.getField(page, "animHandler");
        Runnable animation = ReflectionHelpers.getField(page, "animRunnable");
        assertFalse(handler.hasCallbacks(animation));
    }
}
