/*
 * Subclass of LoginEventsReceiver that fills its trackingService from TrackingServiceProvider on
 * each broadcast, then hands the intent to the parent.
 */
package com.garlerio.access.apps.musicplayer.tracking;

import android.content.Context;
import android.content.Intent;

import de.sydevia.cloud.analytics.TrackingServiceProvider;

public final class LoginEventsBroadcastReceiver_ extends LoginEventsReceiver {

    private void initAccountManager(Context ctx) {
        trackingService = TrackingServiceProvider.getTrackingService(ctx);
    }
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Must run before super.onReceive, which calls track on the field.
        initAccountManager(context);
        super.onReceive(context, intent);
    }

}
