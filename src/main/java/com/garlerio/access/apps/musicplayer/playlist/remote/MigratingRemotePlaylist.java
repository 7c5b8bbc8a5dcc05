/*
 * Holds one playlist being migrated, with its fields filled from the Gson names date_added,
 * last_modified and playlist, plus its songs. getSortedSongs hands back those songs ordered by
 * their text position.
 */
package com.garlerio.access.apps.musicplayer.playlist.remote;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Class to describe a Remote Playlist that is being migrated.
 */
public class MigratingRemotePlaylist {

    @SerializedName("date_added")
    private long added;

    @SerializedName("last_modified")
    private long lastModified;

    @SerializedName("playlist")
    private String name;

    private Collection<MigratingSong> songs;

    public String getName() {
        return name;
    }

    public long getAdded() {
        return added;
    }

    public long getLastModified() {
        return lastModified;
    }

    /**
     * Copies songs into a new list, so sorting never reorders the stored collection. Example:
     * positions "10", "x", "2" come back as "2", "10", "x", because the numbers are compared as
     * integers and not as text.
     */
    public Collection<MigratingSong> getSortedSongs() {
        ArrayList<MigratingSong> objects = new ArrayList<>(songs);

        // Numeric positions sort ascending and come before any unparsable position; when both are
        // unparsable they compare equal.
        Collections.sort(objects, (lhs, rhs) -> {
            int lhsValue;
            try {
                lhsValue = Integer.parseInt(lhs.getPosition());
            } catch (NumberFormatException e) {
                try {
                    // Only rhs is tested here: lhs could not be parsed, so lhs goes after rhs when
                    // rhs is numeric.
                    Integer.parseInt(rhs.getPosition());
                    return 1;
                } catch (NumberFormatException e2) {
                    return 0;
                }
            }

            try {
                int rhsValue = Integer.parseInt(rhs.getPosition());
                // Compares the values directly instead of subtracting them, so every int position
                // is ordered without wrap-around.
                return (lhsValue == rhsValue) ? 0 : (lhsValue < rhsValue) ? -1 : 1;
            } catch (NumberFormatException e) {
                return -1;
            }
        });

        return objects;
    }
}
