/*
 * Holds one music file's identity, audio tags and links as a plain mutable bean with a getter and
 * a setter per field. No method validates or derives anything, so each getter returns what its
 * setter last stored, or 0 or null if it was never set.
 */
package de.sydevia.cloud.network.resources.data;

/**
 * A music file of the cloud storage with its audio tags, as found by the music search.
 */
public class MusicResource {
    private long id;
    private String resourceURI;
    private long size;
    private String contentETag;
    private String metaETag;
    private String resourceName;
    /**
     * album, artist, genre and title take the String tags of the same names that AudioData
     * exposes.
     */
    private String album;
    private String artist;
    private String genre;
    private String title;
    /**
     * Stored as an int, while AudioData.getTrack returns a String, so copying a track tag needs a
     * parse; the field stays 0 unless setTrack is called.
     */
    private int track;
    /**
     * Duration in seconds
     */
    private long duration;
    /**
     * Kept apart from downloadURI; both are plain Strings and neither is checked to be a valid
     * URI.
     */
    private String thumbnailURI;
    private String downloadURI;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getResourceURI() {
        return resourceURI;
    }

    public void setResourceURI(String resourceURI) {
        this.resourceURI = resourceURI;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getContentETag() {
        return contentETag;
    }

    public void setContentETag(String contentETag) {
        this.contentETag = contentETag;
    }

    public String getMetaETag() {
        return metaETag;
    }

    public void setMetaETag(String metaETag) {
        this.metaETag = metaETag;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTrack() {
        return track;
    }

    /**
     * Accepts any int, zero and negatives included; no range is enforced.
     */
    public void setTrack(int track) {
        this.track = track;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Stored as given without a range check; DocumentData delivers its duration as a String, so a
     * caller converts it before passing it here.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getThumbnailURI() {
        return thumbnailURI;
    }

    public void setThumbnailURI(String thumbnailURI) {
        this.thumbnailURI = thumbnailURI;
    }

    public String getDownloadURI() {
        return downloadURI;
    }

    public void setDownloadURI(String downloadURI) {
        this.downloadURI = downloadURI;
    }
}
