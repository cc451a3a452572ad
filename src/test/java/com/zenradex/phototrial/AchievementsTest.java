/*
 * Drives the achievements screen from its two entry points and reads its list rows. NAME_ASCENDING
 * ordering makes the guest test run first: it pushes a one-lesson statistic, taps the popup that
 * appears and expects the retry error dialog. The second test signs in through ProfileTest's
 * helper and opens the list from the popup, then from the profile page. Both read rows through
 * row, which waits for the adapter and requires exactly four entries.
 */
package com.zenradex.phototrial;

import android.view.View;
import android.widget.ListView;

import com.zenradex.phototrial.activities.AchievementsActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;
import com.zenradex.phototrial.activities.ProfilePageActivity;
import com.zenradex.phototrial.network.Request;

import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import static com.zenradex.phototrial.SignInTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 24: the achievements list, from an achievement popup and from the profile. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AchievementsTest {

    /**
     * Waits up to 30 seconds of driven time for the list's adapter to be set, then checks there
     * are four entries. It returns the visible texts of the row at that position, built fresh by
     * getView with no recycled view; row 0 gives title, description and points as three strings.
     */
    static List<String> row(AchievementsActivity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.achievements_list);
        assertTrue(AppDriver.runUntil(() -> list.getAdapter() != null, 30000));
        assertEquals(4, list.getAdapter().getCount());
        return AppDriver.texts(list.getAdapter().getView(position, null, list));
    }

    /** Runs first (names in order), so the device is a guest's and no profile is loaded yet. */
    @Test
    public void aGuestsPopupOpensTheListWithTheRetryErrorAsAGuestHasNoProfile() throws Exception {
        ModulePageActivity modules = DrawerMenu.toModules();
        // After this push marks lesson 1001 started with score 1, the module page must show the
        // popup titled First frame.
        Request.pushStatistic("{\"lessonProgress\":[{\"lessonID\":1001,\"score\":1,\"isStarted\":true,\"bestScore\":1,"
                + "\"attempt\":1,\"activeQuizID\":10002}]}", modules);
        assertEquals("First frame", text(modules, R.id.popup_achievements_title));
        modules.findViewById(R.id.popup_achievement).performClick();
        // The popup's click only records an intent; follow waits up to 10 seconds for it and
        // launches the activity, since Robolectric starts none by itself.
        AchievementsActivity fromPopup = (AchievementsActivity) AppDriver.follow(10000);
        assertEquals(fromPopup.getString(R.string.internet_connection_failed),
                SignInTest.dialog(fromPopup, R.id.errorDialogLayout, R.id.errorTextView));
    }

    @Test
    public void fromPopupAndFromProfile() throws Exception {
        ModulePageActivity modules = ProfileTest.maraWithALesson();
        View popup = modules.findViewById(R.id.popup_achievement);
        assertEquals("First frame", text(modules, R.id.popup_achievements_title));
        popup.performClick();
        AchievementsActivity fromPopup = (AchievementsActivity) AppDriver.follow(10000);
        assertEquals(List.of("First frame", "Complete your first lesson.", "2"), row(fromPopup, 0));

        // ProfileTest.profile reaches the profile page from the achievements screen, and
        // allAchievements there opens a second AchievementsActivity.
        ProfilePageActivity profile = ProfileTest.profile(fromPopup);
        profile.findViewById(R.id.allAchievements).performClick();
        AchievementsActivity fromProfile = (AchievementsActivity) AppDriver.follow(10000);
        // Row 3 is the last of the four, so this checks the full list from the profile path too.
        assertEquals(List.of("Graduate", "Complete the whole course.", "10"), row(fromProfile, 3));
    }
}
