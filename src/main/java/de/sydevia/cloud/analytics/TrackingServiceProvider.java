/*
 * Lazily builds and caches a single TrackingService for the process, using the application
 * context. getTrackingService, create and getService all return that same cached instance.
 */
package de.sydevia.cloud.analytics;

import android.content.Context;

public final class TrackingServiceProvider extends TrackingService {

    private static TrackingServiceProvider instance = null;

    private Context appContext;

    private TrackingServiceProvider(Context context) {
	appContext = context;
    }

    public static TrackingServiceProvider getInstance(Context context) {
	if (instance == null) {
	    // Detach the current view-change notifier while the instance is built
	    org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
	    // Holding the application context in the static instance avoids keeping an activity alive.
	    instance = new TrackingServiceProvider(context.getApplicationContext());
	    // Copies appContext into the inherited context field that initialize reads; without this
	    // call that field stays null.
	    instance.bindContext();
	    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}
	return instance;
    }

    public static TrackingServiceProvider getTrackingService(Context context) {
	return getInstance(context);
    }

    public static TrackingServiceProvider create(Context context) {
	return getInstance(context);
    }

    public static TrackingServiceProvider getService(Context context) {
	return getInstance(context);
    }

    private void bindContext() {
	context = appContext;
    }

}
