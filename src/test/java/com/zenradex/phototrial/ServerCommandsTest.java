/*
 * Calls the app's server commands directly and checks what ends up in AppManager and in shared
 * preferences. The commands covered are device registration and authentication, session checks,
 * course and progress downloads, sign-up and sign-in, and progress pushes. setUp gives each test a
 * fresh AppManager, a session of -1 and a device id equal to the test's name, so every test starts
 * on a device the server has not seen yet. Most tests first call AuthenticateDevice or
 * RegisterDevice to obtain a session, because the later commands are signed with it.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.zenradex.phototrial.activities.LoginPageActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;
import com.zenradex.phototrial.authentication.oAuth;
import com.zenradex.phototrial.models.Checkpoint;
import com.zenradex.phototrial.models.Course;
import com.zenradex.phototrial.models.Exchanges;
import com.zenradex.phototrial.models.Progress;
import com.zenradex.phototrial.models.Statistic;
import com.zenradex.phototrial.network.Request;
import com.zenradex.phototrial.network.RequestTask;
import com.zenradex.phototrial.utils.DeviceInfo;
import com.zenradex.phototrial.utils.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The server's commands as the app's own code joins them (network.Request, RequestTask,
 * JsonParser, AppManager), against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCommandsTest {
    /**
     * Supplies the running test's method name, which becomes the device id in setUp.
     */
    @Rule
    public TestName name = new TestName();

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Starts the server these commands talk to.
        AppDriver.startServer();
        context = AppDriver.app();
        // A device of its own for each test: the server keeps its devices for the whole class.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, name.getMethodName());
        // Drops the previous test's singleton and session, so no state carries over.
        AppManager.clearInstance();
        AppManager.sessionId = "-1";
        // Built only after the device id above is written.
        AppManager.getInstance().setDevInf(new DeviceInfo(context));
    }

    @Test
    public void deviceSessionThenCourseAndProgress() throws Exception {
        // A new device is unknown to the server, so authentication fails until it registers.
        // Registering yields a session, and authenticating afterwards returns that same session.
        assertFalse(Request.AuthenticateDevice(context));
        assertTrue(Request.RegisterDevice(context));
        String session = AppManager.sessionId;
        assertTrue(Request.AuthenticateDevice(context));
        assertEquals(session, AppManager.sessionId);
        assertTrue(Request.SessionExist());

        // The first GetCourse downloads the course, with two modules and three lessons in the
        // first.
        Request.GetCourse(context);
        Course course = AppManager.getInstance().getCourse();
        assertEquals("Photography Basics", course.getName());
        assertEquals(2, course.getAllModules().size());
        assertEquals(3, course.getModule(0).getAllLessons().size());
        // Up to date now: the server sends no course and the app reads its stored one.
        AppManager.getInstance().setCourse(new Course());
        Request.GetCourse(context);
        // Because an empty Course was set just above, these two modules must have come from the
        // stored copy.
        assertEquals(2, AppManager.getInstance().getCourse().getAllModules().size());

        // A fresh device has no points and five lesson statistics, the first being lesson 1001,
        // not yet completed.
        Request.GetStatistic(context);
        Progress progress = AppManager.getInstance().getProgress();
        assertEquals(0, progress.getPoints());
        assertEquals(5, progress.getAllStatistics().size());
        assertEquals(1001, progress.getStatistic(0).getLessonId());
        assertFalse(progress.getStatistic(0).getIsCompleted());
    }

    @Test
    public void badSignatureIsRefused() throws Exception {
        // Either path leaves a working session: authenticate if this device already exists,
        // otherwise register.
        assertTrue(Request.AuthenticateDevice(context) || Request.RegisterDevice(context));
        assertTrue(Request.SessionExist());
        // Signing with a different secret makes the server refuse both the session check and
        // device authentication.
        AppManager.setSecret("another-secret");
        assertFalse(Request.SessionExist());
        assertFalse(Request.AuthenticateDevice(context));
        // With the right secret back, the same session is accepted again.
        AppManager.setSecret(context.getString(R.string.secret));
        assertTrue(Request.SessionExist());
        // An unknown session is refused even when signed with the right secret.
        AppManager.sessionId = "no-such-session";
        assertFalse(Request.SessionExist());
    }

    @Test
    public void registerThenAuthenticate() throws Exception {
        assertTrue(Request.AuthenticateDevice(context) || Request.RegisterDevice(context));
        // What LoginPageActivity's sign-up sends.
        JSONObject data = new JSONObject();
        data.put("email", "new.user@example.com");
        data.put("name", "New User");
        // oAuth.sha1 of the password and the string password, sent with its last two characters
        // cut off.
        String pass = oAuth.sha1("lightmeter", "password");
        data.put("password", pass.substring(0, pass.length() - 2));
        data.put("device", new JSONObject().put("uniqueID", AppManager.getInstance().getDevInf().getUniqueID()));
        String reply = new RequestTask().execute(data.toString(), "Register").get();
        // Register's reply carries the new session, and the following Login is signed with it.
        AppManager.sessionId = new JSONObject(reply).getString("sessionID");

        assertTrue(Request.Login("lightmeter", "new.user@example.com", context, (byte) 0, true));
        assertEquals("New User", AppManager.getInstance().getCurrentUser().getUserName());
        assertTrue(AppManager.getInstance().getIsLoggedIn());
        // Changing the case of one letter in the password makes the sign-in fail.
        assertFalse(Request.Login("lightmeteR", "new.user@example.com", context, (byte) 0, true));
        // The device stays activated after the failed sign-in.
        assertTrue(AppManager.getIsActivated());
    }

    @Test
    public void progressPushedComesBackWithPointsAndAchievements() throws Exception {
        // The course and statistics must be loaded first, so that statistic 0 exists to be edited.
        assertTrue(Request.AuthenticateDevice(context) || Request.RegisterDevice(context));
        Request.GetCourse(context);
        Request.GetStatistic(context);

        // Lesson 1001 done with 2 points, and a hint bought, as the question page records them.
        Statistic lesson = AppManager.getInstance().getProgress().getStatistic(0);
        Checkpoint quiz = new Checkpoint();
        quiz.setQuizId(10001);
        quiz.setAttempt(1);
        quiz.setScore(2.5);
        quiz.setTime(12);
        // Every item is marked as not yet pushed, so it counts as owed to the server.
        quiz.setPushed(false);
        lesson.addCheckpoint(quiz);
        lesson.setScore(2.0);
        lesson.setBestScore(2.0);
        lesson.setIsCompleted(true);
        lesson.setPushed(false);
        Exchanges hint = new Exchanges();
        hint.setQuizId(10002);
        hint.setAction(1);
        hint.setPoint(1);
        hint.setPushed(false);
        AppManager.getInstance().getProgress().addExchange(hint);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The push takes an Activity, and a bare one built by Robolectric serves here. Its reply
        // lists the points and the achievements just unlocked.
        String reply = Request.pushStatistic(JsonParser.StatisticPushToJson(false), activity);
        // "First frame" unlocked: 2 lesson points, 2 bonus points, 1 spent on the hint.
        assertEquals(3, JsonParser.getPopupAchievements(reply).getPoints());
        assertEquals(1, JsonParser.getPopupAchievements(reply).getAchievements().get(0).getId());

        Request.GetStatistic(context);
        Progress progress = AppManager.getInstance().getProgress();
        // After the re-download the server reports the same 3 points as the popup.
        assertEquals(3, progress.getPoints());
        Statistic kept = progress.getStatistic(0);
        assertEquals(2.0, kept.getBestScore(), 0);
        assertTrue(kept.getIsCompleted());
        // The checkpoint comes back with the quiz, score and time that were pushed.
        assertEquals(10001, kept.getCheckpoint(0).getQuizId());
        assertEquals(2.5, kept.getCheckpoint(0).getScore(), 0);
        assertEquals(12, kept.getCheckpoint(0).getTime());
    }

    /** What the question page stores and pushes for a hint bought on quiz 10002 (module 1: hint price 1). */
    private static String hintBought() throws Exception {
        // A single exchange with action 1 and 1 point. Both progress arrays are left empty, so
        // only the exchange is pushed.
        JSONArray exchanges = new JSONArray().put(new JSONObject().put("quizID", 10002).put("action", 1).put("points", 1));
        return new JSONObject().put("lessonProgress", new JSONArray()).put("quizProgress", new JSONArray())
                .put("pointExchanges", exchanges).toString();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(AppManager.getAppName(), Context.MODE_PRIVATE);
    }

    @Test
    public void pushRefusedTwiceStaysPending() throws Exception {
        // This device has no session the server knows and cannot authenticate: both attempts are refused.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String push = hintBought();
        // Stored first, as the page would store it, so the test can see whether pushStatistic
        // clears it.
        prefs().edit().putString("pushStatistic", push).commit();
        Request.pushStatistic(push, activity);
        // Left unchanged after the refusal, so the push stays pending.
        assertEquals(push, prefs().getString("pushStatistic", ""));

        // Signed in on a device session whose sign-in again fails: both replies count it for nobody.
        assertTrue(Request.AuthenticateDevice(context) || Request.RegisterDevice(context));
        // Marks the app as signed in, with saved credentials the server will not accept, so the
        // sign-in attempted during the push fails.
        AppManager.getInstance().setIsLoggedIn(true);
        prefs().edit().putString("email", "mara@example.com").putString("pass", "changed elsewhere").putBoolean("isSalt", true).commit();
        Request.pushStatistic(push, activity);
        // The second refusal also leaves the push stored.
        assertEquals(push, prefs().getString("pushStatistic", ""));
    }

    @Test
    public void hintBoughtAfterTheSessionEndedIsChargedOnce() throws Exception {
        assertTrue(Request.AuthenticateDevice(context) || Request.RegisterDevice(context));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Request.Login("darkroom", "mara@example.com", activity, (byte) 0, true));
        int points = AppManager.getInstance().getProgress().getPoints();

        // The server has ended the session when the question page pushes a hint bought.
        AppManager.sessionId = "ended-session";
        String push = hintBought();
        prefs().edit().putString("pushStatistic", push).commit();
        Request.pushStatistic(push, activity);
        // An empty string, not null, shows the push was cleared after being accepted.
        assertEquals("", prefs().getString("pushStatistic", null));
        Request.GetStatistic(activity);
        // Charged exactly once: the points fall by one, for example from 10 to 9.
        assertEquals(points - 1, AppManager.getInstance().getProgress().getPoints());
    }

    @Test
    public void backWhileTheFirstSignInPushesLeavesLaterRequestsWorking() throws Exception {
        // A guest's four lessons owed to the server: their push unlocks three achievements, shown 6 s apart.
        prefs().edit().putString("statisticJson", AppSteps.progress(0, 1001, 1002, 1003, 2001))
                .putString("pushStatistic", "owed").commit();
        LoginPageActivity login = AppDriver.launch(LoginPageActivity.class);
        SignInTest.signIn(login, "theo@example.com", "shutter1");
        // Waits until the course has been stored, a sign that the sign-in has got past the course
        // download.
        assertTrue(AppDriver.runUntil(() -> !prefs().getString("courseJson", "").isEmpty(), 20000));
        // One more second lets the owed push get under way before back is pressed.
        AppDriver.run(1000);
        login.onBackPressed();

        // Pressing back still leads on to the module page.
        assertEquals(ModulePageActivity.class.getName(), AppDriver.nextStarted(30000).getComponent().getClassName());
        // A working session check shows that leaving mid-push broke nothing for later requests.
        assertTrue("requests still go out", Request.SessionExist());
    }
}
