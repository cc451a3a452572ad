package com.zenradex.phototrial;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenradex.phototrial.activities.LeaderboardPageActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;
import com.zenradex.phototrial.activities.TutorialPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zenradex.phototrial.AppDriver.*;
import static com.zenradex.phototrial.AppSteps.tapThroughTutorial;
import static org.junit.Assert.*;

/** Job 2: the server's launch popups, one after another, and what each button does. */
@RunWith(RobolectricTestRunner.class)
public class LaunchPopupJobTest {

    @Test
    public void eachPopupActionDoesWhatItSays() throws Exception {
        System.setProperty("phototrial.server.launchPopups", "true");
        startServer();

        // continue, continue, exit: the app closes
        Activity splash = launchApp();
        answer(splash, "Later");
        answer(splash, "Skip");
        answer(splash, "Close the app");
        assertTrue(splash.isFinishing());
        assertNull(nextStarted(500));

        // store, link, page: on a first run the page opens after the tutorial
        splash = launchApp();
        assertEquals("market://details?id=com.zenradex.lighting", answer(splash, "Show me").getDataString());
        assertEquals("https://blog.zenradex.example/sharper-photos", answer(splash, "Read the tips").getDataString());
        assertNull(answer(splash, "Open leaderboard"));
        tapThroughTutorial(followTo(TutorialPageActivity.class, 60000));
        assertTrue(follow(10000) instanceof ModulePageActivity);
        assertEquals(LeaderboardPageActivity.class.getName(), nextStarted(5000).getComponent().getClassName());
    }

    /** Taps the labelled button of the popup the app shows next; gives the link it opened, if any. */
    private static Intent answer(Activity splash, String label) {
        Activity popup = follow(60000);
        ViewGroup buttons = popup.findViewById(R.id.launch_popup_button_layout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(label)) {
                buttons.getChildAt(i).performClick();
            }
        }
        Intent opened = nextStarted(200);
        assertTrue(popup.isFinishing());
        deliverResult(splash, popup);
        return opened;
    }
}
