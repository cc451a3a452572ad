/*
 * Checks that the sign-in page's forgot-password, sign-up and third sign-in requests wait off the
 * UI thread, and that a failed request hides the loader and shows the error popup. A Link relays
 * the app's port to a ServerStandIn listening on a free port. Clearing its up flag makes it close
 * every new connection at once. tapThenCut holds the requests, taps, runs the looper, then cuts
 * the link and releases the latch. The test runs the three flows in order, dismissing each popup
 * and restoring the link before sign-up.
 */
package com.zenradex.phototrial;

import android.view.View;

import com.zenradex.phototrial.activities.LoginPageActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ServerStandIn;

import static com.zenradex.phototrial.SignInTest.dialog;
import static com.zenradex.phototrial.SignInTest.type;
import static org.junit.Assert.assertEquals;

/**
 * Jobs 18, 19 and 21 on a connection that drops: the sign-in page's requests wait off the UI thread,
 * and a request that fails shows the page's error popup.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInPageConnectionLostTest {

    /** The app's port passes connections on to the server stand-in, on a port of its own, until cut. */
    private static final class Link {
        /**
         * Volatile because the accept thread reads it while the test thread clears it.
         */
        volatile boolean up = true;

        Link() throws IOException {
            // Port 0 asks the system for any free port, and the socket is closed again so
            // ServerStandIn can bind that port.
            int port;
            try (ServerSocket free = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
                port = free.getLocalPort();
            }
            ServerStandIn.start(port);
            // Takes over the port the app connects to. The accept loop runs on a daemon thread and
            // never ends by itself.
            ServerSocket listener = new ServerSocket(AppDriver.PORT, 50, InetAddress.getLoopbackAddress());
            daemon(() -> {
                while (true) {
                    Socket app = listener.accept();
                    // While cut, each new connection is accepted and closed at once, so the app
                    // sees a dropped connection rather than a refused one.
                    if (!up) {
                        app.close();
                        continue;
                    }
                    // Each app connection gets its own connection to the server, with one copying
                    // thread per direction.
                    Socket server = new Socket(InetAddress.getLoopbackAddress(), port);
                    pipe(app, server);
                    pipe(server, app);
                }
            });
        }

        private static void pipe(Socket from, Socket to) {
            daemon(() -> {
                // Copies until end of stream, then half-closes the other socket so its reader sees
                // the end too.
                from.getInputStream().transferTo(to.getOutputStream());
                to.shutdownOutput();
            });
        }

        private interface Work {
            void run() throws IOException;
        }

        /**
         * An IOException simply ends the thread, for example when a peer closes mid-copy. Daemon
         * threads do not keep the JVM alive after the tests.
         */
        private static void daemon(Work work) {
            Thread thread = new Thread(() -> {
                try {
                    work.run();
                } catch (IOException ignored) {
                }
            });
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Taps the button while the requests are held, checks that the UI thread went on, then cuts the
     * link and lets them go: the loader goes and the error popup shows.
     */
    private static void tapThenCut(LoginPageActivity login, View button, Link link) {
        // While the latch count is 1, the page's requests stay held.
        CountDownLatch network = SignInTest.holdRequests();
        button.performClick();
        AppDriver.run(2000);
        // Two seconds of looper time passed and the latch was never released, so the page did not
        // block waiting for the server.
        assertEquals("the UI thread went on while the server was awaited", 1, network.getCount());
        // The link is cut before the latch is released, so the released request fails.
        link.up = false;
        network.countDown();
        assertEquals(login.getString(R.string.error_occurred), dialog(login, R.id.errorDialogLayout, R.id.textViewDialogRate));
        // The loading overlay must be gone once the error is shown.
        assertEquals(View.GONE, login.findViewById(R.id.loadingLayout).getVisibility());
    }

    @Test
    public void requestsWaitOffTheUiThreadAndFailuresShowTheErrorPopup() throws Exception {
        // Created before the page opens, because it takes over AppDriver.PORT.
        Link link = new Link();
        LoginPageActivity login = (LoginPageActivity) SignInTest.openMenuEntry(SignInTest.modules());

        // Forgot password
        login.findViewById(R.id.textForgotPassword).performClick();
        type(login, R.id.forgotEmail, "lena@example.com");
        tapThenCut(login, SignInTest.withText(login.findViewById(R.id.forgotPasswordLayout), login.getString(R.string.frgotreset)), link);
        // Dismisses the error popup before leaving the forgot-password form.
        login.findViewById(R.id.buttonOk).performClick();
        SignInTest.withText(login.findViewById(R.id.forgotPasswordLayout), login.getString(R.string.frgotcancel)).performClick();

        // Sign up
        link.up = true;
        // The previous step left the link cut, so it was restored just above before the next flow
        // starts.
        login.findViewById(R.id.signUpButton).performClick();
        type(login, R.id.editTextName, "Ada Lens");
        type(login, R.id.emailEditTextSignUp, "ada@example.com");
        type(login, R.id.editTextPasswordSignUp, "develop2");
        tapThenCut(login, login.findViewById(R.id.signUpSubmit), link);
        login.findViewById(R.id.buttonOk).performClick();
        login.findViewById(R.id.cancelRegistration).performClick();

        // Facebook
        tapThenCut(login, SignInTest.withText(login.findViewById(R.id.loginPageLayout), "Facebook"), link);
    }
}
