/*
 * Tests of the app's start, each beginning with a new process and a running test server. They
 * cover a first run through the tutorial, a later run straight to the modules, and a stored
 * session that is kept or replaced. They also cover the stored password form, an account waiting
 * for activation, Back on the splash screen and the offline retry panel. Session state is checked
 * in three places that must agree: the preference sessionId, AppManager.sessionId and the server's
 * Request.SessionExist.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zenradex.phototrial.activities.ActivateActivity;
import com.zenradex.phototrial.activities.MainActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;
import com.zenradex.phototrial.activities.TutorialPageActivity;
import com.zenradex.phototrial.authentication.oAuth;
import com.zenradex.phototrial.network.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import static com.zenradex.phototrial.AppDriver.*;
import static com.zenradex.phototrial.AppSteps.*;
import static org.junit.Assert.*;

/** Job 1, the start (with job 3, the tutorial it opens on a first run). */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
        startServer();
    }

    @Test
    public void firstRunGoesThroughTheTutorialAndLaterRunsStraightToTheModules() throws Exception {
        launchApp();
        TutorialPageActivity tutorial = followTo(TutorialPageActivity.class, 60000);
        String session = prefs().getString("sessionId", "");
        // Right after the first start, the stored id and the in-memory AppManager.sessionId must
        // be the same.
        assertEquals(session, AppManager.sessionId);
        assertTrue("the device session is known to the server", Request.SessionExist());
        // Push registration is detected only as a non-empty preferences file of that name, waited
        // for up to 20000.
        assertTrue("push registration", runUntil(() -> !app().getSharedPreferences("com.google.android.gms.gcm.standin", 0).getAll().isEmpty(), 20000));

        tapThroughTutorial(tutorial);
        ModulePageActivity modules = (ModulePageActivity) follow(10000);
        // containsAll accepts these texts anywhere on the page, in any order, alongside others.
        assertTrue(texts(modules.getWindow().getDecorView()).containsAll(
                Arrays.asList("0", "PHOTOGRAPHY BASICS", "Exposure", "Light and workflow")));

        // A second newProcess and launch, with the preferences left in place, stand for a later
        // run. It skips the tutorial and must reuse the first id rather than get a new one.
        newProcess();
        launchApp();
        followTo(ModulePageActivity.class, 60000);
        assertEquals("the device keeps its session", session, AppManager.sessionId);
    }

    @Test
    public void storedSessionIsCheckedAndAnEndedOneSignsInAgain() throws Exception {
        signedInEarlier(1, "Mara Quinn", "mara@example.com", "darkroom");
        launchApp();
        ModulePageActivity modules = followTo(ModulePageActivity.class, 60000);
        String session = AppManager.sessionId;
        // The start must not keep "ended-session". It must sign in again, get a new id and store
        // it in the preferences.
        assertNotEquals("ended-session", session);
        assertEquals(session, prefs().getString("sessionId", ""));
        // The points come from the server for this account, which ties the new session to the
        // right user.
        assertEquals("Mara's points", "22", ((TextView) modules.findViewById(R.id.textViewPoints)).getText().toString());

        newProcess();
        launchApp();
        modules = followTo(ModulePageActivity.class, 60000);
        assertEquals("a live session is kept", session, AppManager.sessionId);
        tapMenu(modules, "Mara Quinn");
        // getShortClassName gives ".activities.ProfilePageActivity" for a class in that
        // subpackage, and the replace turns it into "ProfilePageActivity".
        assertEquals("ProfilePageActivity", nextStarted(5000).getComponent().getShortClassName().replace(".activities.", ""));
    }

    @Test
    public void signingInAgainKeepsTheSentPasswordFormAndAnEndedSessionStillSignsIn() throws Exception {
        signedInEarlier(1, "Mara Quinn", "mara@example.com", "darkroom");
        launchApp();
        followTo(ModulePageActivity.class, 60000);
        String sent = oAuth.sha1("darkroom", "password");
        // The kept form is the oAuth.sha1 value with its last two characters cut off.
        assertEquals(sent.substring(0, sent.length() - 2), prefs().getString("pass", null));
        assertFalse("no plain password kept", prefs().getAll().containsValue("darkroom"));

        // The session ends again: the kept form signs in once more.
        prefs().edit().putString("sessionId", "ended-session").commit();
        newProcess();
        launchApp();
        ModulePageActivity modules = followTo(ModulePageActivity.class, 60000);
        // Only that cut form is stored, not the plain password, so a fresh id shows that the kept
        // form alone signs the user in.
        assertNotEquals("ended-session", AppManager.sessionId);
        assertEquals("Mara's points", "22", ((TextView) modules.findViewById(R.id.textViewPoints)).getText().toString());
    }

    @Test
    public void anEarlierSessionOfAnAccountNotActivatedSignsInOnceActivated() throws Exception {
        signedInEarlier(4, "Sam Waiting", "pending@example.com", "develop1");
        launchApp();
        ActivateActivity activate = followTo(ActivateActivity.class, 60000);

        // the user opens the link of the activation mail, then tries again
        HttpURLConnection link = (HttpURLConnection) new URL("http://localhost:8089/activate?email=pending%40example.com").openConnection();
        assertEquals(200, link.getResponseCode());
        activate.findViewById(R.id.activate_popup_send_email_try_again).performClick();
        // Once the account is activated, trying again must show the activated message in the
        // dialog.
        assertEquals(activate.getString(R.string.activate_popup_message_activated),
                SignInTest.dialog(activate, R.id.dialogLayout, R.id.dialogText));
    }

    @Test
    public void backOnTheSplashLeavesTheAppForGood() {
        // The flag is set so the start skips the tutorial. The splash is built directly by
        // Robolectric and only created, not started through launchApp.
        prefs().edit().putBoolean("applicationIsFirstCreated", true).commit();
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).create().get();
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        // nextStarted waits up to 15000 and must find no start, so the load that goes on after
        // Back must not open any screen.
        assertNull("no screen opens after the load", nextStarted(15000));
    }

    @Test
    public void offlineShowsTheRetryPanelAndRetryStartsAgain() {
        setOnline(false);
        Activity splash = launchApp();
        // The panel is checked straight after launch with no wait, so the offline state is caught
        // during start-up.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.errorDialogLayout).getVisibility());

        setOnline(true);
        splash.findViewById(R.id.btnRetry).performClick();
        // Retry starts a new MainActivity and finishes the old splash instead of trying again in
        // place.
        assertEquals(MainActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
