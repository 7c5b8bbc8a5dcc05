/*
 * Immutable pair of an entity tag and a last-modified stamp; RootResult uses it for both the root
 * folder and the trash folder.
 */
package de.sydevia.cloud.network.resources.data;

/**
 * Class, which represents a special folder
 */
public class SpecialFolder {
    private String eTag;
    private long lastModified;

    public SpecialFolder(final String eTag, final long lastModified) {
        this.eTag = eTag;
        this.lastModified = lastModified;
    }

    public String getETag() {
        return eTag;
    }

    public long getLastModified() {
        return lastModified;
    }
}
