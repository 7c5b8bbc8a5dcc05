/*
 * Lazily created, process-wide singleton of SessionHandlingAccess. It keeps the application
 * context and wires the UserService singleton into the inherited fields. The view-change notifier
 * is set to null while the instance is built and restored afterwards.
 */
package de.sydevia.cloud.network;

import android.content.Context;

import de.sydevia.cloud.login.user.UserService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SessionHandlingAccess_ extends SessionHandlingAccess {
    private Context appContext;
    private static SessionHandlingAccess_ instance_;

    private SessionHandlingAccess_(Context context) {
        this.appContext = context;
    }

    public static SessionHandlingAccess_ getInstance_(Context context) {
        if(instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored instead of the caller's context, so an Activity
            // passed in is not held by the singleton.
            instance_ = new SessionHandlingAccess_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

        return instance_;
    }

    private void init_() {
        this.userService = UserService_.getInstance_(this.appContext);
        this.context = this.appContext;
    }
}
