/*
 * Checks the leaderboard page reached from the drawer. Both tabs must show the same ranking rows
 * from the server, and the signed-in user's row must be drawn in a different text colour. Offline,
 * the page must show its error dialog yet still list the rows it loaded before. The tests run in
 * name order because the first one needs the server not yet started. open waits for the loading
 * layout to disappear before anything reads the lists.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenradex.phototrial.activities.LeaderboardPageActivity;
import com.zenradex.phototrial.authentication.oAuth;
import com.zenradex.phototrial.network.Request;
import com.zenradex.phototrial.network.RequestTask;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** Job 25: the leaderboard's two tabs from GetLeaderboard, and the cached lists offline. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LeaderboardTest {

    /**
     * These are the row texts flattened as AppDriver.texts returns them: rank, name and points for
     * each of five rows, in rank order. The same list is expected on both tabs and from the
     * offline cache.
     */
    private static final List<String> RANKED = Arrays.asList("1", "Mara Quinn", "22", "2", "Theo Brandt", "14",
            "3", "Lena Ortiz", "9", "4", "Nina Park", "7", "5", "Sam Waiting", "0");

    /**
     * Switches the tab in code, then runs the loop 300 ms so the tab's list is in place before it
     * is read from the real tab content.
     */
    private static ListView shownList(Activity page, int tab) {
        // A tap on a tab selects it (Robolectric's TabHost keeps the indicators but not their click listeners).
        ((TabHost) page.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        AppDriver.run(300);
        return (ListView) page.findViewById(R.id.realtabcontent).findViewById(R.id.list);
    }

    private static LeaderboardPageActivity open(Activity modules) {
        DrawerMenu.pick(modules, "Leaderboard");
        LeaderboardPageActivity page = AppDriver.followTo(LeaderboardPageActivity.class, 10000);
        // Waits up to 20 seconds for loading to end, then 300 ms more so the lists are laid out
        // before the tests read them.
        assertTrue(AppDriver.runUntil(() -> page.findViewById(R.id.loadingLayout).getVisibility() == View.GONE, 20000));
        AppDriver.run(300);
        return page;
    }

    /** Runs first (names in order), before the server stand-in starts: every request fails. */
    @Test
    public void aServerThatFailsGivesTheErrorWithRetryNotAnEndlessLoader() {
        LeaderboardPageActivity page = AppDriver.launch(LeaderboardPageActivity.class);
        // The failed load must hide the spinner and show the error dialog, rather than leave the
        // loader up.
        assertTrue(AppDriver.runUntil(() -> page.findViewById(R.id.errorDialogLayout).getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.GONE, page.findViewById(R.id.loadingLayout).getVisibility());
    }

    @Test
    public void bothTabsShowTheRankingAndOfflineTheCachedLists() throws Exception {
        Activity modules = DrawerMenu.toModules();
        // A new account signs in and completes a lesson with best score 5: 5 points, 2 more for its achievement.
        String hash = oAuth.sha1("negative1", "password");
        new RequestTask().execute(new JSONObject().put("email", "nina@example.com").put("name", "Nina Park")
                .put("password", hash.substring(0, hash.length() - 2)).toString(), "Register").get();
        assertTrue(Request.Login("negative1", "nina@example.com", modules, (byte) 0, true));
        // The new account appears as rank 4 in RANKED with 7 points.
        new RequestTask().execute("{\"lessonProgress\":[{\"lessonID\":1001,\"score\":5,\"isStarted\":true,"
                + "\"bestScore\":5,\"attempt\":1,\"activeQuizID\":10002}]}", "PushProgress").get();

        LeaderboardPageActivity page = open(modules);
        // Tab 1 is checked first, so tab 0 is reached by switching back to it and not only by
        // being the default.
        for (int tab = 1; tab >= 0; tab--) {
            ListView list = shownList(page, tab);
            assertEquals("tab " + tab, RANKED, AppDriver.texts(list));
            // Row 3 is the signed-in account's row (rank 4) and is drawn in white. Row 0 belongs
            // to another user and is drawn in black.
            assertEquals(Color.WHITE, ((TextView) list.getChildAt(3).findViewById(R.id.txtName)).getCurrentTextColor());
            assertEquals(Color.BLACK, ((TextView) list.getChildAt(0).findViewById(R.id.txtName)).getCurrentTextColor());
        }

        // With the network off, a fresh page shows the error dialog and must still list the rows
        // loaded online on both tabs.
        AppDriver.setOnline(false);
        LeaderboardPageActivity offline = open(modules);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.errorDialogLayout).getVisibility());
        assertEquals(RANKED, AppDriver.texts(shownList(offline, 0)));
        assertEquals(RANKED, AppDriver.texts(shownList(offline, 1)));
    }
}
