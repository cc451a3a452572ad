// Stand-in for the Google Play services class com.google.android.gms.plus.Plus; not the real
// library: the signed-in Google account is the one stand-in account of this app install. Its
// name is made on this machine the first time (a random UUID) and kept in the app's
// SharedPreferences under "com.google.android.gms.standin", so it is the same on every sign-in.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.UUID;

public final class Plus {

    public static final Api API = new Api();

    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient googleApiClient) {
            // This answers whether or not the client has connected yet, whereas the real
            // getAccountName needs a connected client.
            SharedPreferences preferences = googleApiClient.getContext().getSharedPreferences("com.google.android.gms.standin", Context.MODE_PRIVATE);
            String accountName = preferences.getString("accountName", null);
            if (accountName == null) {
                accountName = UUID.randomUUID().toString();
                preferences.edit().putString("accountName", accountName).commit();
            }
            return accountName;
        }
    };

    private Plus() {
    }
}
