/*
 * Exercises the launch popup that the app starts after the splash. Each section starts a fresh
 * process, launches the app and catches the popup's intent, and the test may edit the LaunchPopup
 * parcel before the popup is launched. The test then taps a button and hands the popup's result
 * back to the splash with deliverResult. The system property makes the server offer popups, and
 * tap returns the intent the button started, or null if it started none.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenradex.phototrial.activities.LeaderboardPageActivity;
import com.zenradex.phototrial.activities.MainActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;
import com.zenradex.phototrial.activities.TutorialPageActivity;
import com.zenradex.phototrial.models.LaunchPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

import static com.zenradex.phototrial.AppDriver.*;
import static com.zenradex.phototrial.AppSteps.newProcess;
import static com.zenradex.phototrial.AppSteps.tapThroughTutorial;
import static org.junit.Assert.*;

/**
 * Job 2: the server's launch popup ("Show me": store, "Later": continue) and what each action
 * does; the link, exit and page actions are set on the popup the app hands to LaunchPopupActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchPopupJobTest {

    @Test
    public void eachPopupActionDoesWhatItSays() throws Exception {
        System.setProperty("phototrial.server.launchPopups", "true");
        startServer();

        // page: on a first run it opens after the tutorial
        Activity splash = launchApp();
        // Yes action 4 with an activity name as its parameter starts nothing on the tap. The
        // leaderboard opens only after the tutorial and the module page.
        Activity popup = popup(p -> { p.setYesAction(4); p.setYesParam("LeaderboardPageActivity"); });
        assertNull(tap(popup, "Show me"));
        deliverResult(splash, popup);
        tapThroughTutorial(followTo(TutorialPageActivity.class, 60000));
        assertTrue(follow(10000) instanceof ModulePageActivity);
        assertEquals(LeaderboardPageActivity.class.getName(), nextStarted(5000).getComponent().getClassName());

        // store, then the app goes on; continue, the same
        for (String label : new String[]{"Show me", "Later"}) {
            newProcess();
            splash = launchApp();
            popup = popup(p -> { });
            Intent store = tap(popup, label);
            if (label.equals("Show me")) {
                assertEquals("market://details?id=com.zenradex.lighting", store.getDataString());
            } else {
                assertNull(store);
            }
            assertTrue(popup.isFinishing());
            deliverResult(splash, popup);
            followTo(ModulePageActivity.class, 60000);
        }

        // link next to exit: the popup stays until exit closes the app
        newProcess();
        splash = launchApp();
        // Yes action 3 opens its parameter as a link, and no action 1 exits. After the exit the
        // splash finishes and nothing else starts within a second.
        popup = popup(p -> { p.setYesAction(3); p.setYesParam("https://blog.zenradex.example/lighting"); p.setNoAction(1); });
        assertEquals("https://blog.zenradex.example/lighting", tap(popup, "Show me").getDataString());
        // Unlike the store button, the link leaves the popup open, so the other button can still
        // be tapped.
        assertFalse(popup.isFinishing());
        assertNull(tap(popup, "Later"));
        deliverResult(splash, popup);
        assertTrue(splash.isFinishing());
        assertNull(nextStarted(1000));
    }

    /** Launches the popup the app shows next, after change has been made to it. */
    private static Activity popup(Consumer<LaunchPopup> change) {
        // Waits up to 60 seconds for the app's next started intent, which must be the popup. The
        // parcel is read, edited and put back under the same key before launch, so the edits reach
        // the popup actually shown.
        Intent intent = nextStarted(60000);
        LaunchPopup popup = intent.getParcelableExtra(MainActivity.LAUNCH_POPUPS_DATA);
        change.accept(popup);
        return launch(intent.putExtra(MainActivity.LAUNCH_POPUPS_DATA, popup));
    }

    /** Taps the labelled button; gives the link it opened, if any. */
    private static Intent tap(Activity popup, String label) {
        ViewGroup buttons = popup.findViewById(R.id.launch_popup_button_layout);
        // Every child of the button row is compared by label and every match is clicked. A label
        // with no match clicks nothing.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(label)) {
                buttons.getChildAt(i).performClick();
            }
        }
        // Waits up to 200 ms for an intent started by the click; null means none was started.
        return nextStarted(200);
    }
}
