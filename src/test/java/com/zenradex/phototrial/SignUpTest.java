/*
 * Drives the sign-up form reached from the drawer's login page. Four refused submissions are each
 * matched to their error string and dismissed. A valid submission follows, and the account's name
 * must then appear in drawer row 1 of the module page that opens. Start-up, the drawer row and the
 * error dialog all come from SignInTest's helpers.
 */
package com.zenradex.phototrial;

import com.zenradex.phototrial.activities.LoginPageActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zenradex.phototrial.SignInTest.dialog;
import static com.zenradex.phototrial.SignInTest.menuEntry;
import static com.zenradex.phototrial.SignInTest.type;
import static org.junit.Assert.assertEquals;

/** Job 18: sign up from the drawer's sign-in page, with its error bits. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void signUp() throws Exception {
        ModulePageActivity modules = SignInTest.modules();
        LoginPageActivity login = (LoginPageActivity) SignInTest.openMenuEntry(modules);
        login.findViewById(R.id.signUpButton).performClick();
        // The name is typed once and kept for every attempt, so only the email and password
        // change.
        type(login, R.id.editTextName, "Ada Lens");
        // Each row is email, password and expected message. The rows are: an empty email, an
        // address cut off after the @, a different address that must give regerr4, and a
        // three-letter password that must give the length error.
        String[][] refused = {{"", "develop2", login.getString(R.string.regerr3)},
                {"ada@", "develop2", login.getString(R.string.regerr1)},
                {"theo@example.com", "develop2", login.getString(R.string.regerr4)},
                {"ada@example.com", "dev", login.getString(R.string.incorrect_password_length)}};
        for (String[] attempt : refused) {
            type(login, R.id.emailEditTextSignUp, attempt[0]);
            type(login, R.id.editTextPasswordSignUp, attempt[1]);
            login.findViewById(R.id.signUpSubmit).performClick();
            // Both sides are trimmed, so stray spaces in the string resource or in the shown text
            // do not fail the match.
            assertEquals(attempt[2].trim(), dialog(login, R.id.errorDialogLayout, R.id.textViewDialogRate).trim());
            login.findViewById(R.id.buttonOk).performClick();
        }
        type(login, R.id.emailEditTextSignUp, "ada@example.com");
        type(login, R.id.editTextPasswordSignUp, "develop2");
        login.findViewById(R.id.signUpSubmit).performClick();
        assertEquals("Ada Lens", menuEntry(AppDriver.followTo(ModulePageActivity.class, 30000)));
    }
}
