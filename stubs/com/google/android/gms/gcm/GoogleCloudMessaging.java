// Stand-in for the Google Play services class com.google.android.gms.gcm.GoogleCloudMessaging;
// not the real library: it asks no GCM server. The registration id for a set of sender ids is
// made on this machine the first time (a random UUID) and kept in the app's SharedPreferences
// under "com.google.android.gms.gcm.standin", so re-registering gives the same id, as GCM does
// for an unchanged install.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /**
     * The instance keeps nothing of its own, so each call may give a new one.
     */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * Blocks like the real call, so the caller keeps it off the UI thread.
     */
    public String register(String... senderIds) throws IOException {
        // This works on any thread and with no sender ids. The real register throws when called on
        // the main thread and refuses an empty sender list.
        SharedPreferences preferences = context.getSharedPreferences("com.google.android.gms.gcm.standin", Context.MODE_PRIVATE);
        String key = "registrationId:" + TextUtils.join(",", senderIds);
        String registrationId = preferences.getString(key, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, registrationId).commit();
        }
        return registrationId;
    }
}
