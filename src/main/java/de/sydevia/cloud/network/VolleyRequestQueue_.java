/*
 * Keeps one process-wide instance, built on the first getInstance_ call from that call's
 * application context; contexts passed on later calls are ignored.
 */
package de.sydevia.cloud.network;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VolleyRequestQueue_ extends VolleyRequestQueue {

    private Context appContext;
    private static VolleyRequestQueue_ instance_;

    private VolleyRequestQueue_(Context context) {
        appContext = context;
    }

    public static VolleyRequestQueue_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set to null while the instance is built and
            // restored afterwards, so construction runs without the caller's notifier.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VolleyRequestQueue_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = appContext;
    }

}
