/*
 * Maps the playlist's repeat mode and shuffle state to drawable resource ids for the player
 * controls. Each context-based method reads the current state from the Playlist instance and
 * passes it to the pure mapping method next to it.
 */
package com.garlerio.access.apps.musicplayer.util;

import android.content.Context;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.player.Playlist;

public class PlayerIconResources {

    public static int getRepeatIcon(Context context) {
        // Reads the mode from Playlist.getInstance, so the icon follows the shared playlist state.
        return getRepeatIconForMode(Playlist.getInstance(context).getRepeatMode());
    }

    public static int getRepeatIconForMode(Playlist.RepeatMode mode) {
        switch (mode) {
            case All:
                return R.drawable.ic_controls_repeat_on;
            case One:
                return R.drawable.ic_controls_repeatone_on;
            case None:
                return R.drawable.ic_controls_repeat_off;
        }
        // Reached only for a mode outside All, One and None. A null mode fails earlier, at the
        // switch.
        throw new UnsupportedOperationException("The repeat mode " + mode + " is not support, yet");
    }

    public static int getShuffleIcon(Context context) {
        return getShuffleIconForState(Playlist.getInstance(context).isShuffled());
    }

    /**
     * true gives the shuffle-on icon, false the shuffle-off icon.
     */
    public static int getShuffleIconForState(boolean isShuffled) {
        if (isShuffled) {
            return R.drawable.ic_controls_shuffle_on;
        } else {
            return R.drawable.ic_controls_shuffle_off;
        }
    }

}
