// Stand-in for the Google Play services class
// com.google.android.gms.common.GooglePlayServicesUtil; not the real library: the stand-in
// services are part of the app itself, so they are always there.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
