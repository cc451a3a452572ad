// Stand-in for the Facebook Android SDK 3.x class com.facebook.Session; not the real SDK: it
// talks to no Facebook server and shows no login screen. Opening a session signs in the one
// Facebook account of this app install, whose access token is made on this machine the first
// time (a random UUID) and kept in the app's SharedPreferences under "com.facebook.standin", so
// every later sign-in hands back the same token. State changes reach the callbacks on the main
// thread, in the order the real SDK gives them (OPENING, then OPENED).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

    private static final String PREFERENCES_NAME = "com.facebook.standin";
    private static final String ACCESS_TOKEN_KEY = "accessToken";

    private static Session activeSession;

    /**
     * Told of every state change of the session it was added to.
     */
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public Session(Context context) {
        this.context = context;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * Only the field changes here. The real SDK closes the previous active session when another
     * one replaces it, but this one leaves it open.
     */
    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Makes a new session active and opens it with callback added. No login screen is needed
     * here, so allowLoginUI changes nothing.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        // This opens even when allowLoginUI is false and no token is stored. The real SDK returns
        // null in that case and opens no session.
        Session session = new Session(activity);
        setActiveSession(session);
        session.callbacks.add(callback);
        session.setState(SessionState.OPENING);
        session.handler.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = session.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                String token = preferences.getString(ACCESS_TOKEN_KEY, null);
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "");
                    preferences.edit().putString(ACCESS_TOKEN_KEY, token).commit();
                }
                session.accessToken = token;
                session.setState(SessionState.OPENED);
            }
        });
        return session;
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Closes the session and forgets its token. The install's account stays, so the next
     * sign-in gets the same token again.
     */
    public void closeAndClearTokenInformation() {
        accessToken = null;
        setState(SessionState.CLOSED);
    }

    /**
     * The real SDK finishes its login activity here. This one starts no activity, so no result
     * belongs to it.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void setState(final SessionState newState) {
        state = newState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
                    callback.call(Session.this, newState, null);
                }
            }
        });
    }
}
