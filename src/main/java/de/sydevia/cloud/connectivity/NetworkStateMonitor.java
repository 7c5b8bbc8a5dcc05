/*
 * Tracks whether the device has a connected network and mirrors that state on one attached view.
 * Instances come from forContext, which fills the package fields. attachView pushes the current
 * state and registers a receiver for connectivity changes. unregisterReceiver, called later with a
 * context, drops both the receiver and the view.
 */
package de.sydevia.cloud.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.sydevia.cloud.login.user.UserService;

public class NetworkStateMonitor {
    ConnectivityManager connectivityManager;
    Context context;
    private BroadcastReceiver receiver;
    private NetworkStateView view;
    UserService userService;

    public static NetworkStateMonitor forContext(Context context) {
        return ContextNetworkStateMonitor.create(context);
    }

    public void attachView(NetworkStateView view) {
        registerReceiver(context, view);
    }

    public void refreshView(NetworkStateView view) {
        if (view != null) {
            view.setNetworkAvailable(isNetworkConnected());
        }

        broadcastUpdate();
    }

    public void unregisterReceiver(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }

        view = null;
    }

    private void broadcastUpdate() {
        // Sends a custom update action as an ordinary broadcast through the context, so other
        // receivers can react after refreshView.
        Intent intent = new Intent("de.sydevia.cloud.connectivity.UPDATE");
        context.sendBroadcast(intent);
    }

    private void registerReceiver(Context context, NetworkStateView view) {
        this.view = view;
        view.setNetworkAvailable(isNetworkConnected());

        receiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    private boolean isNetworkConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the manager returns null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The view may already have been cleared by unregisterReceiver when a late broadcast
            // arrives.
            if (view != null) {
                view.setNetworkAvailable(isNetworkConnected());
            }
        }
    }
}
