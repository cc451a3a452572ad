/*
 * Two broad smoke checks. The first walks the app from launch through a launch popup and the
 * tutorial, signs in, then opens each activity directly with extras like those its callers send,
 * and asserts that every listed view exists with the class the code casts it to. The second scans
 * the main sources for R.type.name references and checks that each one resolves to a packed
 * resource with exactly that name. It gathers every failure into one message.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.zenradex.phototrial.activities.*;
import com.zenradex.phototrial.network.Request;
import com.zenradex.phototrial.views.ScrollableGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.Assert.*;

/** Issue 4: every activity of the manifest opens with its callers' extras and has the views its code looks up. */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenOpensTest {

    /**
     * Extras come as name/value pairs: Integer and Boolean values keep their type and anything
     * else is cast to String, so an odd count or another value type throws.
     */
    private static Intent to(Class<?> cls, Object... extras) {
        Intent i = new Intent(AppDriver.app(), cls);
        for (int k = 0; k < extras.length; k += 2) {
            if (extras[k + 1] instanceof Integer) i.putExtra((String) extras[k], (Integer) extras[k + 1]);
            else if (extras[k + 1] instanceof Boolean) i.putExtra((String) extras[k], (Boolean) extras[k + 1]);
            else i.putExtra((String) extras[k], (String) extras[k + 1]);
        }
        return i;
    }

    /** Each of views is an id followed by the type that the code casts it to. */
    private static Activity opens(Intent intent, Object... views) {
        // Running the looper for 300 ms after launch lets work posted during creation settle
        // before the views are looked up.
        Activity a = AppDriver.launch(intent);
        AppDriver.run(300);
        for (int k = 0; k < views.length; k += 2) {
            View v = a.findViewById((Integer) views[k]);
            // The failure text names the activity and the resource entry, for example
            // "ProfilePageActivity profile_name".
            String what = a.getClass().getSimpleName() + " " + a.getResources().getResourceEntryName((Integer) views[k]);
            assertNotNull(what, v);
            assertTrue(what + " is " + v.getClass().getSimpleName(), ((Class<?>) views[k + 1]).isInstance(v));
        }
        return a;
    }

    @Test
    public void everyActivityOpensWithTheViewsItsCodeLooksUp() throws Exception {
        // The property is set before startServer so that this launch meets LaunchPopupActivity
        // before the tutorial.
        System.setProperty("phototrial.server.launchPopups", "true");
        AppDriver.startServer();
        Activity main = AppDriver.launchApp();
        assertTrue(main instanceof MainActivity);
        Activity popup = AppDriver.followTo(LaunchPopupActivity.class, 30000);
        opens(popup.getIntent(), R.id.launch_popup_text, TextView.class, R.id.launch_popup_button_layout, LinearLayout.class);
        // The popup offers two buttons; the second is clicked and its result handed to
        // MainActivity, which lets the start go on to the tutorial.
        assertEquals(2, ((LinearLayout) popup.findViewById(R.id.launch_popup_button_layout)).getChildCount());
        ((LinearLayout) popup.findViewById(R.id.launch_popup_button_layout)).getChildAt(1).performClick();
        AppDriver.deliverResult(main, popup);
        Activity tutorial = AppDriver.followTo(TutorialPageActivity.class, 30000);
        assertNotNull(main.findViewById(R.id.splashScreen));
        assertTrue(main.findViewById(R.id.loaderImage) instanceof ImageView);
        assertTrue(tutorial.findViewById(R.id.tutorial_pager) instanceof ViewPager);
        // Signing in here means the pages opened below that need a user find one.
        assertTrue(Request.Login("darkroom", "mara@example.com", tutorial, (byte) 0, true));

        opens(to(ModulePageActivity.class), R.id.drawer_layout, DrawerLayout.class, R.id.left_drawer, ListView.class,
                R.id.module_content, LinearLayout.class, R.id.progressBarTop, ProgressBar.class, R.id.textViewPoints, TextView.class);
        // module_position 1 opens the lesson list of the second module.
        opens(to(CoursePageActivity.class, "module_position", 1), R.id.list, ListView.class,
                R.id.course_page_rel_layout, RelativeLayout.class, R.id.activationDialogLayout, RelativeLayout.class);
        opens(to(QuizVideoPageActivity.class, "lessonType", 0, "quizId", 0, "lessonId", 0, "moduleId", 0),
                R.id.youtube_view, YouTubePlayerView.class, R.id.videoLoadingLayout, RelativeLayout.class,
                R.id.currentQuizNumber, TextView.class, R.id.playButton, View.class);
        opens(to(QuizQuestionPageActivity.class, "lessonType", 1, "quizId", 0, "lessonId", 2, "moduleId", 0),
                R.id.answersLinearLayout, LinearLayout.class, R.id.solikImage, ImageView.class,
                R.id.answers_loading_layout, LinearLayout.class, R.id.answers_loading_image, ImageView.class);
        opens(to(CongratulationsPageActivity.class), R.id.points_text, TextView.class, R.id.dialog_layout, RelativeLayout.class);
        opens(to(DialogActivity.class, "isHalfOfCourse", true), R.id.dialog_activity_popup_rate, RelativeLayout.class,
                R.id.dialog_activity_error_layout, RelativeLayout.class, R.id.text_view_text_dialog, TextView.class);
        // LoadingActivity is opened in its logout-failed state so that its error dialog and retry
        // button are present.
        opens(to(LoadingActivity.class, AppManager.LOGOUT_STATE, AppManager.LOGOUT_FAILED),
                R.id.errorDialogLayout, RelativeLayout.class, R.id.btnRetry, Button.class, R.id.loadingLayout, RelativeLayout.class);
        opens(to(LoginPageActivity.class), R.id.editTextEmail, EditText.class, R.id.editTextPassword, EditText.class,
                R.id.signInButton, RelativeLayout.class, R.id.signUpSubmit, Button.class, R.id.forgotEmail, EditText.class);
        // ActivateActivity gets the caller's class name together with the email and password that
        // caller would pass.
        opens(to(ActivateActivity.class, "caller", "activities.LoginPageActivity", "email", "pending@example.com", "password", "develop1"),
                R.id.activate_popup_edit_view, EditText.class, R.id.activate_popup_send_email_try_again, Button.class,
                R.id.activate_popup_logout_cancel, Button.class);
        Activity profile = opens(to(ProfilePageActivity.class), R.id.achievements_grid_view, ScrollableGridView.class,
                R.id.profile_name, TextView.class, R.id.profile_edit_button, Button.class, R.id.allAchievements, Button.class);
        // The profile name loads asynchronously; waiting up to 20 s for it means the edit button
        // opens the page with the data the profile has loaded.
        assertTrue(AppDriver.runUntil(() -> ((TextView) profile.findViewById(R.id.profile_name)).getText().length() > 0, 20000));
        profile.findViewById(R.id.profile_edit_button).performClick();
        // The edit page is opened with the intent the profile actually started, so its extras are
        // the ones a real caller sends.
        opens(AppDriver.nextStarted(5000), R.id.edit_name, EditText.class, R.id.edit_email, EditText.class,
                R.id.saveButton, Button.class, R.id.twitterButton, Button.class);
        opens(to(AchievementsActivity.class), R.id.achievements_list, ListView.class, R.id.errorButton, Button.class);
        opens(to(LeaderboardPageActivity.class), android.R.id.tabhost, FragmentTabHost.class, R.id.realtabcontent, ViewGroup.class);
        opens(to(SimilarCoursesPageActivity.class), R.id.images_layout, LinearLayout.class, R.id.images_scroll, ScrollView.class);
        opens(to(AboutPageActivity.class), R.id.about_youtube_view, YouTubePlayerView.class, R.id.video_layout, View.class);
        opens(to(TwitterPageActivity.class), R.id.webView, WebView.class);
    }

    @Test
    public void everyResourceTheCodeNamesIsPacked() throws Exception {
        Resources res = AppDriver.app().getResources();
        // The lookbehind skips an R preceded by a word character or a dot, so android.R.id.x is
        // not checked against this package. Group 1 is the resource type and group 2 the name.
        Pattern use = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
        List<String> missing = new ArrayList<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            // R.java itself is skipped because it declares the fields rather than using them.
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java") && !p.endsWith("R.java"))::iterator) {
                Matcher m = use.matcher(new String(Files.readAllBytes(f), "UTF-8"));
                while (m.find()) {
                    // A reference with no field in the generated R class throws here and fails the
                    // test at once instead of being collected.
                    Object value = Class.forName("com.zenradex.phototrial.R$" + m.group(1)).getField(m.group(2)).get(null);
                    // A styleable array is checked element by element. A plain styleable int is an
                    // index into such an array, not a resource id, so it gets no ids. Every other
                    // type yields its single id.
                    int[] ids = value instanceof int[] ? (int[]) value
                            : m.group(1).equals("styleable") ? new int[0] : new int[] {(Integer) value};
                    for (int id : ids) {
                        try {
                            String name = res.getResourceName(id);
                            // A plain id must resolve to exactly package:type/name; for example
                            // R.string.connect must resolve to
                            // com.zenradex.phototrial:string/connect. Array members only need to
                            // resolve.
                            if (value instanceof Integer && !name.equals("com.zenradex.phototrial:" + m.group(1) + "/" + m.group(2))) {
                                missing.add(m.group() + " is " + name);
                            }
                        } catch (Resources.NotFoundException e) {
                            // An id with no packed resource is recorded with the file that names
                            // it.
                            missing.add(m.group() + " in " + f.getFileName());
                        }
                    }
                }
            }
        }
        // Joining the failures into one string lets a failing run list every problem at once.
        assertEquals("", String.join("\n", missing));
    }
}
