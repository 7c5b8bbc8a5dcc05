/*
 * Manages one Google Cast session for music playback: connect builds and connects a
 * GoogleApiClient, whose connection callback launches or rejoins the receiver application and then
 * opens a RemoteMediaPlayer media channel. Playback calls such as playURI, pauseRemote and
 * seekRemote all go through remoteMediaPlayerAction, so each runs only while the client is
 * connected and the channel exists, and each reports success through a Consumer callback. State
 * moves back to the app as local broadcasts: one once the channel's first status request succeeds,
 * one when the receiver reports a track finished. teardown runs on failed connection, failed
 * launch or join, or receiver disconnect, and resets the session fields.
 */
package com.garlerio.access.apps.musicplayer.cast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.images.WebImage;

import de.sydevia.cloud.utilities.Consumer;

import java.io.IOException;

public class CastConnectionHandler {

    /**
     * Action strings for LocalBroadcastManager intents, so only receivers registered inside this
     * app see them.
     */
    public static final String BROADCAST_REMOTE_CAST_CONNECTED = "com.garlerio.access.apps.musicplayer.CAST_CONNECTED";
    public static final String BROADCAST_REMOTE_CAST_DISCONNECTED = "com.garlerio.access.apps.musicplayer.CAST_DISCONNECTED";
    public static final String BROADCAST_REMOTE_PLAYBACK_COMPLETE = "com.garlerio.access.apps.musicplayer.REMOTE_IDLE";

    public static final String ARG_REMOTE_POSITION = "remotePosition";
    public static final String ARG_PLAYING_REMOTE = "playingRemote";

    private static final String LOG_TAG = CastConnectionHandler.class.getSimpleName();

    /**
     * Cast volume runs from 0.0 to 1.0, so each volume key press moves it a tenth of the full
     * range.
     */
    private static final double VOLUME_INCREMENT = 0.1;

    /**
     * Static, so connect and teardown on every instance of this class serialize against each
     * other; the playback methods do not take it.
     */
    private static final Object LOCK = new Object();

    private GoogleApiClient apiClient;
    /**
     * Needs to be set before connect, which builds the client from it, and before any broadcast is
     * sent.
     */
    Context context;
    /**
     * Becomes true only after a launch or join succeeds; teardown then stops the receiver
     * application instead of only disconnecting.
     */
    private boolean applicationStarted;
    /**
     * Set on connection suspension so the next onConnected joins the running application rather
     * than launching a new one.
     */
    private boolean waitingForReconnect;
    /**
     * Kept from the launch or join result so a reconnect can rejoin that same session.
     */
    private String sessionId;
    /**
     * Non-null only once createRemoteMediaPlayer has run; teardown nulls it after removing its
     * message callbacks.
     */
    private RemoteMediaPlayer remoteMediaPlayer;


    public void connect(CastDevice castDevice) {
        synchronized (LOCK) {
            // A second call while a client exists does nothing, even for a different device, until
            // teardown clears apiClient.
            if (apiClient == null) {
                Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(castDevice, new CastDeviceListener());
                apiClient =
                        new GoogleApiClient.Builder(context)
                                .addApi(Cast.API, apiOptionsBuilder.build())
                                .addConnectionCallbacks(new CastConnectionCallback())
                                .addOnConnectionFailedListener(connectionResult -> teardown())
                                .build();

                // Asynchronous; CastConnectionCallback.onConnected carries the flow on once the
                // connection is up.
                apiClient.connect();
            }
        }
    }

    public boolean isConnected() {
        return apiClient != null && apiClient.isConnected();
    }

