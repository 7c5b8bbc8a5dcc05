package com.garlerio.access.apps.musicplayer.player.progress;

public interface ProgressSource {

    /**
     * @return the current playback position
     */
    int getCurrentPosition();

    /**
     * @return the overall duration
     */
    int getDuration();

    /**
     * When false, no progress broadcast is sent for that tick.
     */
    boolean isProgressAvailable();
}
