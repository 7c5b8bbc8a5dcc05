package de.sydevia.cloud.network.resources.data;

import com.google.a.h;
import com.google.a.i;
import com.google.a.l;

import java.lang.reflect.Type;

/**
 * Reads an album entry; "id", "name" and "lastModified" are required, while "cover" may be absent.
 */
public class AlbumIndexResourceDeserializer {

    public AlbumIndexResource deserialize(i json, Type type, h context) {
        final l jso = json.k();

        final String id = jso.b("id").b();
        final String name = jso.b("name").b();
        final long lastModified = jso.b("lastModified").d();
        final String coverId;

        // A missing "cover" key leaves coverId null, which getCoverId() then reports as null.
        if (jso.a("cover")) {
            coverId = jso.b("cover").b();
        } else {
            coverId = null;
        }

        return new AlbumIndexResource(id, name, lastModified, coverId);
    }
}
