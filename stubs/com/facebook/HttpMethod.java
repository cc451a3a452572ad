// Stand-in for the Facebook Android SDK 3.x enum com.facebook.HttpMethod; not the real SDK:
// only the method the app's posts use.
package com.facebook;

public enum HttpMethod {
    /**
     * The SDK's GET and DELETE are absent.
     */
    POST
}
