/*
 * Turns a JSON object into an AlbumIndex. It reads lastModified directly, hands the albums member
 * to the Gson context as an AlbumIndexResource array, and copies that array into a fresh list.
 */
package de.sydevia.cloud.network.resources.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumIndexDeserializer {

    public AlbumIndex deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        final JsonObject jso = json.getAsJsonObject();

        // lastModified must be present, because get returns null for a missing key and getAsLong
        // is then called on that null.
        final long lastModified = jso.get("lastModified").getAsLong();
        final AlbumIndexResource[] albumIndexResources = context.deserialize(jso.get("albums"), AlbumIndexResource[].class);

        final AlbumIndex albumIndex = new AlbumIndex();
        albumIndex.setLastModified(lastModified);

        final List<AlbumIndexResource> albumIndexResourceList = new ArrayList<>();
        // When the context yields null for albums, the index still gets an empty list rather than
        // null.
        if (albumIndexResources != null) {
            Collections.addAll(albumIndexResourceList, albumIndexResources);
        }
        albumIndex.setAlbums(albumIndexResourceList);

        return albumIndex;
    }
}
