// Stand-in for the Google Play services class com.google.android.gms.common.api.Scope; not the
// real library: it only names an OAuth 2.0 scope.
package com.google.android.gms.common.api;

public final class Scope {

    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
