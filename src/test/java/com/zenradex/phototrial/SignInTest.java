/*
 * Robolectric tests of email sign-in from the drawer, plus static helpers that the other account
 * tests import. modules() sets the preferences flag before launching, so the start ends on the
 * module page. menuEntry and openMenuEntry read and tap drawer row 1, which holds the sign-in or
 * profile entry. type, signIn and dialog fill the login form, submit it and wait for its error
 * message. holdRequests parks a background task so that a test can check what the app does while a
 * request is pending.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenradex.phototrial.activities.LoginPageActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 17: sign in by email from the drawer menu, with its errors. Also holds the account tests' helpers. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** A later run of the app (the tutorial seen), started from its launcher, up to the modules. */
    static ModulePageActivity modules() throws Exception {
        AppDriver.startServer();
        // commit writes synchronously, so the flag is stored before launchApp starts the app.
        AppDriver.app().getSharedPreferences(AppDriver.app().getPackageName(), Context.MODE_PRIVATE)
                .edit().putBoolean("applicationIsFirstCreated", true).commit();
        AppDriver.launchApp();
        return AppDriver.followTo(ModulePageActivity.class, 30000);
    }

    /** The drawer's sign-in / profile entry: its text, and a tap on it. */
    static String menuEntry(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.left_drawer);
        // getView(1, null, list) builds row 1 afresh from the adapter with no recycled view, so
        // the drawer need not be open. The row's texts are joined with "|", so a row showing one
        // label gives just that label, e.g. "Sign in".
        return String.join("|", AppDriver.texts(list.getAdapter().getView(1, null, list)));
    }

    static Activity openMenuEntry(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.left_drawer);
        // Position and id 1 run the list's item-click listener as a tap on row 1 would. The null
        // view means a listener that reads the clicked view gets null.
        list.performItemClick(null, 1, 1);
        return AppDriver.follow(10000);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the dialog layout to show, and returns the text of its message view. */
    static String dialog(Activity a, int layout, int message) {
        // The test fails if the layout is not visible within the 30000 limit. The message text is
        // read only once the layout shows.
        assertTrue(AppDriver.runUntil(() -> a.findViewById(layout).getVisibility() == View.VISIBLE, 30000));
        return text(a, message);
    }

    /** The first view under root showing that text. */
    static View withText(View root, String text) {
        // The root is checked before its children, and children are searched depth-first in index
        // order, so the first match in that order wins. Matching is exact, with no trimming or
        // case folding. Null means no view under root shows the text.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        // The instanceof test in the loop condition keeps plain views from being cast to
        // ViewGroup.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Holds the app's requests back (its AsyncTasks run one at a time, so they wait behind this one) until
     * the latch counts down. After 30 s it lets them go by itself and counts the latch down.
     */
    static CountDownLatch holdRequests() {
        CountDownLatch network = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The wait ends on the test's countDown or after 30 s. Either way the task
                    // then counts down itself, so the queued requests are always released, and a
                    // count still at 1 shows that less than 30 s have passed.
                    network.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                network.countDown();
                return null;
            }
        }.execute();
        return network;
    }

    static void signIn(LoginPageActivity login, String email, String password) {
        type(login, R.id.editTextEmail, email);
        type(login, R.id.editTextPassword, password);
        login.findViewById(R.id.signInButton).performClick();
    }

    @Test
    public void signInByEmail() throws Exception {
        ModulePageActivity modules = modules();
        assertEquals("Sign in", menuEntry(modules));
        LoginPageActivity login = (LoginPageActivity) openMenuEntry(modules);
        // All three must give the same loginerr message: a wrong password, an empty email, and an
        // address with no dot after the @.
        String[][] wrong = {{"mara@example.com", "negative"}, {"", "darkroom"}, {"mara@example", "darkroom"}};
        for (String[] attempt : wrong) {
            signIn(login, attempt[0], attempt[1]);
            assertEquals(login.getString(R.string.loginerr), dialog(login, R.id.errorDialogLayout, R.id.textViewDialogRate));
            // Dismissing the dialog matters because dialog() only waits for the layout to be
            // visible. If it stayed open, the next wait would pass at once and read a stale
            // message.
            login.findViewById(R.id.buttonOk).performClick();
        }
        // Back after a finished attempt leaves the page
        login.onBackPressed();
        assertTrue(login.isFinishing());

        // Back while the sign-in waits for the network cancels it, and the next sign-in still goes out
        LoginPageActivity again = (LoginPageActivity) openMenuEntry(modules);
        // This parks a task with no time-out, so the sign-in sent next waits behind it until the
        // countDown below. Unlike holdRequests, nothing releases it after 30 s.
        CountDownLatch network = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    network.await();
                } catch (InterruptedException ignored) {
                }
                return null;
            }
        }.execute();
        signIn(again, "mara@example.com", "darkroom");
        // Running for 2000 lets the sign-in reach its pending state before Back is pressed.
        AppDriver.run(2000);
        again.onBackPressed();
        // The parked task is released only after Back, so the request completes after the cancel.
        // The page must then hide its loading layout and stay open instead of finishing or moving
        // on.
        network.countDown();
        assertTrue(AppDriver.runUntil(() -> again.findViewById(R.id.loadingLayout).getVisibility() == View.GONE, 20000));
        assertFalse(again.isFinishing());

        // A second sign-in with the right pair still goes through, so the cancelled attempt left
        // the page usable. Drawer row 1 then shows the account name instead of "Sign in".
        signIn(again, "mara@example.com", "darkroom");
        assertEquals("Mara Quinn", menuEntry(AppDriver.followTo(ModulePageActivity.class, 30000)));
    }
}
