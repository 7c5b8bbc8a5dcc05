/*
 * Provides one shared ResourceRestService built on the application context. getInstance_ creates
 * it on the first call, and init_ then fills the inherited session handling, request factories,
 * request queue and context from their own singleton accessors.
 */
package de.sydevia.cloud.network.resources;

import android.content.Context;

import de.sydevia.cloud.network.SessionHandlingAccess_;
import de.sydevia.cloud.network.SessionRequestFactory_;
import de.sydevia.cloud.network.VolleyRequestQueue_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResourceRestService_ extends ResourceRestService {
    private static ResourceRestService_ instance_;
    private Context context_;

    private ResourceRestService_(Context context) {
        this.context_ = context;
    }

    public static ResourceRestService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The OnViewChangedNotifier is cleared while the instance is built and restored
            // afterwards, so construction and init_ run without whatever notifier the caller had
            // active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The singleton keeps the application context rather than the one passed in, so it
            // does not retain a shorter-lived context such as an activity.
            instance_ = new ResourceRestService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        this.sessionHandling = SessionHandlingAccess_.getInstance_(this.context_);
        this.sessionRequestFactory = SessionRequestFactory_.getInstance_(this.context_);
        this.requestQueue = VolleyRequestQueue_.getInstance_(this.context_);
        this.resourceRequestFactory = ResourceRequestFactory_.getInstance_(this.context_);
        this.context = this.context_;
    }
}
