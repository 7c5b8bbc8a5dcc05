/*
 * Maps three date-time strings from an EXIF JSON block, keyed by "9003", "132" and "9004", onto
 * named fields. The values stay as the raw strings with no parsing, and a missing key leaves its
 * field null. UiFS reads this block from "ui:meta:exif".
 */
package de.sydevia.cloud.network.resources.json;

import com.google.gson.annotations.SerializedName;

public class ExifData {
    @SerializedName("9003")
    String dateTimeOriginal;
    @SerializedName("132")
    String dateTime;
    @SerializedName("9004")
    String dateTimeDigitized;

    public String getDateTimeOriginal() {
        return dateTimeOriginal;
    }

    public void setDateTimeOriginal(String dateTimeOriginal) {
        this.dateTimeOriginal = dateTimeOriginal;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateTimeDigitized() {
        return dateTimeDigitized;
    }

    public void setDateTimeDigitized(String dateTimeDigitized) {
        this.dateTimeDigitized = dateTimeDigitized;
    }

    @Override
    public String toString() {
        return "ExifData{" +
                "dateTimeOriginal='" + dateTimeOriginal + '\'' +
                ", dateTime='" + dateTime + '\'' +
                ", dateTimeDigitized='" + dateTimeDigitized + '\'' +
                '}';
    }
}
