/*
 * An immutable pair of playback position and total duration, as carried in one progress broadcast.
 */
package com.garlerio.access.apps.musicplayer.player.progress;

public class ProgressData {
    public final int currentProgress;
    public final int overallProgress;

    public ProgressData(int currentProgress, int overallProgress) {
        this.currentProgress = currentProgress;
        this.overallProgress = overallProgress;
    }
}
