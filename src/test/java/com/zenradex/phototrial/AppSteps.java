/*
 * Helpers that set up the app's stored state and find and tap views for several job tests. Stored
 * state goes into the app's own shared preferences. signedInEarlier writes an earlier session and
 * its credentials, and progress builds a progress JSON string for the five-lesson course.
 * newProcess resets static fields that would otherwise carry over between launches in one JVM. The
 * view helpers walk the tutorial pager, the module tiles and the drawer list by what they show.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenradex.phototrial.activities.MainActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;
import com.zenradex.phototrial.activities.TutorialPageActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zenradex.phototrial.AppDriver.app;
import static com.zenradex.phototrial.AppDriver.run;
import static com.zenradex.phototrial.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps that the start, module, menu and log-out job tests share. */
final class AppSteps {

    private AppSteps() {
    }

    /** The app's own preferences. */
    static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getPackageName(), 0);
    }

    /**
     * What a seeded account's earlier sign-in left (Request.Login stores it): a session the server
     * no longer knows, the sign-in reply and the credentials.
     */
    static void signedInEarlier(int id, String name, String email, String password) throws JSONException {
        // The session ID is one the server does not know, so a start over this data has to sign in
        // again with the stored email and password.
        String user = new JSONObject().put("sessionID", "ended-session")
                .put("user", new JSONObject().put("id", id).put("email", email).put("name", name)).toString();
        // commit writes synchronously, so the values are in place before the next launch reads
        // them.
        prefs().edit().putBoolean("applicationIsFirstCreated", true).putBoolean("isLogin", true)
                .putBoolean("isEverLoggedIn", true).putString("sessionId", "ended-session").putString("user", user)
                .putString("email", email).putString("pass", password).commit();
    }

    /**
     * Progress in the shape GetProgress gives and the app keeps as "statisticJson": the course's
     * lessons in order, those named completed with a best score of 3.
     */
    static String progress(int points, Integer... completed) throws JSONException {
        JSONArray lessons = new JSONArray();
        // Five lesson IDs in course order; with completed 1001 and 1002, those two get score and
        // bestScore 3 and the other three get score 0, bestScore -1 and isStarted false.
        for (int lesson : new int[]{1001, 1002, 1003, 2001, 2002}) {
            // An empty completed list leaves every lesson not done.
            boolean done = Arrays.asList(completed).contains(lesson);
            lessons.put(new JSONObject().put("lessonID", lesson).put("score", done ? 3 : 0)
                    .put("bestScore", done ? 3 : -1).put("attempt", 1).put("isStarted", done)
                    .put("isCompleted", done).put("activeQuizID", 0).put("quizzes", new JSONArray()));
        }
        return new JSONObject().put("points", points).put("progress", lessons).toString();
    }

    /** The statics a new process of the app starts with (a test JVM runs several launches). */
    static void newProcess() {
        // Every static the app keeps across activities is reset, so the next launchApp behaves
        // like a cold start.
        AppManager.setInstance(null);
        AppManager.sessionId = "-1";
        AppManager.fromMain = false;
        AppManager.CourseIsUpdated = false;
        MainActivity.isFirst = false;
    }

    /** Taps each tutorial page in turn, as far as the last one, which leaves the tutorial. */
    static void tapThroughTutorial(TutorialPageActivity tutorial) {
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        // Eight tutorial pages: each pass checks the pager is on the page before, taps the image
        // showing that page's drawable and runs 100 ms so the pager moves on; the tap on page 8
        // leaves the tutorial.
        for (int page = 1; page <= 8; page++) {
            assertEquals(page - 1, pager.getCurrentItem());
            int image = app().getResources().getIdentifier("rsz_port_tutorial_page_" + page, "drawable", app().getPackageName());
            for (int i = 0; i < pager.getChildCount(); i++) {
                ImageView shown = (ImageView) pager.getChildAt(i);
                // The pager also keeps neighbouring pages as children, so the child is chosen by
                // the resource its drawable came from, not by index.
                if (shadowOf(shown.getDrawable()).getCreatedFromResId() == image) {
                    shown.performClick();
                    break;
                }
            }
            run(100);
        }
    }

    /** The module tile (its oval) above that title. */
    static View tile(ModulePageActivity modules, String title) {
        return find(modules.findViewById(R.id.module_content), title);
    }

    private static View find(View view, String title) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A tile is a group whose second child is a text view with the title; its first child,
            // the oval, is returned.
            if (group.getChildCount() > 1 && group.getChildAt(1) instanceof TextView
                    && ((TextView) group.getChildAt(1)).getText().toString().equals(title)) {
                return group.getChildAt(0);
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no group under view carries that title.
        return null;
    }

    /** The drawable a tile or row was given as its background. */
    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The labels of the drawer menu's items. */
    static List<String> menu(Activity activity) {
        ListView list = activity.findViewById(R.id.left_drawer);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row's visible texts are joined with no separator, so a row with several text views
            // compares as one label.
            labels.add(String.join("", texts(list.getAdapter().getView(i, null, list))));
        }
        return labels;
    }

    /** Taps the drawer menu's item with that label. */
    static void tapMenu(Activity activity, String label) {
        ListView list = activity.findViewById(R.id.left_drawer);
        int i = menu(activity).indexOf(label);
        assertTrue("no menu item " + label, i >= 0);
        // performItemClick needs a row view, and getView builds one even if the list has not laid
        // out its rows.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }
}
