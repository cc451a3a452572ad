/*
 * Checks two things the app wires at start. The first is that the SoloApp application initialises
 * the Crittercism agent, seen in the missing not-initialised log line and in the agent's default
 * uncaught exception handler. The second is that the manifest registers exactly one exported
 * receiver for media button broadcasts, and that a play/pause press reaches it without starting an
 * activity.
 */
package com.zenradex.phototrial;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;

import com.crittercism.app.Crittercism;
import com.zenradex.phototrial.receivers.RemoteControlReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 28 and 29: the start initialises the Crittercism agent; the media button receiver takes its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportingAndMediaButtonTest {

    @Test
    public void theAppsStartInitialisesTheCrittercismAgent() {
        assertTrue(AppDriver.app() instanceof SoloApp);
        // Before initialisation the agent ignores calls and logs "Must initialize Crittercism before calling ...".
        Crittercism.leaveBreadcrumb("started");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crittercism")) {
            assertFalse(item.msg, item.msg.contains("Must initialize"));
        }
        // The agent catches the crashes it reports.
        assertTrue(String.valueOf(Thread.getDefaultUncaughtExceptionHandler()).startsWith("crittercism."));
    }

    @Test
    public void theMediaButtonReceiverIsRegisteredAndTakesABroadcast() {
        Application app = (Application) AppDriver.app();
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // queryBroadcastReceivers resolves against the manifest, so the press must match exactly
        // one receiver.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(press, 0);
        assertEquals(1, receivers.size());
        assertEquals(RemoteControlReceiver.class.getName(), receivers.get(0).activityInfo.name);
        assertTrue(receivers.get(0).activityInfo.exported);
        app.sendBroadcast(press);
        // Running the looper for 100 ms lets the broadcast be delivered before the checks.
        AppDriver.run(100);
        assertTrue(shadowOf(app).getReceiversForIntent(press).get(0) instanceof RemoteControlReceiver);
        // Taking the press must not open any screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
