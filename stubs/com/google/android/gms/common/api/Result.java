package com.google.android.gms.common.api;

// Stand-in for Google Play services' Result (not served): every answer carries a Status.
public interface Result {
    Status getStatus();
}
