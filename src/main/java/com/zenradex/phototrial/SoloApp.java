/*
 * Application subclass that starts Crittercism crash reporting when the process starts and keeps
 * the application context in a static field, from which AppManager builds its singleton.
 */
package com.zenradex.phototrial;

import android.app.Application;
import android.content.Context;

import com.crittercism.app.Crittercism;

public class SoloApp extends Application {
    private static Context context;
    @Override
    public void onCreate() {
        super.onCreate();
        Crittercism.initialize(getApplicationContext(), "0123456789abcdef01234567");
        this.context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
