/*
 * Facebook sign-in and wall posting for an activity. The constructor makes sure an active session
 * exists. authenticate opens that session or reuses it. postLink and postImage then send requests
 * on the same active session. Each call reports its result once, through the single-method
 * Callback.
 */
package com.zenradex.phototrial.authentication;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Signs in to Facebook and posts to the user's wall through the Facebook SDK session. Every
 * answer reaches the given Callback on the UI thread.
 */
public class FB {

    /**
     * Used to open the session, so the sign-in screens start from this activity.
     */
    private Activity activity;

    /**
     * Receives the answer of a call: the access token (or null) from authenticate, a Boolean
     * from the posts.
     */
    public interface Callback {
        void call(Object data);
    }

    /**
     * Makes sure a session is active, because the callers forward onActivityResult to
     * Session.getActiveSession() without checking it.
     */
    public FB(Activity activity) {
        this.activity = activity;
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(activity));
        }
    }

    /**
     * Answers the access token of the open session, opening one first when needed. Null means
     * the sign-in failed or was closed.
     */
    public void authenticate(final Callback callback) {
        // An already open session answers at once, and no new sign-in is shown.
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            callback.call(session.getAccessToken());
            return;
        }
        // The status callback can fire several times. States that are neither opened nor closed,
        // such as opening, are ignored, and the callback stays registered until the next state.
        Session.openActiveSession(activity, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (state.isOpened()) {
                    // The callback is removed before it answers, so later state changes of the
                    // session never call the caller a second time.
                    session.removeCallback(this);
                    callback.call(session.getAccessToken());
                } else if (state.isClosed()) {
                    session.removeCallback(this);
                    callback.call(null);
                }
            }
        });
    }

    /**
     * Posts message with the link fields of params (name, link, description, caption, picture)
     * to the user's feed. Answers true when it was posted.
     */
    public void postLink(String message, Bundle params, final Callback callback) {
        // This writes into the caller's own Bundle and replaces any "message" already in it.
        params.putString("message", message);
        new Request(Session.getActiveSession(), "me/feed", params, HttpMethod.POST, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                // Only the absence of an error counts. The response's content is not checked.
                callback.call(response.getError() == null);
            }
        }).executeAsync();
    }

    /**
     * Uploads image to the user's photos with message as its caption. Answers true when it was
     * posted.
     */
    public void postImage(String message, Bitmap image, final Callback callback) {
        Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), image, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.call(response.getError() == null);
            }
        });
        // The caption is added to the request's own parameters after the request is built and
        // before it is sent.
        request.getParameters().putString("message", message);
        request.executeAsync();
    }
}
