/*
 * Exercises the activation screen that a sign-in with an account awaiting activation leads to.
 * signInPending opens the login page from the drawer, signs in as the pending account and follows
 * started activities until ActivateActivity shows; the change-email test reuses it. The test
 * cancels back to a guest and checks that a wrong password gives only the login error. It then
 * signs in again and retries before activation, which reopens the same screen. Finally it opens
 * the activation link on the local server and retries, so the activated dialog appears and the
 * module page shows the account's name.
 */
package com.zenradex.phototrial;

import com.zenradex.phototrial.activities.ActivateActivity;
import com.zenradex.phototrial.activities.LoginPageActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import static com.zenradex.phototrial.SignInTest.dialog;
import static com.zenradex.phototrial.SignInTest.menuEntry;
import static com.zenradex.phototrial.SignInTest.text;
import static org.junit.Assert.assertEquals;

/** Job 20: a not-activated sign-in lands on ActivateActivity: cancel, then try again before and after the activation link. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    static ActivateActivity signInPending(ModulePageActivity modules) throws Exception {
        LoginPageActivity login = (LoginPageActivity) SignInTest.openMenuEntry(modules);
        SignInTest.signIn(login, "pending@example.com", "develop1");
        return AppDriver.followTo(ActivateActivity.class, 30000);
    }

    @Test
    public void cancelAndTryAgain() throws Exception {
        ModulePageActivity modules = SignInTest.modules();
        ActivateActivity activate = signInPending(modules);
        assertEquals(activate.getString(R.string.activate_popup_message_logged_in), text(activate, R.id.activate_popup_text));
        assertEquals("Cancel", text(activate, R.id.activate_popup_logout_cancel));
        // Cancel leaves a guest: the drawer signs in, and a wrong password is only that
        activate.findViewById(R.id.activate_popup_logout_cancel).performClick();
        // Robolectric does not bring the module page back when the activation screen finishes, so
        // onResume is called by hand before its drawer is used again.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(modules);
        LoginPageActivity login = (LoginPageActivity) SignInTest.openMenuEntry(modules);
        SignInTest.signIn(login, "mara@example.com", "negative");
        assertEquals(login.getString(R.string.loginerr), dialog(login, R.id.errorDialogLayout, R.id.textViewDialogRate));
        // Dismisses the error dialog so the same login page serves the next sign-in.
        login.findViewById(R.id.buttonOk).performClick();

        SignInTest.signIn(login, "pending@example.com", "develop1");
        activate = AppDriver.followTo(ActivateActivity.class, 30000);
        // Before the link is opened the account is still pending, so trying again only starts
        // another ActivateActivity.
        activate.findViewById(R.id.activate_popup_send_email_try_again).performClick();
        ActivateActivity again = AppDriver.followTo(ActivateActivity.class, 30000);

        // the user opens the link of the activation mail, then tries again
        HttpURLConnection link = (HttpURLConnection) new URL("http://localhost:8089/activate?email=pending%40example.com").openConnection();
        assertEquals(200, link.getResponseCode());
        again.findViewById(R.id.activate_popup_send_email_try_again).performClick();
        assertEquals(again.getString(R.string.activate_popup_message_activated), dialog(again, R.id.dialogLayout, R.id.dialogText));
        again.findViewById(R.id.dialogButton).performClick();
        assertEquals("Sam Waiting", menuEntry(AppDriver.followTo(ModulePageActivity.class, 30000)));
    }
}
