/*
 * Represents one album entry of an album index. Gson builds it through the no-argument
 * constructor, and AlbumIndexResourceDeserializer through the four-argument one. The cover is
 * stored as the raw JSON string and is parsed into a number only when getCoverId is called.
 * Equality and hashing rest on id alone.
 */
package de.sydevia.cloud.network.resources.data;

import com.google.gson.annotations.SerializedName;

public class AlbumIndexResource {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("lastModified")
    private long lastModified;
    @SerializedName("cover")
    private String coverId;

    public AlbumIndexResource(String id, String name, long lastModified, String coverId) {
        this.id = id;
        this.name = name;
        this.lastModified = lastModified;
        this.coverId = coverId;
    }

    public AlbumIndexResource() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Parses on every call. Null or empty gives null, and "12" gives 12. Text that is not a
     * decimal integer makes Integer.parseInt throw NumberFormatException.
     */
    public Integer getCoverId() {
        if (coverId != null && !coverId.isEmpty()) {
            return Integer.parseInt(coverId);
        } else {
            return null;
        }
    }

    public void setCoverId(String coverId) {
        this.coverId = coverId;
    }

    @Override
    public String toString() {
        return "AlbumIndexResource{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", lastModified=" + lastModified +
                ", coverId=" + coverId +
                '}';
    }

    /**
     * Two entries are equal when their ids match, and two null ids count as a match. Name,
     * lastModified and cover are ignored, so entries that differ only in those collapse into one
     * in a set.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AlbumIndexResource that = (AlbumIndexResource) o;

        if (id != null ? !id.equals(that.id) : that.id != null) {
            return false;
        }

        return true;
    }

    /**
     * Consistent with equals: derived from id alone, and 0 when id is null.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
