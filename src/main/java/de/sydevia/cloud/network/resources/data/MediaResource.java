/*
 * Holds one media item's metadata in mutable fields that are filled one by one through setters.
 * The setters do no checking or conversion, so each value is stored exactly as passed, and any
 * field never set keeps Java's default of 0, 0.0, false or null.
 */
package de.sydevia.cloud.network.resources.data;

/**
 * A photo or video of the cloud storage, as found by the image search.
 */
public class MediaResource {

    /**
     * Unknown is the constant for items that are neither photo nor video; the type field itself
     * stays null until setType is called.
     */
    public enum MediaType {
        Photo, Video, Unknown
    }

    private long id;
    private String resourceURI;
    private long size;
    private String contentETag;
    private String metaETag;
    private String resourceName;
    private long creationTimestamp;
    private long modificationTimestamp;
    private String downloadURI;
    private String thumbnailURI;
    /**
     * The thumbnail and image sizes are ints here, as DocumentData's tw, th, width and height are,
     * so they copy across unchanged.
     */
    private int thumbnailWidth;
    private int thumbnailHeight;
    private int width;
    private int height;
    /**
     * Unlike DocumentData, which keeps duration, longitude and latitude as Strings, these fields
     * are numeric, so moving them from there needs a parse.
     */
    private long duration;
    private double longitude;
    private double latitude;
    private String mimeType;
    private MediaType type;
    private boolean isFavorite;
    private boolean isPrivate;

    public void setId(long id) {
        this.id = id;
    }

    public void setResourceURI(String resourceURI) {
        this.resourceURI = resourceURI;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setContentETag(String contentETag) {
        this.contentETag = contentETag;
    }

    public void setMetaETag(String metaETag) {
        this.metaETag = metaETag;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public void setCreationTimestamp(long creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public void setModificationTimestamp(long modificationTimestamp) {
        this.modificationTimestamp = modificationTimestamp;
    }

    public void setDownloadURI(String downloadURI) {
        this.downloadURI = downloadURI;
    }

    public void setThumbnailURI(String thumbnailURI) {
        this.thumbnailURI = thumbnailURI;
    }

    public void setThumbnailWidth(int thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
    }

    public void setThumbnailHeight(int thumbnailHeight) {
        this.thumbnailHeight = thumbnailHeight;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }
}