    public void teardown() {
        synchronized (LOCK) {
            if (apiClient != null) {
                // A started application is stopped and its media channel unregistered before
                // disconnecting; without a started application, only the client is disconnected.
                if (applicationStarted) {
                    if (apiClient.isConnected() || apiClient.isConnecting()) {
                        try {
                            Cast.CastApi.stopApplication(apiClient, sessionId);
                            if (remoteMediaPlayer != null) {
                                Cast.CastApi.removeMessageReceivedCallbacks(
                                        apiClient,
                                        remoteMediaPlayer.getNamespace());
                                remoteMediaPlayer = null;
                            }
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "Exception while removing channel", e);
                        }
                        // Reached even when stopApplication or channel removal throws, so the
                        // client is still disconnected.
                        apiClient.disconnect();
                    }
                    applicationStarted = false;
                } else if (apiClient.isConnected() || apiClient.isConnecting()) {
                    apiClient.disconnect();
                }
                apiClient = null;
            }
            // Reset even when no client exists, so a later connection launches a fresh application
            // instead of trying to rejoin.
            waitingForReconnect = false;
            sessionId = null;
        }
    }

    public void playURI(String album, String artist, String uri, int seekPosition, String imageUrl,
                        Consumer<Boolean> callback) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);

        mediaMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, album);
        mediaMetadata.putString(MediaMetadata.KEY_ARTIST, artist);
        // The cover image is attached to the track metadata shown by the receiver.
        mediaMetadata.addImage(new WebImage(Uri.parse(imageUrl)));

        MediaInfo mediaInfo = new MediaInfo.Builder(uri)
                .setContentType("audio/mpeg")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata)
                .build();


        // success is false when the action did not run (no connection or no channel); load is
        // asked to autoplay, then a successful load is followed by a seek, e.g. seekPosition 30000
        // resumes 30 seconds in, since Cast positions are in milliseconds.
        boolean success =
                remoteMediaPlayerAction(remoteMediaPlayer -> remoteMediaPlayer.load(apiClient, mediaInfo, true)
                        .setResultCallback(
                                mediaChannelResult -> {
                                    boolean loaded = mediaChannelResult.getStatus().isSuccess();
                                    if (loaded) {
                                        remoteMediaPlayerAction(player -> player.seek(apiClient, seekPosition));
                                    }
                                    // The callback reports only whether the load succeeded; the
                                    // seek's outcome is not awaited.
                                    callback.consume(loaded);
                                }
                        ));
        // Without this, a caller would never hear back when no session is available, since the
        // result callback was never registered.
        if (!success) {
            callback.consume(false);
        }
    }

    public int getRemotePosition() {
        // Returns 0 when no media channel exists; the long millisecond position is cast to int.
        return remoteMediaPlayer != null
                ? (int) remoteMediaPlayer.getApproximateStreamPosition()
                : 0;
    }

    public int getRemoteDuration() {
        return remoteMediaPlayer != null
                ? (int) remoteMediaPlayer.getStreamDuration()
                : 0;
    }

    /**
     * If the action cannot run, the callback is never invoked; the same holds for playRemote,
     * stopRemote and seekRemote.
     */
    public void pauseRemote(Consumer<Boolean> callback) {
        remoteMediaPlayerAction(remoteMediaPlayer ->
                remoteMediaPlayer.pause(apiClient)
                        .setResultCallback(result -> {
                            callback.consume(result.getStatus().isSuccess());
                        })
        );
    }

    public void playRemote(Consumer<Boolean> callback) {
        remoteMediaPlayerAction(remoteMediaPlayer ->
                remoteMediaPlayer.play(apiClient)
                        .setResultCallback(result -> {
                            callback.consume(result.getStatus().isSuccess());
                        })
        );
    }

    public void stopRemote(Consumer<Boolean> callback) {
        remoteMediaPlayerAction(remoteMediaPlayer ->
                remoteMediaPlayer.stop(apiClient)
                        .setResultCallback(result -> {
                            callback.consume(result.getStatus().isSuccess());
                        })
        );
    }

    public void seekRemote(int position, Consumer<Boolean> callback) {
        remoteMediaPlayerAction(remoteMediaPlayer ->
                remoteMediaPlayer.seek(apiClient, position)
                        .setResultCallback(result -> {
                            callback.consume(result.getStatus().isSuccess());
                        })
        );
    }

    public boolean isPlayingRemote() {
        boolean retVal = false;
        // Reports false while disconnected, without a channel, or before the receiver has sent any
        // media status.
        if (isConnected() && remoteMediaPlayer != null) {
            MediaStatus mediaStatus = remoteMediaPlayer.getMediaStatus();
            if (mediaStatus != null) {
                retVal = mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
            }
        }
        return retVal;
    }


    public boolean isMediaSessionAvailable() {
        // Unlike isPlayingRemote, this does not check the client connection, only that a channel
        // exists and has received status.
        return remoteMediaPlayer != null && remoteMediaPlayer.getMediaStatus() != null;
    }

    public boolean handleVolumeChange(KeyEvent event) {
        boolean handled = false;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Action 0 is KeyEvent.ACTION_DOWN, so a press changes the volume once and the key-up is
        // left unhandled.
        if (action == 0 && isConnected() && remoteMediaPlayer != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                double currentVolume = Cast.CastApi.getVolume(apiClient);
                // Clamped at the top: from 0.95 one press gives min(1.05, 1.0) = 1.0; at 1.0 no
                // call is made but the key is still consumed.
                if (currentVolume < 1.0) {
                    try {
                        Cast.CastApi.setVolume(apiClient, Math.min(currentVolume + VOLUME_INCREMENT, 1.0));
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "unable to set volume", e);
                    }
                }
                handled = true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                double currentVolume = Cast.CastApi.getVolume(apiClient);
                // Clamped at the bottom: from 0.05 one press gives max(-0.05, 0.0) = 0.0; at 0.0
                // no call is made but the key is still consumed.
                if (currentVolume > 0.0) {
                    try {
                        Cast.CastApi.setVolume(apiClient, Math.max(currentVolume - VOLUME_INCREMENT, 0.0));
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "unable to set volume", e);
                    }
                }
                handled = true;
            }
        }
        return handled;
    }

    // Runs the action only while connected with a media channel; returns whether it ran.
    private boolean remoteMediaPlayerAction(Consumer<RemoteMediaPlayer> action) {
        boolean retVal = false;
        if (isConnected() && remoteMediaPlayer != null) {
            action.consume(remoteMediaPlayer);
            retVal = true;
        }
        return retVal;
    }

    private class CastDeviceListener extends Cast.Listener {
        @Override
        public void onApplicationDisconnected(int errorCode) {
            // Any loss of the receiver application ends the whole session, including the client
            // connection.
            teardown();
        }
    }

    private class CastConnectionCallback implements GoogleApiClient.ConnectionCallbacks {

        @Override
        public void onConnected(Bundle connectionHint) {
            // After a suspension the session is rejoined: by stored id when one exists, otherwise
            // whichever application is running.
            if (waitingForReconnect) {
                waitingForReconnect = false;
                if (sessionId != null) {
                    Cast.CastApi.joinApplication(apiClient, sessionId)
                            .setResultCallback(result -> onApplicationConnectedResult(result));
                } else {
                    Cast.CastApi.joinApplication(apiClient)
                            .setResultCallback(result -> onApplicationConnectedResult(result));
                }
            } else {
                try {
                    // The false argument asks Cast not to relaunch the receiver if it is already
                    // running.
                    Cast.CastApi.launchApplication(apiClient, "CAST_RECEIVER_APP_ID", false)
                            .setResultCallback(result -> onApplicationConnectedResult(result));
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Can't start cast receiver", e);
                }
            }
        }

        void onApplicationConnectedResult(Cast.ApplicationConnectionResult result) {
            // Both launch and join results arrive here; success records the session and opens the
            // media channel, failure tears everything down.
            if (result.getStatus().isSuccess()) {
                sessionId = result.getSessionId();
                applicationStarted = true;
                createRemoteMediaPlayer();
            } else {
                teardown();
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // Only flags the state; the client reconnects itself and onConnected then takes the
            // rejoin branch.
            waitingForReconnect = true;
        }
    }

    private void createRemoteMediaPlayer() {
        remoteMediaPlayer = new RemoteMediaPlayer();
        // Every receiver status update is checked for a finished track.
        remoteMediaPlayer.setOnStatusUpdatedListener(() -> remotePlaybackCompleteCallback());
        try {
            // Registers the player as the receiver for its namespace so the receiver's status
            // messages reach it.
            Cast.CastApi.setMessageReceivedCallbacks(apiClient,
                    remoteMediaPlayer.getNamespace(), remoteMediaPlayer);
            // The connected broadcast waits for this first status reply, so listeners know the
            // channel is working before they act on it.
            remoteMediaPlayer.requestStatus(apiClient)
                    .setResultCallback(result -> {
                        if (result.getStatus().isSuccess()) {
                            LocalBroadcastManager.getInstance(context)
                                    .sendBroadcast(new Intent(BROADCAST_REMOTE_CAST_CONNECTED));
                        }
                    });
        } catch (IOException e) {
            Log.e(LOG_TAG, "Can't create media channel", e);
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "Can't create media channel", e);
        }
    }

    void remotePlaybackCompleteCallback() {
        MediaStatus mediaStatus = remoteMediaPlayer.getMediaStatus();
        // Only an idle player whose idle reason is FINISHED counts; idle from a stop, error or
        // interruption sends no broadcast.
        if (mediaStatus != null
                && mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE
                && mediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent(BROADCAST_REMOTE_PLAYBACK_COMPLETE));
        }
    }
}
