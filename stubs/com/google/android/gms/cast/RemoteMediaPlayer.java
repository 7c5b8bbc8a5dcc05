/*
 * Stand-in for Google Cast's RemoteMediaPlayer (not served). It holds the media session of the
 * stand-in receiver: a request succeeds only while the client is connected and this player's
 * channel is registered with a running application, and the status then reports what was asked
 * (loaded media, playing, paused, stopped, the position sought). Nothing is played, so the stream
 * duration is unknown (0) and the position moves only when a seek asks for it.
 */
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {

    private static final String NAMESPACE = "urn:x-cast:com.google.cast.media";
    private static final int INVALID_REQUEST = 2001;

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    public interface MediaChannelResult extends Result {
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStatusUpdatedListener onStatusUpdatedListener;
    private MediaStatus mediaStatus;
    private long position;

    public RemoteMediaPlayer() {
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        onStatusUpdatedListener = listener;
    }

    public synchronized MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    /**
     * While playing, Google Cast's RemoteMediaPlayer extrapolates this position from the last
     * reported position and the time elapsed since, but here it stays at the value set by the last
     * load or seek.
     */
    public synchronized long getApproximateStreamPosition() {
        return mediaStatus == null ? 0 : position;
    }

    public long getStreamDuration() {
        return 0;
    }

    public synchronized PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay) {
        if (!Cast.hasChannel(client, NAMESPACE, this)) {
            return result(INVALID_REQUEST);
        }
        position = 0;
        return update(new MediaStatus(mediaInfo, autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE));
    }

    public synchronized PendingResult<MediaChannelResult> play(GoogleApiClient client) {
        return hasMediaSession(client) ? update(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE) : result(INVALID_REQUEST);
    }

    public synchronized PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        return hasMediaSession(client) ? update(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE) : result(INVALID_REQUEST);
    }

    public synchronized PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
        return hasMediaSession(client) ? update(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED) : result(INVALID_REQUEST);
    }

    public synchronized PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position) {
        if (!hasMediaSession(client)) {
            return result(INVALID_REQUEST);
        }
        this.position = position;
        return update(mediaStatus);
    }

    public synchronized PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
        return Cast.hasChannel(client, NAMESPACE, this) ? update(mediaStatus) : result(INVALID_REQUEST);
    }

    /** No receiver sends messages here, so there is nothing to read. */
    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
    }

    private boolean hasMediaSession(GoogleApiClient client) {
        return Cast.hasChannel(client, NAMESPACE, this)
                && mediaStatus != null && mediaStatus.getPlayerState() != MediaStatus.PLAYER_STATE_IDLE;
    }

    private PendingResult<MediaChannelResult> update(int playerState, int idleReason) {
        return update(new MediaStatus(mediaStatus.getMediaInfo(), playerState, idleReason));
    }

    private PendingResult<MediaChannelResult> update(MediaStatus newStatus) {
        mediaStatus = newStatus;
        OnStatusUpdatedListener listener = onStatusUpdatedListener;
        if (listener != null) {
            mainHandler.post(listener::onStatusUpdated);
        }
        return result(Status.SUCCESS);
    }

    private static PendingResult<MediaChannelResult> result(int statusCode) {
        Status status = new Status(statusCode);
        return new PendingResult<>(() -> status);
    }
}
