/*
 * Stand-in for Google Play services' GoogleApiClient (not served). No Play services run here:
 * connect() connects when the client was built with at least one API, and fails with
 * API_UNAVAILABLE otherwise. Callbacks arrive on the main thread, as with the real client.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<Api.ApiOptions> options = new ArrayList<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        /**
         * The context is ignored, so even a null context is accepted here, while the Google Play
         * services builder reads its main looper and package name from it.
         */
        public Builder(Context context) {
        }

        public <O extends Api.ApiOptions.HasOptions> Builder addApi(Api<O> api, O apiOptions) {
            // Null options are stored here and still count towards a successful connect, whereas
            // the Google Play services builder rejects null options with a NullPointerException.
            options.add(apiOptions);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder builder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        mainHandler.post(() -> {
            if (!connecting) {
                return; // disconnected meanwhile
            }
            connecting = false;
            if (builder.options.isEmpty()) {
                for (OnConnectionFailedListener listener : builder.failedListeners) {
                    listener.onConnectionFailed(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
                }
            } else {
                connected = true;
                for (ConnectionCallbacks callbacks : builder.connectionCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }
}
