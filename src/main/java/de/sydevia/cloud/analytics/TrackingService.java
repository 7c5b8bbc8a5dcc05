/*
 * Sends TrackingEvent hits to Google Analytics through a single Tracker. Callers get the shared
 * instance from getInstance and must call initialize with a tracking id before any track call.
 * After that they can send plain events, or events that carry a 0 or 1 value. The trackEvent
 * overloads only forward to track.
 */
package de.sydevia.cloud.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TrackingService {

    private static final String TAG = TrackingService.class.getSimpleName();

    private final static Object LOCK = new Object();

    Context context;

    private Tracker tracker;

    /**
     * Returns the shared {@link TrackingService} instance.
     */
    public static TrackingService getInstance(Context context) {
	return TrackingServiceProvider.getInstance(context);
    }

    public void initialize(String trackId) {
	Log.v(TAG, "initializing");
	// The lock plus the null check make initialize run once per instance; a later call with a
	// different id keeps the first tracker.
	synchronized (LOCK) {
	    if (tracker == null) {
		GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
		// Queued hits are dispatched every 30 seconds.
		googleAnalytics.setLocalDispatchPeriod(30);
		// The cast requires the application context to be an Application.
		googleAnalytics.enableAutoActivityReports((Application) context.getApplicationContext());
		tracker = googleAnalytics.newTracker(trackId);
	    }
	}
	Log.v(TAG, "initialized");

    }

    public void track(TrackingEvent event) {
	Log.d(TAG, "tracking " + event);
	if (event != null) {
	    // tracker is null until initialize has run; a null event is logged and dropped.
	    tracker.send(new HitBuilders.EventBuilder().setCategory(event.getCategory()).setAction(event.getLabel()).build());
	}
    }

    public void trackEvent(TrackingEvent event) {
	track(event);
    }

    public void trackEvent(TrackingEvent event, boolean isActive) {
	track(event, isActive);
    }

    public void track(TrackingEvent event, boolean isActive) {
	Log.d(TAG, "tracking " + event + " value " + isActive);
	if (event != null) {
	    // e.g. track(randomOn, true) sends category ui_action, action randomOn, label "value" and
	    // value 1.
	    tracker.send(new HitBuilders.EventBuilder().setCategory(event.getCategory()).setAction(event.getLabel()).setLabel("value").setValue(isActive ? 1L : 0L).build());
	}
    }

}
