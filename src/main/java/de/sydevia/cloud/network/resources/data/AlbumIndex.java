/*
 * Holds an album listing: a lastModified stamp and a list of AlbumIndexResource entries, with JSON
 * keys set by @SerializedName. AlbumIndexDeserializer fills it through the setters.
 */
package de.sydevia.cloud.network.resources.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AlbumIndex {
    @SerializedName("lastModified")
    private long lastModified;

    /**
     * Starts as an empty list, so getAlbums on a fresh index returns null only after
     * setAlbums(null).
     */
    @SerializedName("albums")
    private List<AlbumIndexResource> albums = new ArrayList<>();

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public List<AlbumIndexResource> getAlbums() {
        return albums;
    }

    public void setAlbums(List<AlbumIndexResource> albums) {
        this.albums = albums;
    }

    @Override
    public String toString() {
        return "AlbumIndex{" +
                "lastModified=" + lastModified +
                ", albums=" + albums +
                '}';
    }
}
