/*
 * Answers each quiz type of the question page, both right and wrong, by sending touches through
 * the window's decor view and typing into its fields. It then reads which feedback panel shows.
 * The static helpers are shared with other question-page tests: startApp, then open to reach a
 * page, touch, tap and drag to act, all and withText to find views, check or feedback to read the
 * outcome, and goOn to continue. touch keeps the gesture's press time in a static field, so every
 * gesture must begin with ACTION_DOWN. The tall screen qualifier keeps lists and slots on screen.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenradex.phototrial.activities.QuizQuestionPageActivity;
import com.zenradex.phototrial.activities.TutorialPageActivity;
import com.zenradex.phototrial.models.Answer;
import com.zenradex.phototrial.views.CheckableScaledImageView;
import com.zenradex.phototrial.views.DraggableTextView;
import com.zenradex.phototrial.views.PlaceParentRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: each quiz type of the question page answered right and wrong by touches and typing on
 * the page's own views. The static helpers serve the other question page tests too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class QuizTypesTest {
    /**
     * Press time of the current gesture. It is set on ACTION_DOWN and reused by every later event,
     * so the moves and the lift read as one gesture.
     */
    private static long downTime;

    /** Starts the app against the server stand-in: a guest on a first run, at the tutorial. */
    static void startApp() throws Exception {
        AppDriver.startServer();
        AppDriver.launchApp();
        // Following to the tutorial confirms the first run stopped there before any page is opened
        // directly.
        AppDriver.followTo(TutorialPageActivity.class, 60000);
    }

    /** The question page as the course page opens it (lessonType 1) or the video page (none). */
    static QuizQuestionPageActivity open(Integer lessonType, int module, int lesson, int quiz) {
        Intent intent = new Intent(AppDriver.app(), QuizQuestionPageActivity.class)
                .putExtra("quizId", quiz).putExtra("lessonId", lesson).putExtra("moduleId", module);
        // With a null lessonType the intent has no lessonType extra at all, which is not the same
        // as a value of 0.
        if (lessonType != null) {
            intent.putExtra("lessonType", lessonType);
        }
        QuizQuestionPageActivity page = AppDriver.launch(intent);
        // 300 ms lets the page's first posted work run before the caller reads its views.
        AppDriver.run(300);
        return page;
    }

    /** A touch as the host delivers it: to the window's decor view, in window coordinates. */
    static void touch(Activity page, int action, float x, float y) {
        // Only a press renews downTime. A move or lift sent without a press reuses the previous
        // gesture's time.
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // The event time is now and the down time is the press; the final 0 is the meta state.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        page.getWindow().getDecorView().dispatchTouchEvent(event);
        // The event returns to the pool once dispatched and is not used again here.
        event.recycle();
        // 40 ms between events lets the page's handlers run before the next one.
        AppDriver.run(40);
    }

    static int[] center(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the centre. A view at (20, 100) of size 200 x 60, for example,
        // gives (120, 130).
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    static void tap(Activity page, View view) {
        int[] at = center(view);
        touch(page, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(page, MotionEvent.ACTION_UP, at[0], at[1]);
        // 300 ms lets the tap's click handler, and any animation it starts, finish.
        AppDriver.run(300);
    }

    /** Presses at from, moves in steps through each point and lifts the finger at the last. */
    static void drag(Activity page, int[] from, int[]... points) {
        touch(page, MotionEvent.ACTION_DOWN, from[0], from[1]);
        moveAndLift(page, from, points);
    }

    private static void moveAndLift(Activity page, int[] from, int[]... points) {
        for (int[] to : points) {
            // Each leg is split into four moves at quarters of the distance. From (0, 0) to (100,
            // 40), for example, the moves go to (25, 10), (50, 20), (75, 30) and (100, 40). Each
            // leg's end is the next leg's start, and the lift comes at the last point.
            for (int i = 1; i <= 4; i++) {
                touch(page, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 4f, from[1] + (to[1] - from[1]) * i / 4f);
            }
            from = to;
        }
        touch(page, MotionEvent.ACTION_UP, from[0], from[1]);
        // 200 ms lets the drop settle before the caller checks where the view went.
        AppDriver.run(200);
    }

    /** Every view of that type under root, in layout order. */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself counts first, then its children depth first, giving layout order. A root
        // that is not a ViewGroup ends the loop at once.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    static <T extends TextView> T withText(View root, Class<T> type, String text) {
        for (T view : all(root, type)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        // If no view matches, the test fails with the missing text.
        throw new AssertionError("no " + text);
    }

    /** Taps Check and waits for the feedback. */
    static boolean check(Activity page) {
        page.findViewById(R.id.check_button).performClick();
        return feedback(page);
    }

    /** Waits for the feedback: true for the right-answer panel, false for the wrong one. */
    static boolean feedback(Activity page) {
        View right = page.findViewById(R.id.correctLayout);
        View wrong = page.findViewById(R.id.wrongLayout);
        // Either panel showing ends the wait, and neither within 20 s fails the test.
        assertTrue("no feedback", AppDriver.runUntil(() -> right.isShown() || wrong.isShown(), 20000));
        return right.isShown();
    }

    /** Taps the feedback panel to go on: to the next quiz, or to a retry after a wrong answer. */
    static void goOn(Activity page) {
        page.findViewById(R.id.answerLayout).performClick();
        // 500 ms lets the next quiz or the retry build before the caller reads the page.
        AppDriver.run(500);
    }

    @Test
    public void choiceQuizzesPassOnlyWithEveryRightAnswerChecked() throws Exception {
        startApp();
        // Type 1 with one right answer: the boxes act as radio buttons.
        QuizQuestionPageActivity page = open(null, 0, 0, 0);
        withText(page.findViewById(R.id.answersLinearLayout), CheckBox.class, "White balance").performClick();
        // White balance is checked first and Aperture second. The check must still pass, because
        // the second pick replaces the first.
        withText(page.findViewById(R.id.answersLinearLayout), CheckBox.class, "Aperture").performClick();
        assertTrue(check(page));
        // A fresh page for each attempt, so no answer state carries over.
        page = open(null, 0, 0, 0);
        withText(page.findViewById(R.id.answersLinearLayout), CheckBox.class, "Metering mode").performClick();
        assertFalse(check(page));
        // Type 1 with several right answers: checkboxes.
        for (String[] row : new String[][]{{"A burst of flash", "true"}, {"A lower ISO", "false"}}) {
            page = open(null, 0, 1, 0);
            withText(page.findViewById(R.id.answersLinearLayout), CheckBox.class, "A faster shutter speed").performClick();
            withText(page.findViewById(R.id.answersLinearLayout), CheckBox.class, row[0]).performClick();
            assertEquals(Boolean.parseBoolean(row[1]), check(page));
        }
        // Type 5: pick images; a wrong pick among them fails.
        for (boolean right : new boolean[]{true, false}) {
            QuizQuestionPageActivity images = open(null, 0, 0, 1);
            pickImages(images, right);
            assertEquals(right, check(images));
        }
    }

    /** Waits for the type 5 quiz's four images and taps the right ones, or else the wrong ones. */
    static void pickImages(QuizQuestionPageActivity images, boolean right) {
        assertTrue(AppDriver.runUntil(() -> images.findViewById(R.id.image_choice_grid_view).isShown(), 20000));
        List<CheckableScaledImageView> shown = all(images.findViewById(R.id.image_choice_grid_view), CheckableScaledImageView.class);
        assertEquals(4, shown.size());
        for (CheckableScaledImageView image : shown) {
            // Each image's tag is a Boolean that is true for a right image. The images whose tag
            // equals right are tapped, so a false run picks only wrong ones.
            if ((Boolean) image.getTag() == right) {
                image.performClick();
            }
        }
    }

    @Test
    public void typeInQuizzesCompareTheTypedTextWhateverItsCase() throws Exception {
        startApp();
        // Type 2 in a quiz lesson: wrong, then a retry in place, right, and the next quiz in place.
        QuizQuestionPageActivity page = open(1, 0, 2, 0);
        all(page.findViewById(R.id.answersLinearLayout), EditText.class).get(0).setText("3.5");
        assertFalse(check(page));
        goOn(page);
        all(page.findViewById(R.id.answersLinearLayout), EditText.class).get(0).setText("2.8");
        assertTrue(check(page));
        goOn(page);
        // After the right answer the next quiz opens on the same page, and its counter reads 2/3.
        assertEquals("2/3", ((TextView) page.findViewById(R.id.currentQuizNumber)).getText().toString());
        // Type 3 with a prefix on one field and a postfix on the other.
        assertTrue(AppDriver.texts(page.findViewById(R.id.answersLinearLayout)).containsAll(Arrays.asList("f/", " s")));
        // Type 3, whose second answer is written with a capital.
        for (String[] typed : new String[][]{{"dunes.jpg", "Golden hour", "true"}, {"dunes.jpg", "golden mile", "false"}}) {
            page = open(1, 1, 1, 1);
            List<EditText> fields = all(page.findViewById(R.id.answersLinearLayout), EditText.class);
            fields.get(0).setText(typed[0]);
            fields.get(1).setText(typed[1]);
            // The first pair must pass and the second, with golden mile, must fail.
            assertEquals(Boolean.parseBoolean(typed[2]), check(page));
        }
    }

    @Test
    public void strikeOutQuizPassesWhenExactlyTheWrongRowsAreStruck() throws Exception {
        startApp();
        QuizQuestionPageActivity page = open(1, 0, 2, 2);
        AppDriver.run(2500);    // the first run's tutorial strikes a wrong row
        // Striking a true row fails. After the retry, striking the false row passes.
        swipe(page, "f/2 lets in more light than f/8");
        assertFalse(check(page));
        goOn(page);
        swipe(page, "f/16 gives a shallower focus than f/2");
        assertTrue(check(page));
    }

    private static void swipe(Activity page, String row) {
        // The row is the text view's parent, and the swipe runs across the row's width.
        View view = (View) withText(page.findViewById(R.id.answersLinearLayout), TextView.class, row).getParent();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int y = at[1] + view.getHeight() / 2;
        // The swipe starts 30 px in from the left and ends 5 px short of the right edge, on the
        // row's vertical centre, so it stays inside the row.
        drag(page, new int[]{at[0] + 30, y}, new int[]{at[0] + view.getWidth() - 5, y});
    }

    @Test
    public void wordsDraggedIntoTheBlanksInOrderPass() throws Exception {
        startApp();
        // Each row gives the words dropped into blanks one and two, and whether that order passes.
        for (String[] words : new String[][]{{"aperture", "shutter", "true"}, {"shutter", "aperture", "false"}}) {
            QuizQuestionPageActivity page = open(null, 0, 1, 1);
            List<PlaceParentRelativeLayout> blanks = all(page.findViewById(R.id.drop_places_linear_layout), PlaceParentRelativeLayout.class);
            for (int i = 0; i < 2; i++) {
                drag(page, center(withText(page.findViewById(R.id.flow_layout), DraggableTextView.class, words[i])), center(blanks.get(i)));
            }
            // The first blank must now hold the first word as its child.
            assertEquals(words[0], all(blanks.get(0), DraggableTextView.class).get(0).getText().toString());
            assertEquals(Boolean.parseBoolean(words[2]), check(page));
        }
        // A tap puts a word in the first empty blank; a tap on the placed word takes it back.
        QuizQuestionPageActivity page = open(null, 0, 1, 1);
        PlaceParentRelativeLayout blank = all(page.findViewById(R.id.drop_places_linear_layout), PlaceParentRelativeLayout.class).get(0);
        DraggableTextView word = withText(page.findViewById(R.id.flow_layout), DraggableTextView.class, "tripod");
        tap(page, word);
        // Tapping a word moves it into the first empty blank, so the blank becomes its parent.
        assertEquals(blank, word.getParent());
        tap(page, word);
        assertTrue(all(blank, DraggableTextView.class).isEmpty());
        // Taken back, the word sits one level down inside the flow layout, not as its direct
        // child.
        assertEquals(page.findViewById(R.id.flow_layout), word.getParent().getParent());
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void wordsAndBlanksKeepTheirTextSizeOnADenseScreen() throws Exception {
        startApp();
        QuizQuestionPageActivity page = open(null, 0, 1, 1);
        float size = page.getResources().getDimension(R.dimen.draggable_text_size);
        // The dimension is in pixels for this screen density, and both texts must match it within
        // half a pixel.
        assertEquals(size, withText(page.findViewById(R.id.drop_places_linear_layout), TextView.class, "A wide ").getTextSize(), 0.5f);
        assertEquals(size, withText(page.findViewById(R.id.flow_layout), DraggableTextView.class, "aperture").getTextSize(), 0.5f);
    }

    @Test
    public void imagesDraggedIntoSlotsOnEveryLineInOrderPass() throws Exception {
        startApp();
        QuizQuestionPageActivity page = open(null, 1, 0, 0);
        List<PlaceParentRelativeLayout> slots = loadSlots(page);
        // The text after the last slot must have a size, which shows that line was built.
        assertTrue(withText(page.findViewById(R.id.drop_places_linear_layout), TextView.class, "and last ").getTextSize() > 0);
        for (int i = 0; i < 3; i++) {
            // Image n dragged into slot n is the right order.
            drag(page, center(image(page, i)), center(slots.get(i)));
        }
        assertTrue(check(page));

        page = open(null, 1, 0, 0);
        slots = loadSlots(page);
        // A tap zooms the image; a tap beside it shrinks it back and shows the image again.
        CheckableScaledImageView first = image(page, 0);
        ViewGroup zoom = page.findViewById(R.id.make_image_bigger_rl);
        tap(page, first);
        AppDriver.run(500);
        assertTrue(zoom.isShown());
        // (200, 1380) lies near the bottom of the 1400 dp tall screen, beside the zoomed image.
        touch(page, MotionEvent.ACTION_DOWN, 200, 1380);
        touch(page, MotionEvent.ACTION_UP, 200, 1380);
        AppDriver.run(800);
        assertFalse(zoom.isShown());
        assertTrue(first.isShown());
        // A turn of the device closes the zoom and shows the image again.
        tap(page, first);
        AppDriver.run(500);
        // onConfigurationChanged is called directly, with the current configuration, to act as the
        // turn without rebuilding the page.
        page.onConfigurationChanged(page.getResources().getConfiguration());
        assertTrue(first.isShown() && !zoom.isShown());
        // The zoomed image itself can be dragged into a slot.
        tap(page, first);
        AppDriver.run(500);
        int[] big = center(first);
        // The zoomed image is moved by its container's translation, so the press point adds that
        // offset to land on the image as drawn.
        big[0] += (int) zoom.getChildAt(0).getTranslationX();
        drag(page, big, center(slots.get(1)));
        assertEquals(slots.get(1), first.getParent());
        assertTrue(first.isShown() && !zoom.isShown());
        // On a device with hardware Back and Home keys, a drag that leaves the window and comes
        // back into a slot stays there.
        InputManager input = (InputManager) AppDriver.app().getSystemService(Context.INPUT_SERVICE);
        InputDevice keys = ShadowInputDevice.makeInputDeviceNamed("keys");
        ReflectionHelpers.setField(keys, "mId", -1);    // the id KeyCharacterMap.deviceHasKey asks
        shadowOf(input).addInputDevice(keys);
        // Registering Back and Home on that device makes deviceHasKey report both keys, which the
        // check below confirms.
        shadowOf(input).addInputDeviceKeys(-1, new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME});
        assertTrue(KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME));
        CheckableScaledImageView second = image(page, 1);
        // The drag passes through (200, 5) near the top edge before reaching slot 0.
        drag(page, center(second), new int[]{200, 5}, center(slots.get(0)));
        assertEquals(slots.get(0), second.getParent());
        drag(page, center(image(page, 2)), center(slots.get(2)));
        // Image 1 now sits in slot 0 and image 0 in slot 1, so the order is wrong.
        assertFalse(check(page));
    }

    /** Waits for the images and the slots they size, and returns the slots in reading order. */
    static List<PlaceParentRelativeLayout> loadSlots(Activity page) {
        // Four images in the grid mean the quiz has loaded, and 300 ms more lets the slots take
        // the sizes the images give them.
        assertTrue(AppDriver.runUntil(() -> all(page.findViewById(R.id.answers_grid_view), CheckableScaledImageView.class).size() == 4, 20000));
        AppDriver.run(300);
        List<PlaceParentRelativeLayout> slots = all(page.findViewById(R.id.drop_places_linear_layout), PlaceParentRelativeLayout.class);
        assertEquals(3, slots.size());
        // The third slot's parent differs from the first's, so the slots run over more than one
        // line.
        assertTrue(slots.get(2).getParent() != slots.get(0).getParent());
        return slots;
    }

    /** The image whose place in the answer is n (the user tells them apart by their pictures). */
    private static CheckableScaledImageView image(Activity page, int n) {
        for (CheckableScaledImageView image : all(page.findViewById(R.id.quizPageLayout), CheckableScaledImageView.class)) {
            // getCorrectNumber is the image's place in the answer, starting at 0 as the loop index
            // expects.
            if (image.getCorrectNumber() == n) {
                return image;
            }
        }
        throw new AssertionError("no image " + n);
    }

    @Test
    public void reorderQuizzesPassInTheRightOrderOnly() throws Exception {
        startApp();
        // Each row gives lessonType, lesson, quiz and the list's view id, always in module 1.
        for (int[] quiz : new int[][]{{1, 1, 0, R.id.text_reorder_list}, {0, 0, 1, R.id.image_reorder_list}}) {
            for (boolean right : new boolean[]{true, false}) {
                QuizQuestionPageActivity page = open(quiz[0], 1, quiz[1], quiz[2]);
                ListView list = page.findViewById(quiz[3]);
                assertTrue(AppDriver.runUntil(list::isShown, 20000));
                AppDriver.run(300);
                int count = list.getAdapter().getCount();
                // Sorts by drags: for each place i, the row whose right number is i + 1 is dragged
                // up from a later place. With right numbers 2, 3, 1, for example, the first pass
                // drags place 2 to place 0. getChildAt matches adapter positions only while every
                // row is on screen.
                for (int i = 0; i < count; i++) {
                    for (int from = i; from < count; from++) {
                        if (((Answer) list.getAdapter().getItem(from)).getRightNumberID() == i + 1 && from != i) {
                            longPressDrag(page, list.getChildAt(from), list.getChildAt(i));
                        }
                    }
                }
                if (!right) {
                    // For the wrong case, the first row of the sorted list is moved to the end,
                    // which breaks the order.
                    longPressDrag(page, list.getChildAt(0), list.getChildAt(count - 1));
                }
                assertEquals("quiz " + quiz[2], right, check(page));
            }
        }
    }

    @Test
    public void reorderQuizOpenedOfflineShowsItsQuestionWhenARetryFindsTheConnection() throws Exception {
        startApp();
        AppDriver.setOnline(false);
        QuizQuestionPageActivity page = open(1, 1, 1, 0);
        // Offline, the error layout shows in place of the question.
        assertTrue(page.findViewById(R.id.errorLayout).isShown());
        assertFalse(page.findViewById(R.id.questionText).isShown());
        AppDriver.setOnline(true);
        // Once back online, the OK button inside the error layout retries the load.
        page.findViewById(R.id.errorLayout).findViewById(R.id.button_ok).performClick();
        AppDriver.run(300);
        assertTrue(page.findViewById(R.id.text_reorder_list).isShown());
        assertTrue(page.findViewById(R.id.questionText).isShown());
        assertEquals("Put the steps of a manual exposure in order.", ((TextView) page.findViewById(R.id.questionText)).getText().toString());
    }

    private static void longPressDrag(Activity page, View from, View to) {
        int[] start = center(from);
        touch(page, MotionEvent.ACTION_DOWN, start[0], start[1]);
        // Holding 800 ms turns the press into a long press before the move starts.
        AppDriver.run(800);
        moveAndLift(page, start, center(to));
    }
}
