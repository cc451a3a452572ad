/*
 * Drives the profile screen reached from the drawer. One helper signs a user in and pushes one
 * lesson's progress. Another opens the profile and waits for its content, and a third reads the
 * colour of the first achievement tile. The test checks name, points and grid, then resets and
 * expects a new profile screen with 0 points and a changed first tile. Finally it logs out on the
 * server and expects the next reset and a later reopening to show errors. Each step relies on the
 * server state left by the one before, so their order matters.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;

import com.zenradex.phototrial.activities.LoginPageActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;
import com.zenradex.phototrial.activities.ProfilePageActivity;
import com.zenradex.phototrial.network.Request;
import com.zenradex.phototrial.network.RequestTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zenradex.phototrial.SignInTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 22: the profile from the drawer: name, points, achievements grid; reset progress. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Signs mara in from the drawer, and pushes her first lesson done (as the course page does), earning "First frame". */
    static ModulePageActivity maraWithALesson() throws Exception {
        // openMenuEntry on the guest's module page yields the sign-in screen, and a successful
        // sign-in leads back to the modules.
        LoginPageActivity login = (LoginPageActivity) SignInTest.openMenuEntry(SignInTest.modules());
        SignInTest.signIn(login, "mara@example.com", "darkroom");
        ModulePageActivity modules = AppDriver.followTo(ModulePageActivity.class, 30000);
        // The push is sent directly, with the module page as context. Lesson 1001 with score 1 is
        // the progress the later points and first tile depend on.
        Request.pushStatistic("{\"lessonProgress\":[{\"lessonID\":1001,\"score\":1,\"isStarted\":true,\"bestScore\":1,"
                + "\"attempt\":1,\"activeQuizID\":10002}]}", modules);
        return modules;
    }

    static ProfilePageActivity profile(Activity from) {
        ProfilePageActivity profile = (ProfilePageActivity) SignInTest.openMenuEntry(from);
        // The scroll turns visible only once the profile has its content, so every read below
        // waits up to 30 s for it.
        assertTrue(AppDriver.runUntil(() -> profile.findViewById(R.id.profile_scroll).getVisibility() == View.VISIBLE, 30000));
        return profile;
    }

    static int firstTileColor(ProfilePageActivity profile) {
        GridView grid = (GridView) profile.findViewById(R.id.achievements_grid_view);
        // Asking the adapter for position 0 with no view to reuse builds a fresh tile, so its
        // colour can be read even if the grid has laid out no children.
        View tile = grid.getAdapter().getView(0, null, grid);
        // The cast expects the tile's background to be a ColorDrawable, whose colour tells whether
        // the achievement is earned.
        return ((ColorDrawable) tile.findViewById(R.id.achievements_img).getBackground()).getColor();
    }

    @Test
    public void profileAndReset() throws Exception {
        ModulePageActivity modules = maraWithALesson();
        ProfilePageActivity profile = profile(modules);
        assertEquals("Mara Quinn", text(profile, R.id.profile_name));
        assertEquals("25", text(profile, R.id.profile_points));
        assertEquals(4, ((GridView) profile.findViewById(R.id.achievements_grid_view)).getAdapter().getCount());
        // #3FA9F5 on the first tile marks the achievement earned by the pushed lesson.
        assertEquals(Color.parseColor("#3FA9F5"), firstTileColor(profile));

        profile.findViewById(R.id.profile_reset_button).performClick();
        profile.findViewById(R.id.resetButtonOk).performClick();
        // The reset starts a new profile screen instead of refreshing this one, so follow fetches
        // it.
        ProfilePageActivity reset = (ProfilePageActivity) AppDriver.follow(30000);
        assertTrue(AppDriver.runUntil(() -> reset.findViewById(R.id.profile_scroll).getVisibility() == View.VISIBLE, 30000));
        assertEquals("0", text(reset, R.id.profile_points));
        assertNotEquals(Color.parseColor("#3FA9F5"), firstTileColor(reset));

        // The server ends the session: it answers a second reset with an error, which the screen shows
        new RequestTask().execute(null, "Logout").get();
        reset.findViewById(R.id.profile_reset_button).performClick();
        reset.findViewById(R.id.resetButtonOk).performClick();
        assertEquals("the loading overlay shows while the reset runs", View.VISIBLE,
                reset.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(reset.getString(R.string.error_occurred), SignInTest.dialog(reset, R.id.errorDialogLayout, R.id.errorTextView));
        // A failed reset must start no new screen.
        assertNull(AppDriver.nextStarted(500));

        // Opened again from the modules, the profile cannot load: the retry error
        ProfilePageActivity again = (ProfilePageActivity) SignInTest.openMenuEntry(modules);
        // Reopened from the module page, the profile cannot load for the ended session and shows
        // the connection error instead of content.
        assertEquals(again.getString(R.string.internet_connection_failed),
                SignInTest.dialog(again, R.id.errorDialogLayout, R.id.errorTextView));
    }
}
