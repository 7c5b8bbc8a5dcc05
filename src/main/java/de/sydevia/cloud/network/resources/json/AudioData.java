/*
 * Exposes the parsed tags read-only, with no setters; a key missing from the JSON leaves its
 * getter returning null, and the track number stays a String exactly as the JSON holds it.
 */
package de.sydevia.cloud.network.resources.json;

/**
 * Audio tags of a resource ("ui:meta:audio"); the field names are the JSON keys.
 */
public class AudioData {
    private String album;
    private String artist;
    private String genre;
    private String title;
    private String track;

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getGenre() {
        return genre;
    }

    public String getTitle() {
        return title;
    }

    public String getTrack() {
        return track;
    }
}
