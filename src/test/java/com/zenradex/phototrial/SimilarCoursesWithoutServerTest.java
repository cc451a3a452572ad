/*
 * Launches the similar-courses page directly, with no test server started. In both failure cases
 * its error layout must show within 30000: a socket that accepts connections but never replies,
 * and a port with no listener. Each test begins with AppSteps.newProcess.
 */
package com.zenradex.phototrial;

import android.view.View;

import com.zenradex.phototrial.activities.SimilarCoursesPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.*;

/** Job 26 when the server fails (a JVM of its own: no server stand-in here): the page ends on its error screen. */
@RunWith(RobolectricTestRunner.class)
public class SimilarCoursesWithoutServerTest {

    @Before
    public void setUp() {
        AppSteps.newProcess();
    }

    private static boolean showsError(SimilarCoursesPageActivity page) {
        return AppDriver.runUntil(() -> page.findViewById(R.id.errorDialogLayout).getVisibility() == View.VISIBLE, 30000);
    }

    @Test
    public void aServerThatNeverAnswersGivesTheErrorScreen() throws Exception {
        // takes the connections into its backlog and never answers them
        try (ServerSocket silent = new ServerSocket(AppDriver.PORT, 50, InetAddress.getLoopbackAddress())) {
            SimilarCoursesPageActivity page = AppDriver.launch(SimilarCoursesPageActivity.class);
            assertTrue(showsError(page));
        }
    }

    @Test
    public void aServerThatRefusesTheRequestGivesTheErrorScreen() throws Exception {
        // nothing listens on the server's port
        SimilarCoursesPageActivity page = AppDriver.launch(SimilarCoursesPageActivity.class);
        assertTrue(showsError(page));
    }
}
