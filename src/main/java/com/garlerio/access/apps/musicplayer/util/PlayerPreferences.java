/*
 * Reads and writes the player's saved settings. The last used account name lives in one shared
 * preferences file, "SP_acc". All other settings come from storage's current user preferences, so
 * they change when the current user changes. Playlists are stored as id lists joined with ";" and
 * read back into lists. Getters fall back to a default (null, false, 0 or an empty list) when a
 * key is missing. Setters use apply, which writes asynchronously. storage and context must be set
 * before any call, as InjectedPlayerPreferences does.
 */
package com.garlerio.access.apps.musicplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

import de.sydevia.cloud.login.user.PreferenceStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides preferences for the player which are account based
 */
public class PlayerPreferences {

    /**
     * Source of the per-user preferences; must be non-null before any user setting is read or
     * written.
     */
    PreferenceStorage storage;

    /**
     * Used only to open the account preferences file.
     */
    Context context;


    /**
     * @return the last used account name, or null if no account was used yet
     */
    public String getLastUsedAccountName() {
        SharedPreferences prefs = accountPreferences();
        return prefs.getString("lastUsedAccountName", null);
    }

    public void clearLastUsedAccountName() {
        SharedPreferences prefs = accountPreferences();
        // Removing the key makes getLastUsedAccountName return null again.
        prefs.edit().remove("lastUsedAccountName").apply();
    }

    public boolean isShowOfflineOnly() {
        SharedPreferences prefs = userPreferences();
        return prefs.getBoolean("showOfflineOnly", false);
    }

    public void setShowOfflineOnly(boolean showOfflineOnly) {
        SharedPreferences prefs = userPreferences();
        prefs.edit().putBoolean("showOfflineOnly", showOfflineOnly).apply();
    }

    public List<Integer> getCurrentPlaylist() {
        SharedPreferences prefs = userPreferences();
        // A missing key gives "", which is returned as an empty list rather than split.
        String playlistString = prefs.getString("currentPlaylist", "");
        if ("".equals(playlistString)) {
            return new ArrayList<>();
        }
        // "3;17;5" splits into "3", "17" and "5", which parseIds turns into [3, 17, 5].
        String[] tracks = playlistString.split(";");
        return parseIds(tracks);
    }

    public void setCurrentPlaylist(List<Integer> ids) {
        SharedPreferences prefs = userPreferences();
        // [3, 17, 5] is stored as "3;17;5". An empty list is stored as "", which reads back as an
        // empty list.
        prefs.edit().putString("currentPlaylist", joinIds(ids)).apply();
    }

    public List<Integer> getCurrentRandomPlaylist() {
        SharedPreferences prefs = userPreferences();
        String randomList = prefs.getString("currentRandomPlaylist", "");
        if ("".equals(randomList)) {
            return new ArrayList<>();
        }
        String[] tracks = randomList.split(";");
        // Uses the same format and parsing as the current playlist, but under its own key.
        return parseIds(tracks);
    }

    public void setCurrentRandomPlaylist(List<Integer> ids) {
        SharedPreferences prefs = userPreferences();
        prefs.edit().putString("currentRandomPlaylist", joinIds(ids)).apply();
    }


    public int getCurrentTitlePosition() {
        SharedPreferences prefs = userPreferences();
        // Defaults to 0, the first entry, when nothing has been saved.
        return prefs.getInt("currentTitlePosition", 0);
    }

    public void setCurrentTitlePosition(int pos) {
        SharedPreferences prefs = userPreferences();
        prefs.edit().putInt("currentTitlePosition", pos).apply();
    }

    public boolean isCurrentPlayerRandom() {
        SharedPreferences prefs = userPreferences();
        return prefs.getBoolean("currentPlayerIsRandom", false);
    }

    public void setCurrentPlayerRandom(boolean isRandom) {
        SharedPreferences prefs = userPreferences();
        prefs.edit().putBoolean("currentPlayerIsRandom", isRandom).apply();
    }

    public boolean isOldPlaylistsMigrated() {
        SharedPreferences prefs = userPreferences();
        return prefs.getBoolean("oldPlaylistsMigrated", false);
    }

    public void setOldPlaylistsMigrated(boolean isMigrated) {
        SharedPreferences prefs = userPreferences();
        prefs.edit().putBoolean("oldPlaylistsMigrated", isMigrated).apply();
    }

    /**
     * @return the last synchronisation
     */
    public long getPlaylistSyncTimeStamp() {
        SharedPreferences prefs = userPreferences();
        // 0 means no sync has been recorded; otherwise the value is wall-clock milliseconds from
        // System.currentTimeMillis.
        return prefs.getLong("playlistSyncTimeStamp", 0);
    }

    /**
     * Update the timestamp for the last synchronisation
     */
    public void updatePlaylistSyncTimeStamp() {
        SharedPreferences prefs = userPreferences();
        // Stores the wall-clock time of this call, not a time supplied by the caller.
        prefs.edit().putLong("playlistSyncTimeStamp", System.currentTimeMillis()).apply();
    }

    /**
     * @return the last playlist update
     */
    public long getPlaylistUpdateTimeStamp() {
        SharedPreferences prefs = userPreferences();
        return prefs.getLong("playlistUpdateTimeStamp", 0);
    }

    /**
     * Update the timestamp for the last playlist update
     */
    public void updatePlaylistUpdateTimeStamp() {
        SharedPreferences prefs = userPreferences();
        prefs.edit().putLong("playlistUpdateTimeStamp", System.currentTimeMillis()).apply();
    }

    private List<Integer> parseIds(String[] idStrings) {
        List<Integer> ids = new ArrayList<>(idStrings.length);
        for (String s : idStrings) {
            // Any part that is not a plain integer throws NumberFormatException. For example,
            // "3;;5" gives an empty middle part, and a null id written by joinIds reads back as
            // "null".
            Integer id = Integer.parseInt(s);
            ids.add(id);
        }
        return ids;
    }

    private String joinIds(List<Integer> ids) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            b.append(ids.get(i));
            // The separator goes only between entries, so there is no trailing ";". This matters
            // because parseIds would fail on an empty part.
            if (i < ids.size() - 1) {
                b.append(";");
            }
        }
        return b.toString();
    }

    private SharedPreferences accountPreferences() {
        // This file is the same for all users, unlike userPreferences, which is why the account
        // name is kept here.
        return context.getSharedPreferences("SP_acc", Context.MODE_MULTI_PROCESS);
    }

    private SharedPreferences userPreferences() {
        // Read fresh on each call, so a change of current user takes effect at once.
        return storage.getCurrentUserPreferences();
    }
}
