/*
 * A timer task that, on each run, broadcasts the source's current position and duration under the
 * progress action. parseProgress reads such a broadcast back into ProgressData.
 */
package com.garlerio.access.apps.musicplayer.player.progress;

import android.content.Context;
import android.content.Intent;

import java.util.TimerTask;

public class ProgressTask extends TimerTask {

    private final Context context;
    private final ProgressSource progressSource;

    public static ProgressData parseProgress(Intent intent) {
        // Missing extras read as 0, so an intent without them gives ProgressData(0, 0).
        return new ProgressData(intent.getIntExtra(ProgressReporter.INCOMING_PROGRESS_EXTRA_CURRENT, 0), intent.getIntExtra(ProgressReporter.INCOMING_PROGRESS_EXTRA_OVERALL, 0));
    }

    public ProgressTask(Context context, ProgressSource progressSource) {

        this.context = context;
        this.progressSource = progressSource;
    }

    @Override
    public void run() {
        // When no progress is available, this tick sends no broadcast at all.
        if (progressSource.isProgressAvailable()) {
            Intent intent = new Intent(ProgressReporter.INCOMING_PROGRESS_INTENT);
            intent.putExtra(ProgressReporter.INCOMING_PROGRESS_EXTRA_CURRENT, progressSource.getCurrentPosition());
            intent.putExtra(ProgressReporter.INCOMING_PROGRESS_EXTRA_OVERALL, progressSource.getDuration());

            context.sendBroadcast(intent);
        }
    }
}
