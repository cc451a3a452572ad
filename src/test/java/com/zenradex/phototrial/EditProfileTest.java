/*
 * Runs a full profile edit session: sign in through the drawer's login entry, open the edit page
 * from the profile, change name, email and password, then connect and disconnect Facebook, Google
 * and Twitter. Midway it ends the server session to show that a statistics push still goes through
 * as the same user. Every step works on one EditPageActivity and depends on order, because each
 * toggle expects the label the previous step left.
 */
package com.zenradex.phototrial;

import android.widget.Button;

import com.zenradex.phototrial.activities.EditPageActivity;
import com.zenradex.phototrial.activities.LoginPageActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;
import com.zenradex.phototrial.activities.ProfilePageActivity;
import com.zenradex.phototrial.activities.TwitterPageActivity;
import com.zenradex.phototrial.network.Request;
import com.zenradex.phototrial.network.RequestTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zenradex.phototrial.SignInTest.dialog;
import static com.zenradex.phototrial.SignInTest.text;
import static com.zenradex.phototrial.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 23: edit profile from the profile page: name, email, password; connect and disconnect the services. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /**
     * Connecting and disconnecting finish asynchronously, so after the tap this waits up to 30 s
     * for the button label to read shows and fails otherwise.
     */
    static void toggle(EditPageActivity edit, int button, String shows) {
        edit.findViewById(button).performClick();
        assertTrue(AppDriver.runUntil(() -> text(edit, button).equals(shows), 30000));
    }

    @Test
    public void editProfile() throws Exception {
        // The login page is reached from the module page's drawer entry.
        LoginPageActivity login = (LoginPageActivity) SignInTest.openMenuEntry(SignInTest.modules());
        SignInTest.signIn(login, "mara@example.com", "darkroom");
        ProfilePageActivity profile = ProfileTest.profile(AppDriver.followTo(ModulePageActivity.class, 30000));
        profile.findViewById(R.id.profile_edit_button).performClick();
        EditPageActivity edit = (EditPageActivity) AppDriver.follow(10000);
        type(edit, R.id.edit_name, "Mara Q");
        type(edit, R.id.edit_email, "mara.q@example.com");
        // The two password fields are filled only after change_password has been tapped.
        edit.findViewById(R.id.change_password).performClick();
        type(edit, R.id.edit_password, "darkroom2");
        type(edit, R.id.edit_repeat_password, "darkroom2");
        edit.findViewById(R.id.saveButton).performClick();
        // The save result appears in a dialog, and its button dismisses the dialog before the
        // fields are read back.
        assertEquals(edit.getString(R.string.save_success), dialog(edit, R.id.dialogLayout, R.id.dialogText));
        edit.findViewById(R.id.dialogButton).performClick();
        assertEquals("Mara Q", text(edit, R.id.edit_name));
        assertEquals("mara.q@example.com", text(edit, R.id.edit_email));
        // The drawer entry shows the new name, so the edit reached the stored user as well as the
        // form.
        assertEquals("Mara Q", SignInTest.menuEntry(edit));

        // The server ends the session: the app signs in again with what it stored, and the push goes through
        new RequestTask().execute(null, "Logout").get();
        // isUserAffected true shows that, after the Logout request, the push was still counted
        // against the signed-in user.
        assertTrue(new JSONObject(Request.pushStatistic("{}", edit)).getBoolean("isUserAffected"));

        String connect = edit.getString(R.string.connect);
        String connected = edit.getString(R.string.connected);
        // Each service goes from connect to connected and back; the label strings come from
        // resources so the checks follow the app's text.
        for (int button : new int[]{R.id.facebookButton, R.id.googleButton}) {
            toggle(edit, button, connected);
            toggle(edit, button, connect);
        }
        // Google connects again after a disconnect, while its client is still connected
        toggle(edit, R.id.googleButton, connected);
        toggle(edit, R.id.googleButton, connect);
        // Twitter connects through a web page, and its result has to be delivered back to the edit
        // page before the label changes.
        edit.findViewById(R.id.twitterButton).performClick();
        TwitterPageActivity twitter = (TwitterPageActivity) AppDriver.follow(10000);
        SocialSignInTest.authorize(twitter);
        twitter.finish();
        AppDriver.deliverResult(edit, twitter);
        assertEquals(connected, text(edit, R.id.twitterButton));
        toggle(edit, R.id.twitterButton, connect);

        edit.findViewById(R.id.cancelButton).performClick();
        // Cancel returns to the profile, which shows the saved name once the edit page's result is
        // delivered.
        AppDriver.deliverResult(profile, edit);
        assertEquals("Mara Q", text(profile, R.id.profile_name));

        // A Twitter sign-in after that connect goes on to the module page, not back to an edit page
        assertEquals("lightchaser", SignInTest.menuEntry(SocialSignInTest.signInWithTwitter(profile)));
    }
}
