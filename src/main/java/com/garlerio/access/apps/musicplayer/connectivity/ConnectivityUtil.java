/*
 * Decides whether the app may use the network and keeps a connectivity banner in step with that.
 * The state comes from the offline-only preference first and from the active network second.
 * Registering a banner shows the current state, wires its tap action and registers a receiver that
 * refreshes the banner on changes. A tap in offline-only mode turns that mode off after a delay.
 */
package com.garlerio.access.apps.musicplayer.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.download.OfflineOnlyBroadcasts;
import com.garlerio.access.apps.musicplayer.settings.BaseSettingsActivity;
import com.garlerio.access.apps.musicplayer.util.LayoutHelper;
import com.garlerio.access.apps.musicplayer.util.PlayerPreferences;

import de.sydevia.cloud.login.user.UserService;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectivityUtil {

    public static final String BROADCAST_CONNECTIVITY_UPDATE = "com.garlerio.access.apps.musicplayer.connectivity.UPDATE";
    /**
     * Delay in milliseconds (5000, which is 5 seconds) before a tap turns offline-only mode off.
     */
    public static final int SHOW_ALL_TITLES_DELAY = 5000;

    Context context;

    ConnectivityManager connectivityManager;

    PlayerPreferences appPreferences;

    UserService userService;

    private BroadcastReceiver receiver;
    private ConnectivityStateView connectivityStateView;

    public void register(ConnectivityStateView connectivityStateView) {
        registerInternal(this.context, connectivityStateView);
    }

    public void registerTopWithTransparentStatusBar(ConnectivityStateView connectivityStateView) {
        ViewGroup.LayoutParams params = connectivityStateView.getLayoutParams();
        // Adds the status bar height to the banner height. For example, a 48 px banner and a 24 px
        // status bar give 72 px.
        params.height = getHeight() + LayoutHelper.getStatusBarHeight(this.context);
        connectivityStateView.setLayoutParams(params);

        registerInternal(this.context, connectivityStateView);
    }

    public void update(ConnectivityStateView connectivityStateView) {
        if (connectivityStateView != null) {
            connectivityStateView.setConnectivityState(getCurrentConnectionState());
        }
        // The broadcast is sent even when no view is passed.
        broadcastUpdate();
    }

    private void broadcastUpdate() {
        Intent update = new Intent(BROADCAST_CONNECTIVITY_UPDATE);
        this.context.sendBroadcast(update);
    }

    /**
     * Calling this again is harmless, because the receiver field is cleared after the first call.
     */
    public void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }

        connectivityStateView = null;
    }

    public boolean isNetworkUsageAllowed() {
        ConnectivityState state = getCurrentConnectionState();

        switch (state) {
            case Wifi:
                return true;
            case Mobile:
                // Mobile data is allowed only when the active user's wifi-only setting is false.
                // true is passed as the second argument, and any true result denies use.
                return !userService.getValueFromActiveUser(user -> user.getUserSettings().isWifiOnly(), true);
            case None:
            case OfflineOnly:
            default:
                return false;
        }
    }

    private int getHeight() {
        return this.context.getResources().getDimensionPixelSize(R.dimen.connectivityStateViewHeight);
    }

    private void registerInternal(Context context, ConnectivityStateView connectivityStateView) {

        this.connectivityStateView = connectivityStateView;

        // Set current Connectivity State
        ConnectivityState state = getCurrentConnectionState();
        connectivityStateView.setConnectivityState(state);

        connectivityStateView.setOnClickListener(clickedView -> {
            // switches Offline Only Mode off
            if (ConnectivityState.OfflineOnly == getCurrentConnectionState()) {
                // disable Offline Only after 5 seconds
                connectivityStateView.displayOfflineOnlyOff();
                // The banner first switches to the all-titles message. The preference is cleared 5
                // seconds later on a timer thread.
                new Timer().schedule(new OfflineOnlyOffTask(), SHOW_ALL_TITLES_DELAY);
            } else {
                // route to settings in all other cases
                BaseSettingsActivity.start(context);
            }
        });

        // Monitor Connectivity
        receiver = new ConnectionChangedReceiver();
        IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Besides system connectivity changes, the offline-only action also refreshes the banner.
        connectivityFilter.addAction("com.garlerio.access.apps.musicplayer.OFFLINE_ONLY_CHANGED");
        context.registerReceiver(receiver, connectivityFilter);
    }

    private ConnectivityState getCurrentConnectionState() {

        // in Offline Only ignore connectivity state
        if (appPreferences.isShowOfflineOnly()) {
            return ConnectivityState.OfflineOnly;

        } else {
            // Read the current Network Val and set state
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A missing active network, or one that is not connected, counts as None.
            if (networkInfo == null || !networkInfo.isConnected()) {
                return ConnectivityState.None;
            } else if (ConnectivityManager.TYPE_MOBILE == networkInfo.getType()) {
                return ConnectivityState.Mobile;
            } else if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                return ConnectivityState.Wifi;
            }
        }

        // Connected networks of any other type also fall back to None, so isNetworkUsageAllowed
        // denies them.
        return ConnectivityState.None;
    }

    /**
     * Receiver for Connection changes
     */
    private class ConnectionChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread. The null check covers broadcasts that arrive after
            // unregister has cleared the view.
            if (connectivityStateView != null) {
                connectivityStateView.setConnectivityState(getCurrentConnectionState());
            }
        }
    }

    /**
     * Disables Offline Only and broadcasts the change
     */
    private class OfflineOnlyOffTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer's own thread, not the UI thread.
            appPreferences.setShowOfflineOnly(false);
            OfflineOnlyBroadcasts.sendOfflineOnlyChanged(context, false);
        }
    }

}
