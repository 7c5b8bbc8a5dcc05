/*
 * Callback for playback progress decoded from progress broadcasts, given as current and total
 * values.
 */
package com.garlerio.access.apps.musicplayer.player;

public interface ProgressListener {
    void onProgressChanged(int currentProgress, int totalProgress);
}
