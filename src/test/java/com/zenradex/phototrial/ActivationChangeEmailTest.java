/*
 * Signs in with an account that is not activated, which lands on ActivateActivity, and asks for
 * the instructions to be sent to a new address. It checks the confirmation dialog and the return
 * to the module page under the stored name. It then rebuilds the launch that a restart makes with
 * stored credentials, passing the email and password from the app's preferences with MainActivity
 * as caller. It checks that this screen offers log out instead of cancel, and that logging out
 * clears the stored email and leaves the drawer showing Sign in.
 */
package com.zenradex.phototrial;

import android.content.Intent;
import android.content.SharedPreferences;

import com.zenradex.phototrial.activities.ActivateActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zenradex.phototrial.SignInTest.dialog;
import static com.zenradex.phototrial.SignInTest.menuEntry;
import static com.zenradex.phototrial.SignInTest.text;
import static org.junit.Assert.assertEquals;

/** Job 20: on ActivateActivity, change the email (signed in, not activated), then log out. */
@RunWith(RobolectricTestRunner.class)
public class ActivationChangeEmailTest {

    @Test
    public void changeEmailThenLogOut() throws Exception {
        ActivateActivity activate = ActivationTest.signInPending(SignInTest.modules());
        // The keep text view switches the popup into its send-email mode; the label is checked
        // before an address is typed.
        activate.findViewById(R.id.activate_popup_provide_keep_text_view).performClick();
        assertEquals(activate.getString(R.string.activate_popup_send_email), text(activate, R.id.activate_popup_send_email_try_again));
        SignInTest.type(activate, R.id.activate_popup_edit_view, "sam@example.com");
        activate.findViewById(R.id.activate_popup_send_email_try_again).performClick();
        assertEquals(activate.getString(R.string.activate_popup_message_activation_instructions_sent),
                dialog(activate, R.id.dialogLayout, R.id.dialogText));
        activate.findViewById(R.id.dialogButton).performClick();
        // followTo launches every activity started on the way and returns once the module page
        // appears; its menu entry carries the account's name.
        assertEquals("Sam Waiting", menuEntry(AppDriver.followTo(ModulePageActivity.class, 30000)));

        // A start whose stored session has ended hands the stored credentials over, as MainActivity does
        SharedPreferences prefs = AppDriver.app().getSharedPreferences(AppDriver.app().getPackageName(), 0);
        // The new address must already be in preferences, because the hand-off below reads it from
        // there.
        assertEquals("sam@example.com", prefs.getString("email", null));
        Intent handOff = new Intent(AppDriver.app(), ActivateActivity.class).putExtra("caller", "activities.MainActivity")
                .putExtra("email", prefs.getString("email", null)).putExtra("password", prefs.getString("pass", null));
        ActivateActivity stored = AppDriver.launch(handOff);
        assertEquals(stored.getString(R.string.activate_popup_log_out), text(stored, R.id.activate_popup_logout_cancel));
        stored.findViewById(R.id.activate_popup_logout_cancel).performClick();
        assertEquals("Sign in", menuEntry(AppDriver.followTo(ModulePageActivity.class, 30000)));
        // Logging out must remove or blank the stored email; both read the same through this
        // default.
        assertEquals("", prefs.getString("email", ""));
    }
}
