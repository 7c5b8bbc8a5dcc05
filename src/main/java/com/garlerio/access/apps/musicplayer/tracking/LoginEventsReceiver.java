/*
 * Receives broadcasts and maps two login action strings to tracking events; all other actions are
 * ignored.
 */
package com.garlerio.access.apps.musicplayer.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;

public class LoginEventsReceiver extends BroadcastReceiver {

    /**
     * Package-private and not set in this class; a subclass must assign it before onReceive runs.
     */
    TrackingService trackingService;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Putting the constant first keeps a null action from throwing.
        if ("de.sydevia.cloud.login.createAcount".equals(action)) {
            trackingService.track(TrackingEvent.createAccount);
        } else if ("de.sydevia.cloud.login.lostPassword".equals(action)) {
            trackingService.track(TrackingEvent.passwordLost);
        }
    }
}
