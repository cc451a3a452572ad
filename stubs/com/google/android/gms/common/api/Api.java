// Stand-in for the Google Play services class com.google.android.gms.common.api.Api; not the
// real library: a token for an API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
}
