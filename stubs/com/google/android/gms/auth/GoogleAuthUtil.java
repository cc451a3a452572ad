// Stand-in for the Google Play services class com.google.android.gms.auth.GoogleAuthUtil; not
// the real library: it asks no Google server. The token of an account and scope is made on
// this machine the first time (a random UUID) and kept in the app's SharedPreferences under
// "com.google.android.gms.standin", so the same account gets the same token on every sign-in.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // This runs on any thread, whereas the real getToken throws IllegalStateException when it
        // is called on the main thread.
        SharedPreferences preferences = context.getSharedPreferences("com.google.android.gms.standin", Context.MODE_PRIVATE);
        String key = "token:" + accountName + ":" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, token).commit();
        }
        return token;
    }
}
