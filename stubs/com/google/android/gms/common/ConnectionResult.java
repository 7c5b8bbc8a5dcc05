/*
 * Stand-in for Google Play services' ConnectionResult (not served): the outcome handed to a
 * GoogleApiClient's OnConnectionFailedListener.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int API_UNAVAILABLE = 16;

    final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }
}
