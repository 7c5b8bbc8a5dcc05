/*
 * Runs a ProgressTask on a background Timer, first at once and then every 200 ms, to broadcast the
 * source's position and duration. At most one timer is live, because starting always stops the
 * previous one. context must be set before startReporting.
 */
package com.garlerio.access.apps.musicplayer.player.progress;

import android.content.Context;

import java.util.Timer;

public class ProgressReporter {

    public static final String INCOMING_PROGRESS_INTENT = "com.garlerio.access.apps.musicplayer.PROGRESS_CHANGED";
    public static final String INCOMING_PROGRESS_EXTRA_CURRENT = "currentProgress";
    public static final String INCOMING_PROGRESS_EXTRA_OVERALL = "overallProgress";

    private Timer progressTimer;
    Context context;

    public ProgressReporter() {
    }

    public void startReporting(ProgressSource lifecycle) {
        stopReporting();

        progressTimer = new Timer("progressTask");
        progressTimer.schedule(
                new ProgressTask(context, lifecycle),
                0, // start now
                200); // run every 200 ms
    }

    public void stopReporting() {
        // Does nothing when reporting is not running. cancel stops future runs, and purge removes
        // the cancelled task from the queue.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }
}
