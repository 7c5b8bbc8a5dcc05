/*
 * Stand-in for Google Play services' Status (not served): status code 0 is success.
 */
package com.google.android.gms.common.api;

public final class Status implements Result {

    public static final int SUCCESS = 0;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        // Google Play services' Status counts every code at or below zero as success, so a
        // negative code such as SUCCESS_CACHE fails this check only in the stub.
        return statusCode == SUCCESS;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
