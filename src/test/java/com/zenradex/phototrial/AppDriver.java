/*
 * A shared test harness that keeps Robolectric's paused main looper in step with wall-clock time
 * and launches each activity intent the app starts. Every wait goes through step, which sleeps a
 * real 20 ms and then advances the looper by the same amount, so the app's own threads and its
 * posted main-thread work move together. run and runUntil are built on step, nextStarted on
 * runUntil, and follow and followTo on nextStarted and launch. launch turns a recorded intent into
 * a live, resumed activity, while texts reads a screen and setOnline changes the connectivity the
 * app sees.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric the way its host does: the server stand-in on this machine, the
 * main looper and Robolectric's clock moving with real time (the app's own threads, Timers and
 * blocking requests run for real), and each activity that the app starts launched in turn.
 */
public final class AppDriver {
    /**
     * The port the server listens on; tests that call the server directly use the same number.
     */
    public static final int PORT = 8089;
    /**
     * The length of one step in milliseconds, both of real sleep and of looper time.
     */
    private static final long STEP = 20;

    private AppDriver() {
    }

    /** Starts the server stand-in (once per JVM). */
    public static void startServer() throws Exception {
        ServerStandIn.start(PORT);
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the app run for ms milliseconds of real and looper time. */
    public static void run(long ms) {
        // Rounds up to whole steps: run(30) takes two steps, 40 ms in all.
        for (long t = 0; t < ms; t += STEP) {
            step();
        }
    }

    /** Lets the app run until cond holds; false when timeoutMs passed first. */
    public static boolean runUntil(BooleanSupplier cond, long timeoutMs) {
        // The condition is checked before each step, so one already true costs no time; a 30000 ms
        // timeout allows at most 1500 steps.
        for (long t = 0; t < timeoutMs; t += STEP) {
            if (cond.getAsBoolean()) {
                return true;
            }
            step();
        }
        // One last check after the final step, so a condition met by that step still counts.
        return cond.getAsBoolean();
    }

    private static void step() {
        try {
            Thread.sleep(STEP);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set instead of swallowing it; the looper is still advanced
            // below.
            Thread.currentThread().interrupt();
        }
        // idleFor moves the main looper's clock and runs every task due within that span, which
        // real sleeping alone would not run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
    }

    /** Creates, starts, resumes and shows the activity that intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        // An installed app has a signing certificate (LoginPageActivity reads it); Robolectric's has none.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .signatures = new Signature[]{new Signature("00")};
        try {
            // The class comes from the intent's component, so intents the app built can be
            // launched; an unknown class fails the test as an AssertionError.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start, post-create, resume and visible, in
            // that order.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(new Intent(app(), cls));
    }

    /** Starts the app from its launcher activity, as the manifest names it. */
    public static Activity launchApp() {
        // Reads the launcher activity named in the manifest through the package manager, as a
        // device's launcher would.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return launch(intent);
    }

    /** The next activity intent that the app started, waiting up to timeoutMs; null if none. */
    public static Intent nextStarted(long timeoutMs) {
        // A one-element array lets the lambda store the intent it polled, since a lambda captures
        // only effectively final locals.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started activity is handed
        // out once; polling stops at the first intent or at the timeout.
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                timeoutMs);
        return next[0];
    }

    /** Waits for the app to start an activity and launches it. */
    public static Activity follow(long timeoutMs) {
        Intent next = nextStarted(timeoutMs);
        if (next == null) {
            throw new AssertionError("no activity was started");
        }
        return launch(next);
    }

    /** Waits for the app to start an activity of that class, launching each one it starts on the way. */
    public static <T extends Activity> T followTo(Class<T> cls, long timeoutMs) {
        // One deadline covers the whole chain, so the activities passed on the way share the
        // timeout instead of each getting a fresh one.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Intent next = nextStarted(end - System.currentTimeMillis());
            if (next == null) {
                break;
            }
            // Activities of other classes are launched too, since one of them may start the next.
            Activity a = launch(next);
            if (cls.isInstance(a)) {
                return cls.cast(a);
            }
        }
        throw new AssertionError("never reached " + cls.getSimpleName());
    }

    /** Hands the result that child finished with back to the activity that started it. */
    public static void deliverResult(Activity parent, Activity child) {
        Intent started = child.getIntent();
        // Setting the child's class as component makes the intent match the one the parent
        // started, which lets the shadow find the request code.
        started.setComponent(new ComponentName(app(), child.getClass()));
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden or gone view drops its whole subtree, so texts inside it never appear.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are skipped, so the lists hold only what a user would read.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Takes the device off every network, or puts it back on one. */
    @SuppressWarnings("deprecation")
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(cm);
        // Every network is cleared first, so both cases start from none.
        shadow.clearAllNetworks();
        if (online) {
            // A connected Wi-Fi network, also made the active one so the app sees the device
            // online.
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadow.addNetwork(ShadowNetwork.newInstance(1), info);
            shadow.setActiveNetworkInfo(info);
        } else {
            // With no active network info, a check of the active network reads as offline.
            shadow.setActiveNetworkInfo(null);
        }
    }
}
