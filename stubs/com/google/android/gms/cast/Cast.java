/*
 * Stand-in for Google Cast's Cast API (not served). There is no device: each connected
 * GoogleApiClient gets a stand-in receiver that only keeps what it was asked to do (the launched
 * application and its session, the message channels, the volume). Calls on a client that is not
 * connected, or on an application that is not running, fail as they do with a real receiver.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class Cast {

    public static final Api<CastOptions> API = new Api<>("Cast.API");

    public static final CastApi CastApi = new CastApiImpl();

    private static final int FAILED = 2100;
    private static final int APPLICATION_NOT_RUNNING = 2005;

    private Cast() {
    }

    public interface ApplicationConnectionResult extends Result {
        String getSessionId();
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public abstract static class Listener {
        public void onApplicationDisconnected(int statusCode) {
        }
    }

    public static final class CastOptions implements Api.ApiOptions.HasOptions {
        private CastOptions() {
        }

        public static Builder builder(CastDevice castDevice, Listener castListener) {
            return new Builder(castDevice, castListener);
        }

        public static final class Builder {
            private Builder(CastDevice castDevice, Listener castListener) {
                if (castDevice == null || castListener == null) {
                    throw new NullPointerException("CastDevice and Cast.Listener cannot be null");
                }
            }

            public CastOptions build() {
                return new CastOptions();
            }
        }
    }

    public interface CastApi {
        PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, boolean relaunchIfRunning);

        PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client, String applicationId);

        PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client);

        PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId);

        void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException;

        void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException;

        double getVolume(GoogleApiClient client);

        void setVolume(GoogleApiClient client, double volume) throws IOException;
    }

    /** What the stand-in receiver behind one client holds. */
    private static final class Receiver {
        String applicationId;
        String sessionId;
        /**
         * Every receiver starts at this fixed volume, where a real one reports the device's own
         * volume.
         */
        double volume = 0.5;
        final Map<String, MessageReceivedCallback> channels = new HashMap<>();
    }

    /**
     * State is kept per GoogleApiClient here, so a second client sees no running application,
     * whereas with the real API the state lives on the device and any client connected to it can
     * join the session.
     */
    private static final Map<GoogleApiClient, Receiver> RECEIVERS = new WeakHashMap<>();
    private static int sessionCount;

    private static synchronized Receiver connectedReceiver(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        Receiver receiver = RECEIVERS.get(client);
        if (receiver == null) {
            receiver = new Receiver();
            RECEIVERS.put(client, receiver);
        }
        return receiver;
    }

    /** True when the client's receiver runs an application and has the channel registered. */
    static synchronized boolean hasChannel(GoogleApiClient client, String namespace, MessageReceivedCallback callback) {
        if (client == null || !client.isConnected()) {
            return false;
        }
        Receiver receiver = RECEIVERS.get(client);
        return receiver != null && receiver.sessionId != null && receiver.channels.get(namespace) == callback;
    }

    private static PendingResult<ApplicationConnectionResult> connectionResult(int statusCode, String sessionId) {
        Status status = new Status(statusCode);
        return new PendingResult<>(new ApplicationConnectionResult() {
            @Override
            public String getSessionId() {
                return sessionId;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    private static final class CastApiImpl implements CastApi {

        @Override
        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, boolean relaunchIfRunning) {
            synchronized (Cast.class) {
                if (client == null || !client.isConnected()) {
                    return connectionResult(FAILED, null);
                }
                Receiver receiver = connectedReceiver(client);
                if (relaunchIfRunning || !applicationId.equals(receiver.applicationId)) {
                    receiver.applicationId = applicationId;
                    // Session ids come from one counter shared by all clients, where a real
                    // receiver makes its own.
                    receiver.sessionId = "session-" + (++sessionCount);
                    receiver.channels.clear();
                }
                return connectionResult(Status.SUCCESS, receiver.sessionId);
            }
        }

        @Override
        public PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client, String applicationId) {
            synchronized (Cast.class) {
                if (client == null || !client.isConnected()) {
                    return connectionResult(FAILED, null);
                }
                Receiver receiver = connectedReceiver(client);
                boolean running = receiver.sessionId != null && (applicationId == null || applicationId.equals(receiver.applicationId));
                return running ? connectionResult(Status.SUCCESS, receiver.sessionId) : connectionResult(APPLICATION_NOT_RUNNING, null);
            }
        }

        @Override
        public PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client) {
            return joinApplication(client, null);
        }

        @Override
        public PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId) {
            synchronized (Cast.class) {
                if (client == null || !client.isConnected()) {
                    return new PendingResult<>(new Status(FAILED));
                }
                Receiver receiver = connectedReceiver(client);
                if (receiver.sessionId == null || (sessionId != null && !sessionId.equals(receiver.sessionId))) {
                    return new PendingResult<>(new Status(APPLICATION_NOT_RUNNING));
                }
                receiver.applicationId = null;
                receiver.sessionId = null;
                receiver.channels.clear();
                return new PendingResult<>(new Status(Status.SUCCESS));
            }
        }

        @Override
        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException {
            synchronized (Cast.class) {
                Receiver receiver = connectedReceiver(client);
                if (receiver.sessionId == null) {
                    throw new IOException("No application is running on the receiver");
                }
                // Any namespace is accepted here, while the real API throws
                // IllegalArgumentException for an empty one or one that does not start with
                // urn:x-cast:.
                receiver.channels.put(namespace, callbacks);
            }
        }

        @Override
        public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
            synchronized (Cast.class) {
                connectedReceiver(client).channels.remove(namespace);
            }
        }

        @Override
        public double getVolume(GoogleApiClient client) {
            synchronized (Cast.class) {
                return connectedReceiver(client).volume;
            }
        }

        @Override
        public void setVolume(GoogleApiClient client, double volume) throws IOException {
            if (Double.isNaN(volume) || volume < 0.0 || volume > 1.0) {
                throw new IllegalArgumentException("Volume must be between 0.0 and 1.0: " + volume);
            }
            synchronized (Cast.class) {
                connectedReceiver(client).volume = volume;
            }
        }
    }
}
