package de.sydevia.cloud.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;

import de.sydevia.cloud.login.user.UserService_;

/**
 * Monitors the device network state. The given context is used for
 * broadcasting update messages and for registering the receiver.
 */
public final class ContextNetworkStateMonitor extends NetworkStateMonitor {
    /**
     * Shadows the inherited field; initServices copies it into the superclass.
     */
    private Context context;

    private ContextNetworkStateMonitor(Context context) {
        this.context = context;
        initServices();
    }

    public static ContextNetworkStateMonitor create(Context context) {
        return new ContextNetworkStateMonitor(context);
    }

    private void initServices() {
        // All three superclass fields must be set before any monitor method runs, since they are
        // used without null checks.
        super.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        super.userService = UserService_.getInstance_(this.context);
        super.context = this.context;
    }
}
