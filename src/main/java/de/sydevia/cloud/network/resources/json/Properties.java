/*
 * Gson model of the "ui:photoalbum" block with the flags isFavorite and isPrivate. The latter is
 * stored in a field named secret but exposed through isPrivate and setPrivate. Absent keys leave
 * both flags false.
 */
package de.sydevia.cloud.network.resources.json;

import com.google.gson.annotations.SerializedName;

public class Properties {
    @SerializedName("isFavorite")
    boolean favorite;
    @SerializedName("isPrivate")
    boolean secret;

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isPrivate() {
        return secret;
    }

    public void setPrivate(boolean aSecret) {
        secret = aSecret;
    }

    @Override
    public String toString() {
        return "Properties{" +
                "favorite=" + favorite +
                ", secret=" + secret +
                '}';
    }
}
