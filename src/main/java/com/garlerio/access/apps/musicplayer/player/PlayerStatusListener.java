/*
 * Callback for each player status decoded from a status-changed broadcast.
 */
package com.garlerio.access.apps.musicplayer.player;

public interface PlayerStatusListener {
    void onPlayerStatusChanged(PlayerStatus status);
}
