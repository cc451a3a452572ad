/*
 * Drives the forgot-password form on the sign-in page reached from the drawer. For each email it
 * types the address, taps reset, compares the dialog text with the expected string resource, and
 * closes the dialog before the next try.
 */
package com.zenradex.phototrial;

import android.view.View;

import com.zenradex.phototrial.activities.LoginPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zenradex.phototrial.SignInTest.dialog;
import static com.zenradex.phototrial.SignInTest.type;
import static org.junit.Assert.assertEquals;

/** Job 19: forgot password, from the drawer's sign-in page. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void forgotPassword() throws Exception {
        LoginPageActivity login = (LoginPageActivity) SignInTest.openMenuEntry(SignInTest.modules());
        login.findViewById(R.id.textForgotPassword).performClick();
        View reset = SignInTest.withText(login.findViewById(R.id.forgotPasswordLayout), login.getString(R.string.frgotreset));
        // The rows run from an empty field to the address that gets the success message. The reset
        // view is looked up once and reused for every row.
        String[][] answers = {{"", login.getString(R.string.regerr3)}, {"lena@", login.getString(R.string.regerr1)},
                {"nobody@example.com", login.getString(R.string.regerr41)},
                {"lena@example.com", login.getString(R.string.passforgotsuccess)}};
        for (String[] attempt : answers) {
            type(login, R.id.forgotEmail, attempt[0]);
            reset.performClick();
            // Both sides are trimmed, so whitespace around the resource or the dialog text cannot
            // fail the match.
            assertEquals(attempt[1].trim(), dialog(login, R.id.errorDialogLayout, R.id.textViewDialogRate).trim());
            login.findViewById(R.id.buttonOk).performClick();
        }
        // After the success dialog is dismissed, the whole form must be hidden, not only the
        // dialog.
        assertEquals(View.GONE, login.findViewById(R.id.forgotPasswordLayout).getVisibility());
    }
}
