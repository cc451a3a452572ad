// Stand-in for the Facebook Android SDK 3.x class com.facebook.FacebookRequestError; not the
// real SDK: it carries the message of a failed stand-in Request.
package com.facebook;

public class FacebookRequestError {

    /**
     * Only the message is kept; the SDK's error code, type and category are absent.
     */
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
