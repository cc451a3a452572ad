/*
 * Signs in with Facebook, Google and Twitter from the drawer's login page, logging out in between
 * through the drawer's last row. After each sign-in, drawer row 1 must show the account name. For
 * Twitter the test acts as the browser. callback fetches the URL the web view last loaded and
 * reads the 302 without following it. It then relaunches TwitterPageActivity with the Location as
 * a VIEW intent. The last part parks the app's requests with holdRequests to show that the
 * callback's server call does not block the UI thread.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.zenradex.phototrial.activities.LoginPageActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;
import com.zenradex.phototrial.activities.TwitterPageActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zenradex.phototrial.SignInTest.menuEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: sign in with Facebook, Google and Twitter from the drawer's sign-in page, logging out in between. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    static ModulePageActivity logOut(Activity signedIn) {
        ListView list = (ListView) signedIn.findViewById(R.id.left_drawer);
        // The drawer's last row is taken as the log-out entry, with position and id both count -
        // 1.
        list.performItemClick(null, list.getCount() - 1, list.getCount() - 1);
        return AppDriver.followTo(ModulePageActivity.class, 30000);
    }

    /** Logs out, then signs in with Twitter from the drawer's sign-in page; the module page that it starts. */
    static ModulePageActivity signInWithTwitter(Activity signedIn) throws Exception {
        LoginPageActivity login = (LoginPageActivity) SignInTest.openMenuEntry(logOut(signedIn));
        // The Twitter control is found by its label under loginPageLayout, not by an id.
        SignInTest.withText(login.findViewById(R.id.loginPageLayout), "Twitter").performClick();
        authorize(AppDriver.followTo(TwitterPageActivity.class, 10000));
        return AppDriver.followTo(ModulePageActivity.class, 30000);
    }

    /** The test is the browser: Twitter's page signs the user in and redirects to the app's callback. */
    static void authorize(TwitterPageActivity twitter) throws Exception {
        TwitterPageActivity callback = callback(twitter);
        // The relaunched activity must finish itself within 30000, which here marks the callback
        // as handled.
        assertTrue(AppDriver.runUntil(callback::isFinishing, 30000));
    }

    /** As authorize, without waiting: the activity that the callback starts. */
    static TwitterPageActivity callback(TwitterPageActivity twitter) throws Exception {
        WebView page = (WebView) twitter.findViewById(R.id.webView);
        // The shadow records loadUrl calls without rendering. The test waits until the activity
        // has asked for the authorize URL.
        assertTrue(AppDriver.runUntil(() -> shadowOf(page).getLastLoadedUrl() != null, 20000));
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        // With redirects not followed, the test sees the 302 itself and can read its Location
        // header.
        authorize.setInstanceFollowRedirects(false);
        assertEquals(302, authorize.getResponseCode());
        Uri callback = Uri.parse(authorize.getHeaderField("Location"));
        // setClass pins the VIEW intent to TwitterPageActivity, so the callback URI is delivered
        // there without intent resolution.
        return AppDriver.launch(new Intent(Intent.ACTION_VIEW, callback).setClass(AppDriver.app(), TwitterPageActivity.class));
    }

    @Test
    public void facebookGoogleTwitter() throws Exception {
        ModulePageActivity modules = SignInTest.modules();
        LoginPageActivity login = (LoginPageActivity) SignInTest.openMenuEntry(modules);
        SignInTest.withText(login.findViewById(R.id.loginPageLayout), "Facebook").performClick();
        modules = AppDriver.followTo(ModulePageActivity.class, 30000);
        assertEquals("Facebook user", menuEntry(modules));

        login = (LoginPageActivity) SignInTest.openMenuEntry(logOut(modules));
        login.findViewById(R.id.googleButton).performClick();
        modules = AppDriver.followTo(ModulePageActivity.class, 30000);
        assertEquals("Google user", menuEntry(modules));

        modules = signInWithTwitter(modules);
        assertEquals("lightchaser", menuEntry(modules));

        // The Twitter callback waits for the server off the UI thread
        login = (LoginPageActivity) SignInTest.openMenuEntry(logOut(modules));
        SignInTest.withText(login.findViewById(R.id.loginPageLayout), "Twitter").performClick();
        TwitterPageActivity twitter = AppDriver.followTo(TwitterPageActivity.class, 10000);
        // From here on, requests wait behind the parked task until the latch is released.
        CountDownLatch network = SignInTest.holdRequests();
        callback(twitter);
        AppDriver.run(2000);
        // Had the UI thread waited for the server, it would have stayed blocked until the parked
        // task's 30 s release, which drops the count to 0. A count of 1 after run(2000) shows it
        // went on.
        assertEquals("the UI thread went on while the server was awaited", 1, network.getCount());
        network.countDown();
        // Releasing the latch lets the held request finish, and the module page then shows the
        // Twitter account name.
        assertEquals("lightchaser", menuEntry(AppDriver.followTo(ModulePageActivity.class, 30000)));
    }
}
