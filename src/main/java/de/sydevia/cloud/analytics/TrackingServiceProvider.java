package de.sydevia.cloud.analytics;

import android.content.Context;

/**
 * Holds the single TrackingService. The application context is kept so that no Activity is
 * retained.
 */
public final class TrackingServiceProvider extends TrackingService {

    private static TrackingServiceProvider instance = null;

    private Context appContext;

    private TrackingServiceProvider(Context context) {
	appContext = context;
    }

    public static TrackingServiceProvider getInstance(Context context) {
	// Creation has no lock, so two threads that call this at the same time can each build an
	// instance.
	if (instance == null) {
	    // Detach the current view-change notifier while the instance is built
	    org.a.a.b.c previousHolder = org.a.a.b.c.a((org.a.a.b.c) null);
	    instance = new TrackingServiceProvider(context.getApplicationContext());
	    // This fills the inherited context field that initialize() and GoogleAnalytics read.
	    instance.bindContext();
	    org.a.a.b.c.a(previousHolder);
	}
	return instance;
    }

    private void bindContext() {
	context = appContext;
    }

}
