// Stand-in for the Facebook Android SDK 3.x enum com.facebook.SessionState; not the real SDK:
// only the states the stand-in Session goes through.
package com.facebook;

public enum SessionState {
    CREATED,
    OPENING,
    OPENED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
