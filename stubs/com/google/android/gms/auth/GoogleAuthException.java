// Stand-in for the Google Play services class com.google.android.gms.auth.GoogleAuthException;
// not the real library: the stand-in GoogleAuthUtil never throws it.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
