/*
 * Checks that the hint and unlock buttons on the question page charge points from the signed-in
 * user's progress. A guest gets a sign-in overlay instead, and a user pays per use until the
 * balance is too low. A hint that has nothing left to reveal is free. Each test begins from a
 * fresh process, starts the app, signs in with Request.Login and opens particular question pages
 * through QuizTypesTest.open. The balance is read from AppManager's progress and from the page's
 * points label, and serverPoints gives the server's own count so the two totals can be compared.
 */
package com.zenradex.phototrial;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenradex.phototrial.activities.LoginPageActivity;
import com.zenradex.phototrial.activities.QuizQuestionPageActivity;
import com.zenradex.phototrial.network.Request;
import com.zenradex.phototrial.network.RequestTask;
import com.zenradex.phototrial.views.CheckableScaledImageView;
import com.zenradex.phototrial.views.PlaceParentRelativeLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.zenradex.phototrial.QuizTypesTest.all;
import static com.zenradex.phototrial.QuizTypesTest.feedback;
import static com.zenradex.phototrial.QuizTypesTest.loadSlots;
import static com.zenradex.phototrial.QuizTypesTest.open;
import static com.zenradex.phototrial.QuizTypesTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 11: hint and unlock on the question page spend the module's prices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class HintAndUnlockTest {

    /** The signed-in user's points as the server counts them (GetProgress). */
    static int serverPoints() {
        // Runs GetProgress and blocks on get(), then reads points from the JSON reply. Any failure
        // becomes an AssertionError, so runUntil predicates need no checked-exception handling.
        try {
            return new JSONObject(new RequestTask().execute(null, "GetProgress").get()).getInt("points");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Each test starts the app as a new process would, so a sign-in does not carry over. */
    @Before
    public void newProcess() {
        AppSteps.newProcess();
    }

    /**
     * Gives the balance as the page displays it, so a test can check that the label follows the
     * model value.
     */
    private static String points(QuizQuestionPageActivity page) {
        return ((TextView) page.findViewById(R.id.textViewPoints)).getText().toString();
    }

    @Test
    public void aGuestIsAskedToSignInAndAUserSpendsTheModulesPricesUntilTooFewPoints() throws Exception {
        startApp();
        // A guest gets the sign-in overlay instead.
        QuizQuestionPageActivity page = open(null, 0, 0, 0);
        // Before any login the balance is 0, so hint and unlock must each open the overlay rather
        // than charge.
        View overlay = page.findViewById(R.id.notSignedInLayout);
        page.findViewById(R.id.hintButton).performClick();
        assertTrue(overlay.isShown());
        page.findViewById(R.id.buttonCancel).performClick();
        assertFalse(overlay.isShown());
        page.findViewById(R.id.unlockButton).performClick();
        assertTrue(overlay.isShown());
        page.findViewById(R.id.buttonSingIn).performClick();
        // The sign-in button leaves for the login page, and the balance stays 0 because nothing
        // was charged.
        assertEquals(LoginPageActivity.class.getName(), AppDriver.nextStarted(5000).getComponent().getClassName());
        assertEquals(0, AppManager.getInstance().getProgress().getPoints());

        assertTrue(Request.Login("aperture", "lena@example.com", AppDriver.app(), (byte) 0, true));
        // Trace of the balance: 9 after login, 8 after the hint (price 1), 4 after the first
        // unlock (price 4), 0 after the second (price 4), and then an unlock is refused.
        assertEquals(9, AppManager.getInstance().getProgress().getPoints());
        // Hint in module 101 (price 1) shows the quiz's hint.
        page = open(null, 0, 0, 0);
        page.findViewById(R.id.hintButton).performClick();
        assertTrue(page.findViewById(R.id.errorLayout).isShown());
        assertEquals("It is the opening inside the lens, written as an f-number.",
                ((TextView) page.findViewById(R.id.text_view_dialog_error)).getText().toString());
        assertEquals("8", points(page));
        page.findViewById(R.id.button_ok).performClick();
        assertFalse(page.findViewById(R.id.errorLayout).isShown());
        // Unlock of a reorder quiz in module 102 (price 4) puts the rows in order and passes.
        page = open(1, 1, 1, 0);
        page.findViewById(R.id.unlockButton).performClick();
        assertTrue(feedback(page));
        assertEquals(4, AppManager.getInstance().getProgress().getPoints());
        // The local balance changes at once, while the server's count is polled for up to 20
        // seconds rather than read once.
        assertTrue(AppDriver.runUntil(() -> serverPoints() == 4, 20000));
        // Unlock of the image drag quiz (price 4) fills the slots on both lines.
        page = open(null, 1, 0, 0);
        List<PlaceParentRelativeLayout> slots = loadSlots(page);
        page.findViewById(R.id.unlockButton).performClick();
        assertTrue(feedback(page));
        // Each of the three slots must hold the image whose correct number equals the slot's
        // index: slot 0 gets image 0, slot 1 image 1, slot 2 image 2.
        for (int i = 0; i < 3; i++) {
            assertEquals(i, all(slots.get(i), CheckableScaledImageView.class).get(0).getCorrectNumber());
        }
        assertEquals(0, AppManager.getInstance().getProgress().getPoints());
        // Too few points for an unlock: the dialog, and nothing is taken.
        page = open(1, 0, 2, 2);
        // With 0 points left, the unlock shows the not-enough-points dialog and the balance stays
        // 0.
        page.findViewById(R.id.unlockButton).performClick();
        assertEquals(page.getString(R.string.not_enought_points),
                ((TextView) page.findViewById(R.id.text_view_dialog_error)).getText().toString());
        assertTrue(page.findViewById(R.id.errorLayout).isShown());
        assertEquals(0, AppManager.getInstance().getProgress().getPoints());
    }

    @Test
    public void unlockOfAStrikeOutQuizWithOneWrongRowPasses() throws Exception {
        startApp();
        assertTrue(Request.Login("darkroom", "mara@example.com", AppDriver.app(), (byte) 0, true));
        QuizQuestionPageActivity page = open(1, 0, 2, 2);
        page.findViewById(R.id.unlockButton).performClick();
        assertTrue(feedback(page));
        // 22 less the price (3), plus the score of the lesson this quiz ends (2)
        assertTrue(AppDriver.runUntil(() -> AppManager.getInstance().getProgress().getPoints() == 22 - 3 + 2, 5000));
    }

    @Test
    public void aHintOnATypedInAnswerThatIsAlreadyFullShowsNothingAndCostsNothing() throws Exception {
        startApp();
        assertTrue(Request.Login("shutter1", "theo@example.com", AppDriver.app(), (byte) 0, true));
        QuizQuestionPageActivity page = open(1, 0, 2, 0);
        EditText field = all(page.findViewById(R.id.answersLinearLayout), EditText.class).get(0);
        // One hint shows the first character for the price (1).
        page.findViewById(R.id.hintButton).performClick();
        // The first character fills the field and 1 point is taken, so the balance goes from 14 to
        // 13.
        assertEquals("2", field.getText().toString());
        assertEquals(13, AppManager.getInstance().getProgress().getPoints());
        // Once the field holds a full answer, a second hint leaves both the text and the balance
        // unchanged, and the label still reads 13.
        field.setText("3.5");
        page.findViewById(R.id.hintButton).performClick();
        assertEquals("3.5", field.getText().toString());
        assertEquals(13, AppManager.getInstance().getProgress().getPoints());
        assertEquals("13", points(page));
        // Type 3 with every field full: no hint is charged either.
        page = open(1, 0, 2, 1);
        List<EditText> fields = all(page.findViewById(R.id.answersLinearLayout), EditText.class);
        // Both fields are filled, so a hint has nothing to reveal and the balance must stay 13.
        fields.get(0).setText("16");
        fields.get(1).setText("100");
        page.findViewById(R.id.hintButton).performClick();
        assertEquals(13, AppManager.getInstance().getProgress().getPoints());
    }
}
