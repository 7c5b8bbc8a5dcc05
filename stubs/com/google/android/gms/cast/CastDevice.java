/*
 * Stand-in for Google Cast's CastDevice (not served). No device is ever discovered here: a device
 * exists only where a caller names one and puts it into a route's extras with putInBundle.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

public final class CastDevice {

    private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    private final String deviceId;
    private final String friendlyName;

    public CastDevice(String deviceId, String friendlyName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
    }

    public static CastDevice getFromBundle(Bundle extras) {
        Bundle device = extras == null ? null : extras.getBundle(EXTRA_CAST_DEVICE);
        return device == null ? null : new CastDevice(device.getString("deviceId"), device.getString("friendlyName"));
    }

    /**
     * Stored as a nested Bundle here; the library puts the device itself, as a Parcelable, under
     * the same key.
     */
    public void putInBundle(Bundle extras) {
        Bundle device = new Bundle();
        device.putString("deviceId", deviceId);
        device.putString("friendlyName", friendlyName);
        extras.putBundle(EXTRA_CAST_DEVICE, device);
    }

    @Override
    public String toString() {
        return friendlyName + " (" + deviceId + ")";
    }
}
