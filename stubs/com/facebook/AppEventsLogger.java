// Stand-in for the Facebook Android SDK 3.x class com.facebook.AppEventsLogger; not the real
// SDK: app activations are reported to nobody and nothing is kept.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

    /**
     * applicationId is ignored here, unlike the SDK, which logs activation under it.
     */
    public static void activateApp(Context context, String applicationId) {
    }
}
