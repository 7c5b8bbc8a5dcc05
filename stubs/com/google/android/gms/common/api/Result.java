/*
 * Stand-in for Google Play services' Result (not served): every answer carries a Status.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
