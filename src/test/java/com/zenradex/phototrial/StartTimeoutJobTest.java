/*
 * Launches the app against a loopback socket on PORT that accepts connections but never answers.
 * The splash must show no error at first, then the retry panel within 30000, without starting
 * another screen.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

import static com.zenradex.phototrial.AppDriver.*;
import static org.junit.Assert.*;

/** Job 1: a start that times out shows the retry panel (a JVM of its own: no server stand-in here). */
@RunWith(RobolectricTestRunner.class)
public class StartTimeoutJobTest {

    @Test
    public void aServerThatNeverAnswersGivesTheRetryPanel() throws Exception {
        // takes the connections into its backlog and never answers them
        try (ServerSocket silent = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress())) {
            Activity splash = launchApp();
            // This is checked before any waiting, so the panel that shows later must come from the
            // time-out and not from start-up.
            assertEquals(View.GONE, splash.findViewById(R.id.errorDialogLayout).getVisibility());
            assertTrue(runUntil(() -> splash.findViewById(R.id.errorDialogLayout).getVisibility() == View.VISIBLE, 30000));
            // After the panel shows, no other screen has been started.
            assertNull(nextStarted(100));
        }
    }
}
