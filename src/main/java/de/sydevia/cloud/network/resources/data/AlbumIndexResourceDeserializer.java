/*
 * Builds an AlbumIndexResource from a JSON object whose id, name and lastModified members must be
 * present. The cover member is optional; when it is absent it becomes null, which getCoverId then
 * reports as null.
 */
package de.sydevia.cloud.network.resources.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class AlbumIndexResourceDeserializer {

    public AlbumIndexResource deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        final JsonObject jso = json.getAsJsonObject();

        // getAsString also accepts JSON numbers, so a numeric id comes back as its text.
        final String id = jso.get("id").getAsString();
        final String name = jso.get("name").getAsString();
        final long lastModified = jso.get("lastModified").getAsLong();
        final String coverId;

        if (jso.has("cover")) {
            coverId = jso.get("cover").getAsString();
        } else {
            coverId = null;
        }

        return new AlbumIndexResource(id, name, lastModified, coverId);
    }
}
