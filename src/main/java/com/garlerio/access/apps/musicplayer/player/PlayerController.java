/*
 * Turns user playback commands into calls on the shared playlist and the player service facade,
 * and passes player broadcasts on to UI listeners. Each play method rewrites the playlist first
 * and only then calls play, so the service sees the new selection. Listeners are held through weak
 * references and fed by two broadcast receivers registered on the context. Each register call adds
 * its receiver only once, and each unregister call removes it. The package-private collaborator
 * fields have no constructor here and must be filled from outside before any method runs, as the
 * async subclass does.
 */
package com.garlerio.access.apps.musicplayer.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garlerio.access.apps.musicplayer.player.progress.ProgressData;
import com.garlerio.access.apps.musicplayer.player.progress.ProgressTask;
import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;
import de.sydevia.cloud.utilities.Consumer;

import java.lang.ref.WeakReference;
import java.util.List;

public class PlayerController {
    PlayerServiceFacade playerService;
    Context context;
    Playlist playlist;
    TrackingService tracker;
    private ProgressReceiver progressReceiver;
    private StatusReceiver statusReceiver;
    /**
     * Weak references let a registered screen be garbage-collected without unregistering; once a
     * reference is cleared, its receiver drops incoming events.
     */
    private WeakReference<ProgressListener> progressListener;
    private WeakReference<PlayerStatusListener> statusListener;

    public void requestStatus(Consumer<PlayerStatus> listener) {
        playerService.getCurrentPlayerStatus(listener);
    }

    public void togglePlayPause() {
        playerService.togglePlayPause();
    }

    public void playTitle(int titleId) {
        tracker.track(TrackingEvent.playTitle);
        playlist.playSingleTitle(titleId);
        playerService.play();
    }

    public void playShuffled(List<Integer> ids) {
        playlist.shufflePlaylist(ids);
        playerService.play();
    }

    public void playList(List<Integer> ids) {
        playlist.playList(ids);
        playerService.play();
    }

    public void playFrom(List<Integer> ids, int index) {
        playlist.setPlaylist(ids, index);
        playerService.play();
    }

    public void next() {
        playerService.next();
    }

    public void previous() {
        playerService.previous();
    }

    /**
     * The percentage is passed through without any range check.
     */
    public void seekTo(int percentage) {
        playerService.seekTo(percentage);
        tracker.track(TrackingEvent.seek);
    }

    /**
     * Clearing the playlist also resets repeat mode and broadcasts a now-playing event with no
     * title before the player is finalized.
     */
    public void stop() {
        playlist.clear();
        playerService.finalizePlayer();
    }

    /**
     * Replacing the listener keeps the existing receiver, so calling this again never registers a
     * second receiver.
     */
    public void registerProgressListener(ProgressListener listener) {
        progressListener = new WeakReference<>(listener);
        if (null == progressReceiver) {
            progressReceiver = new ProgressReceiver();
            context.registerReceiver(progressReceiver, new IntentFilter("com.garlerio.access.apps.musicplayer.PROGRESS_CHANGED"));
        }

    }

    public void unregisterProgressListener() {
        if (null != progressReceiver) {
            context.unregisterReceiver(progressReceiver);
            progressReceiver = null;
        }
        // Requires an earlier registerProgressListener call, because this dereferences the
        // reference created there.
        progressListener.clear();
    }

    public void registerStatusListener(PlayerStatusListener listener) {
        statusListener = new WeakReference<>(listener);
        if (null == statusReceiver) {
            statusReceiver = new StatusReceiver();
            context.registerReceiver(statusReceiver, new IntentFilter("com.garlerio.access.apps.musicplayer.STATUS_CHANGED"));
        }
    }

    public void unregisterStatusListener() {
        if (null != statusReceiver) {
            context.unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
        // Requires an earlier registerStatusListener call, because this dereferences the reference
        // created there.
        statusListener.clear();
    }

    private class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            // Decodes the status from the intent extras and forwards it only while the listener is
            // still reachable.
            PlayerStatus status = PlayerServiceFacade.getPlayerStatusFromIntent(i);
            PlayerStatusListener listener = statusListener.get();
            if (null != listener) {
                listener.onPlayerStatusChanged(status);
            }
        }
    }

    private class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            ProgressData progressData = ProgressTask.parseProgress(i);
            ProgressListener listener = progressListener.get();
            if (null != listener) {
                listener.onProgressChanged(progressData.currentProgress, progressData.overallProgress);
            }
        }
    }
}
