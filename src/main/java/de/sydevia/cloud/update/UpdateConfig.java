/*
 * Carries the update settings read from JSON: version strings, a list of version strings, and the
 * titles, texts and link of the update prompts. Getters hand back the parsed values unchanged;
 * nothing here compares versions, and a key the JSON lacks leaves its getter returning null.
 */
package de.sydevia.cloud.update;

import java.util.Collection;

/**
 * Update configuration as read (Gson) from the update config JSON; the field names are the JSON
 * keys.
 */
public class UpdateConfig {
    private String currentVersion;
    private String minimumVersion;
    /**
     * The getter returns this same Collection instance, not a copy, so a change made through it
     * reaches this object.
     */
    private Collection<String> blackList;
    private String updateTitle;
    private String updateText;
    private String forceUpdateTitle;
    private String forceUpdateText;
    private String updateUri;

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getMinimumVersion() {
        return minimumVersion;
    }

    public Collection<String> getBlackList() {
        return blackList;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public String getUpdateText() {
        return updateText;
    }

    public String getForceUpdateTitle() {
        return forceUpdateTitle;
    }

    public String getForceUpdateText() {
        return forceUpdateText;
    }

    public String getUpdateUri() {
        return updateUri;
    }

    @Override
    public String toString() {
        // Only the three version fields are printed; titles, texts and updateUri are left out of
        // the string.
        return "UpdateConfig{currentVersion=" + currentVersion + ", minimumVersion=" + minimumVersion
                + ", blackList=" + blackList + "}";
    }
}
