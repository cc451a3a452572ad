// Stand-in for the Google Play services interface com.google.android.gms.plus.Account; not the
// real library: see Plus.AccountApi.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {

    String getAccountName(GoogleApiClient googleApiClient);
}
