// Stand-in for the Facebook Android SDK 3.x class com.facebook.Response; not the real SDK: it
// holds only whether the stand-in Request failed.
package com.facebook;

public class Response {

    private final FacebookRequestError error;

    Response(FacebookRequestError error) {
        this.error = error;
    }

    /**
     * Null when the request succeeded.
     */
    public FacebookRequestError getError() {
        return error;
    }
}
