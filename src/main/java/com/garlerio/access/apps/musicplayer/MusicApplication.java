/*
 * Sets up process-wide services when the application starts: the music app's session settings are
 * handed to the cloud library first, then tracking is initialized with the tracking id read from
 * string resources.
 */
package com.garlerio.access.apps.musicplayer;

import android.app.Application;

import com.garlerio.access.apps.musicplayer.account.MusicSessionHandling;

import de.sydevia.cloud.analytics.TrackingServiceProvider;
import de.sydevia.cloud.network.SessionHandlingAccess;

/**
 * Registers the app's session handling with the cloud library and starts the tracking before any
 * screen runs.
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SessionHandlingAccess.getInstance(this).register(MusicSessionHandling.getInstance(this));
        TrackingServiceProvider.getInstance(this).initialize(getString(R.string.analytics_tracking_id));
    }
}
