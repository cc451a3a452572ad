/*
 * Checks logging out through the drawer menu. Before each test a fresh process starts with a
 * stored earlier sign-in, so the app opens on the module page already logged in. Online, the
 * loading page runs the logout and the app returns to the modules as a guest, with only three
 * preference keys left. Offline, the error page keeps the user logged in until a retry succeeds.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zenradex.phototrial.activities.LoadingActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;
import com.zenradex.phototrial.network.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;

import static com.zenradex.phototrial.AppDriver.*;
import static com.zenradex.phototrial.AppSteps.*;
import static org.junit.Assert.*;

/** Job 7: log out from the menu, online and offline. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {
    /**
     * This is the module page reached in signIn, and each test opens the menu from it.
     */
    private ModulePageActivity modules;

    @Before
    public void signIn() throws Exception {
        newProcess();
        startServer();
        signedInEarlier(1, "Mara Quinn", "mara@example.com", "darkroom");
        launchApp();
        modules = followTo(ModulePageActivity.class, 60000);
        assertTrue(AppManager.getInstance().getIsLoggedIn());
    }

    @Test
    public void logOutClearsAllButTheCourseAndShowsTheModulesAsAGuest() throws Exception {
        // The session id is saved before logout, so the server can later be asked whether that
        // session still exists.
        String session = AppManager.sessionId;
        tapMenu(modules, "Log out");
        LoadingActivity loading = (LoadingActivity) follow(1000);
        assertEquals(View.VISIBLE, loading.findViewById(R.id.loadingLayout).getVisibility());

        Intent next = nextStarted(20000);
        assertEquals(ModulePageActivity.class.getName(), next.getComponent().getClassName());
        // Exactly these three keys remain, and every other stored preference must be gone.
        assertEquals(Set.of("isLogin", "applicationIsFirstCreated", "courseJson"), prefs().getAll().keySet());
        assertFalse(prefs().getBoolean("isLogin", true));
        ModulePageActivity guest = launch(next);
        assertEquals(List.of("Exposure", "0/2", "Light and workflow", "0/1"), texts(guest.findViewById(R.id.module_content)));
        assertEquals(List.of("", "Sign in", "Leaderboard", "Similar courses", "Tutorial", "About", "Rate this app"), menu(guest));
        // The server's end of the session is polled for up to 10 seconds, apart from the local
        // logout checks above.
        assertTrue("the server ended the session", runUntil(() -> !sessionExists(session), 10000));
    }

    @Test
    public void offlineLogOutShowsTheErrorWithRetry() {
        setOnline(false);
        tapMenu(modules, "Log out");
        Intent error = nextStarted(1000);
        // Offline, two intents are started. The first nextStarted gives the failed state and the
        // second gives LOGOUT_OK, which the message describes as the spinner that came first.
        assertEquals(AppManager.LOGOUT_FAILED, error.getIntExtra(AppManager.LOGOUT_STATE, -1));
        assertEquals("the spinner came first", AppManager.LOGOUT_OK, nextStarted(1000).getIntExtra(AppManager.LOGOUT_STATE, -1));
        Activity failed = launch(error);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.errorDialogLayout).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.loadingLayout).getVisibility());
        assertTrue("nothing is logged out yet", prefs().getBoolean("isLogin", false));

        setOnline(true);
        // Back online, a retry completes the logout, opens the modules and clears the stored
        // sign-in.
        failed.findViewById(R.id.btnRetry).performClick();
        assertEquals(ModulePageActivity.class.getName(), nextStarted(20000).getComponent().getClassName());
        assertFalse(prefs().getBoolean("isLogin", true));
    }

    private static boolean sessionExists(String session) {
        // Sets AppManager.sessionId to the saved id before asking the server, so the check
        // concerns that session and not whatever id the app holds now. Any failure becomes an
        // AssertionError, so this can sit inside a runUntil predicate.
        AppManager.sessionId = session;
        try {
            return Request.SessionExist();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
