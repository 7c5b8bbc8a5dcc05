/*
 * Exposes parsed document metadata read-only. duration, longitude and latitude stay Strings, so a
 * missing key gives null and callers parse them themselves, while the four int sizes are 0 when
 * absent.
 */
package de.sydevia.cloud.network.resources.json;

/**
 * Document data of a resource ("ui:meta:document"): duration in seconds, image and thumbnail
 * sizes, geo position; the field names are the JSON keys.
 */
public class DocumentData {
    /**
     * A String here, unlike MusicResource's long duration, so moving it across needs a parse.
     */
    private String duration;
    private int tw;
    private int th;
    private int width;
    private int height;
    private String longitude;
    private String latitude;

    public String getDuration() {
        return duration;
    }

    public int getTw() {
        return tw;
    }

    public int getTh() {
        return th;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }
}
