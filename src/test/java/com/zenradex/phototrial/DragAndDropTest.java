/*
 * Exercises the drag-and-drop question types through a question page opened with QuizTypesTest
 * helpers, on a tall screen set by the qualifiers so the answer grid and the slots fit. The first
 * test starts a drag, moves halfway, cancels, then checks the page is back as it was before the
 * drag and still accepts a full drag. The other two check that the grid adapter handles recycled
 * views and that a cell's bitmap survives layout.
 */
package com.zenradex.phototrial;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.zenradex.phototrial.activities.QuizQuestionPageActivity;
import com.zenradex.phototrial.adapters.GridDropCustomAdapter;
import com.zenradex.phototrial.utils.DragDropManager;
import com.zenradex.phototrial.views.AnswerParentRelativeLayout;
import com.zenradex.phototrial.views.CheckableScaledImageView;
import com.zenradex.phototrial.views.PlaceParentRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 10, types 6 and 7: the drag-and-drop pieces of the question page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class DragAndDropTest {

    @Test
    public void aDragTheSystemCancelsPutsTheImageBackAndEndsTheDrag() throws Exception {
        QuizTypesTest.startApp();
        QuizQuestionPageActivity page = QuizTypesTest.open(null, 1, 0, 0);
        List<PlaceParentRelativeLayout> slots = QuizTypesTest.loadSlots(page);
        Window.Callback callback = page.getWindow().getCallback();
        // The first image in the grid; its parent cell is where a cancelled drag must put it back.
        CheckableScaledImageView image = QuizTypesTest.all(page.findViewById(R.id.answers_grid_view), CheckableScaledImageView.class).get(0);
        View cell = (View) image.getParent();
        int[] from = QuizTypesTest.center(image);
        int[] to = QuizTypesTest.center(slots.get(0));

        QuizTypesTest.touch(page, MotionEvent.ACTION_DOWN, from[0], from[1]);
        // Four moves of one eighth each carry the touch halfway toward the first slot, and the
        // cancel lands at that halfway point. Example: from x 100 to x 300 gives moves at 125,
        // 150, 175, 200 and the cancel at 200.
        for (int i = 1; i <= 4; i++) {
            QuizTypesTest.touch(page, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 8f, from[1] + (to[1] - from[1]) * i / 8f);
        }
        QuizTypesTest.touch(page, MotionEvent.ACTION_CANCEL, from[0] + (to[0] - from[0]) / 2f, from[1] + (to[1] - from[1]) / 2f);
        AppDriver.run(200);

        // The window callback must be the same object as before the drag, so the drag leaves none
        // of its own handlers installed.
        assertSame(callback, page.getWindow().getCallback());
        // The drag popup is read through reflection and must be hidden.
        assertFalse(((PopupWindow) ReflectionHelpers.getField(DragDropManager.getInstance(), "popup")).isShowing());
        // The moving flag in AppManager must be cleared, or later touches would still count as a
        // drag.
        assertFalse(AppManager.isIsMoving());
        assertEquals(cell, image.getParent());
        assertTrue(image.isShown());
        // The page still takes the next drag.
        QuizTypesTest.drag(page, QuizTypesTest.center(image), QuizTypesTest.center(slots.get(0)));
        // A full drag moves the image out of its cell and into the slot.
        assertEquals(slots.get(0), image.getParent());
    }

    @Test
    public void theAnswerGridShowsEachCellAtItsOwnPosition() throws Exception {
        QuizTypesTest.startApp();
        QuizQuestionPageActivity page = QuizTypesTest.open(null, 1, 0, 0);
        QuizTypesTest.loadSlots(page);
        GridView grid = page.findViewById(R.id.answers_grid_view);
        GridDropCustomAdapter adapter = (GridDropCustomAdapter) grid.getAdapter();
        // A view the grid recycles from another position is not shown in this one.
        assertSame(adapter.getItem(1), adapter.getView(1, grid.getChildAt(0), grid));
        assertSame(adapter.getItem(0), adapter.getView(0, grid.getChildAt(0), grid));
    }

    @Test
    public void aCellsCapturedImageStaysUsable() {
        AnswerParentRelativeLayout cell = new AnswerParentRelativeLayout(RuntimeEnvironment.getApplication());
        cell.setImageView(new CheckableScaledImageView(RuntimeEnvironment.getApplication()));
        cell.addView(cell.getImageView());
        // A 40 by 30 bitmap, and the cell is measured and laid out at exactly that size.
        cell.setImageBit(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        cell.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        cell.layout(0, 0, 40, 30);
        // After layout the cell must hand back a live, unrecycled bitmap that is still 40 wide.
        Bitmap captured = cell.getImageBit();
        assertFalse(captured.isRecycled());
        assertEquals(40, captured.getWidth());
    }
}
