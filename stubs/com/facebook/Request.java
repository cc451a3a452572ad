// Stand-in for the Facebook Android SDK 3.x class com.facebook.Request; not the real SDK: a
// request is sent nowhere. Run through an open session it succeeds; without one it fails, as a
// request without an access token does. The callback runs on the main thread, as the real
// executeAsync delivers it.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Request {

    /**
     * Told of the response of a request.
     */
    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final Bundle parameters;
    private final Callback callback;

    /**
     * Nothing is sent, so graphPath and httpMethod only name the call.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putParcelable("picture", image);
        return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    /**
     * Returns void, not the SDK's RequestAsyncTask. Only session.isOpened() decides success, and
     * the parameters, path and token are never checked, whereas the SDK sends them and can fail on
     * any.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Response response;
                if (session != null && session.isOpened()) {
                    response = new Response(null);
                } else {
                    response = new Response(new FacebookRequestError("No open session to post with."));
                }
                callback.onCompleted(response);
            }
        });
    }
}
