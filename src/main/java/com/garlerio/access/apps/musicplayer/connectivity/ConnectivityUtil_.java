/*
 * Builds a connectivity helper with the system connectivity service, player preferences, user
 * service and context filled in. Each getInstance_ call returns a new object, so a receiver or
 * banner registered on one instance is not seen by another.
 */
package com.garlerio.access.apps.musicplayer.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;

import com.garlerio.access.apps.musicplayer.util.InjectedPlayerPreferences;

import de.sydevia.cloud.login.user.UserService_;

public final class ConnectivityUtil_ extends ConnectivityUtil {

    private Context context_;

    private ConnectivityUtil_(Context context) {
        context_ = context;
        init_();
    }

    public static ConnectivityUtil_ getInstance_(Context context) {
        return new ConnectivityUtil_(context);
    }

    private void init_() {
        connectivityManager = ((ConnectivityManager) context_.getSystemService(Context.CONNECTIVITY_SERVICE));
        appPreferences = InjectedPlayerPreferences.create(context_);
        userService = UserService_.getInstance_(context_);
        context = context_;
    }

    /**
     * Re-resolves every dependency from the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
