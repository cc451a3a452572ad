/*
 * Push registration for the device. The constructor gets the GCM instance for the activity.
 * checkPlayServices guards every later step. sendRegistrationIdToBackend registers with the sender
 * id on a worker thread and then passes the id to the server with RequestTask. Failures are only
 * printed, and the caller is never told about them.
 */
package com.zenradex.phototrial.gcm;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenradex.phototrial.network.RequestTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Registers the device for push notifications with GCM and sends the registration id to the
 * app's server.
 */
public class GcmManager {

    private static final String TAG = "GcmManager";

    /**
     * The sender id the registration is made for.
     */
    private String senderId;
    /**
     * Used both as the context for the Play services check and to get the GCM instance.
     */
    private Activity activity;
    private GoogleCloudMessaging gcm;

    public GcmManager(String senderId, Activity activity) {
        this.senderId = senderId;
        this.activity = activity;
        // The GCM instance is fetched once, at construction, and reused by every registration.
        gcm = GoogleCloudMessaging.getInstance(activity);
    }

    /**
     * GCM needs Google Play services on the device. Returns whether they are there.
     */
    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // Any result other than SUCCESS, including one the user could fix, is logged and counts as
        // unavailable. No dialog is shown.
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i(TAG, "Google Play services are not available: " + resultCode);
            return false;
        }
        return true;
    }

    /**
     * Registers with GCM and sends the id with the RegisterPushNotifications command. Registering
     * blocks, so both run on a new thread; the server's reply is not needed.
     */
    public void sendRegistrationIdToBackend() {
        // Without Play services nothing is registered and no thread is started.
        if (!checkPlayServices()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This call blocks while the device registers, which is why it runs off the
                    // calling thread.
                    String registrationId = gcm.register(senderId);
                    JSONObject data = new JSONObject();
                    data.put("registrationID", registrationId);
                    new RequestTask().execute(data.toString(), "RegisterPushNotifications");
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
