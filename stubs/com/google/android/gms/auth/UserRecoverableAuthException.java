// Stand-in for the Google Play services class
// com.google.android.gms.auth.UserRecoverableAuthException; not the real library: the stand-in
// GoogleAuthUtil never throws it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /**
     * The activity that lets the user resolve the problem.
     */
    public Intent getIntent() {
        return intent;
    }
}
