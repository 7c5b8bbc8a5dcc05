/*
 * String constants that name these broadcast actions; senders and receivers must use the same
 * value for an intent filter to match.
 */
package com.garlerio.access.apps.musicplayer.player;

/**
 * Broadcast actions that Playlist sends when the repeat mode, the shuffle state or the current
 * title changes.
 */
public final class Const {
    public static final String BROADCAST_REPEAT_MODE_CHANGED = "com.garlerio.access.apps.musicplayer.REPEAT_CHANGE";
    public static final String BROADCAST_SHUFFLE_CHANGED = "com.garlerio.access.apps.musicplayer.SHUFFLE_CHANGE";
    public static final String BROADCAST_SONG_CHANGED = "com.garlerio.access.apps.musicplayer.NOW_PLAYING";

    /**
     * Private, because the class only holds constants.
     */
    private Const() {
    }
}
