/*
 * Interprets JSON replies from the resource service, in which each top-level member holds an
 * object with a statusCode, an optional reason and an entity. toUploadUriResult and toMultiResult
 * walk these members. parseError and parseResultOnly turn a status and a reason into a Result.
 * parseEntity and parseShadowEntity pull the upload URI, or the conflicting resource, out of the
 * entity. All methods are static and share no mutable state.
 */
package de.sydevia.cloud.network.resources.json;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.utilities.Consumer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

// Interpretation of JSON services result strings
public class JsonResultUtil {
    private static final String TAG = JsonResultUtil.class.getSimpleName();

    // Known keys of JSON response objects
    public static final String NAME = "name"; // Resource name
    public static final String META_E_TAG = "metaETag";
    public static final String RESOURCE_URI = "resourceURI";
    /**
     * Entity member that holds the existing resource when an upload conflicts; parseShadowEntity
     * reads it.
     */
    public static final String CONFLICTING = "conflicting";
    public static final String UI_FS = "ui:fs";

    // Private keys
    private static final String ENTITY = "entity";
    private static final String UPLOAD_URI = "uploadURI";
    private static final String REASON = "reason";
    private static final String STATUS_CODE = "statusCode";

    /**
     * Calls exactly one consumer, once. shadowDataConsumer gets a 409 with an object entity.
     * Otherwise consumer is called, and it gets null for a blank reply or for a reply with no
     * object member.
     */
    public static void toUploadUriResult(final String originResult, Consumer<Result<String>> consumer, Consumer<ReSTFSResource> shadowDataConsumer) {
        if (!StringUtils.isBlank(originResult)) {
            Log.i(TAG, "toUploadUriResult \n" + originResult);

            final JsonParser p = new JsonParser();

            final JsonElement rootE = p.parse(originResult);
            final JsonObject root = rootE.getAsJsonObject();
            // Only the first object-valued member is processed; the return below ends the loop, so
            // later members are ignored.
            for (final Map.Entry<String, JsonElement> entry : root.entrySet()) {
                final JsonElement value = entry.getValue();
                if (!value.isJsonObject()) {
                    continue;
                }
                final JsonObject jso = value.getAsJsonObject();

                final JsonElement entityE = jso.get(ENTITY);
                final int statusCode = jso.get(STATUS_CODE).getAsInt();

                final Result<String> result;
                if (entityE == null || !entityE.isJsonObject()) {
                    result = parseError(statusCode, jso, entityE);
                    consumer.consume(result);
                } else {
                    // 409: the resource conflicts with an existing one
                    result = 409 == statusCode ? null : parseEntity(entityE);
                    if (null != result) {
                        consumer.consume(result);
                    } else {
                        shadowDataConsumer.consume(parseShadowEntity(entityE));
                    }
                }
                return;
            }
        }
        consumer.consume(null);
    }

    /**
     * Reads uploadURI from the top level of the reply, unlike toUploadUriResult, which looks
     * inside a status-wrapped entity.
     */
    public static String toUploadUri(final String response) {
        final JsonParser p = new JsonParser();
        final JsonElement root = p.parse(response);
        final JsonObject jso = root.getAsJsonObject();

        return jso.get(UPLOAD_URI).getAsString();
    }

    @SuppressLint("UseSparseArrays")
    public static Map<Long, Result<Void>> toMultiResult(final String response) {

        Log.i(TAG, "toMultiResult \n" + response);

        final Map<Long, Result<Void>> map = new HashMap<>();
        if (!StringUtils.isBlank(response)) {
            final JsonParser p = new JsonParser();
            final JsonElement rootE = p.parse(response);

            final JsonObject root = rootE.getAsJsonObject();
            for (final Map.Entry<String, JsonElement> resultE : root.entrySet()) {
                final JsonElement resultEntry = resultE.getValue();
                if (!resultEntry.isJsonObject()) {
                    continue;
                }

                final String id = resultE.getKey();

                final int pos = id.lastIndexOf('/');
                final String resourceId = id.substring(pos + 1, id.length());
                final long key = Long.parseLong(resourceId);
                if (resultEntry.isJsonObject()) {
                    final Result<Void> result = parseJsonObjectResultOnly(resultEntry);
                    map.put(key, result);
                }
            }
        }
        return map;
    }

    /**
     * Same branching as toUploadUriResult, but without the 409 case: a missing or non-object
     * entity gives a failure, and an object entity gives its uploadURI.
     */
    private static Result<String> parseJsonObject(final JsonElement rootE) {
        final JsonObject jso = rootE.getAsJsonObject();
        final JsonElement entityE = jso.get(ENTITY);
        final int statusCode = jso.get(STATUS_CODE).getAsInt();

        final Result<String> result;
        if (entityE == null || !entityE.isJsonObject()) {
            result = parseError(statusCode, jso, entityE);
        } else {
            result = parseEntity(entityE);
        }
        return result;
    }

    private static Result<Void> parseJsonObjectResultOnly(final JsonElement rootE) {
        final JsonObject jso = rootE.getAsJsonObject();
        return parseResultOnly(jso, jso.get(ENTITY));
    }

    /**
     * Statuses 200 and 201 give success with null data and drop the message. Any other status
     * gives a failure carrying "reason: entity"; for example, reason "Not Found" and entity "gone"
     * give "Not Found: gone".
     */
    private static Result<Void> parseResultOnly(final JsonObject jso, final JsonElement entityE) {
        final int statusCode = jso.get(STATUS_CODE).getAsInt();

        final StringBuilder sb = new StringBuilder();
        final JsonElement reasonE = jso.get(REASON);
        if (reasonE != null) {
            sb.append(reasonE.getAsString()).append(": ");
        }

        if (entityE != null) {
            // An entity that is not a single string, such as an object, is logged and left out, so
            // the message keeps only the reason part.
            try {
                sb.append(entityE.getAsString());
            } catch (RuntimeException ex) {
                Log.i(TAG, "Problem parsing error result " + entityE, ex);
            }
        }

        final Result<Void> result;
        if (200 == statusCode || 201 == statusCode) {
            result = Result.success(null);
        } else {
            result = Result.failure(statusCode, sb.toString());
        }
        return result;
    }

    /**
     * Always gives a failure, whatever statusCode holds; the message is built from reason and
     * entity as in parseResultOnly.
     */
    private static Result<String> parseError(int statusCode, final JsonObject jso, final JsonElement entityE) {
        final StringBuilder sb = new StringBuilder();
        final JsonElement reasonE = jso.get(REASON);
        if (reasonE != null) {
            sb.append(reasonE.getAsString()).append(": ");
        }
        if (entityE != null) {
            sb.append(entityE.getAsString());
        }
        return Result.failure(statusCode, sb.toString());
    }

    private static Result<String> parseEntity(final JsonElement entityE) {
        return Result.success(entityE.getAsJsonObject().get(UPLOAD_URI).getAsString());
    }

    /**
     * Reads entity.conflicting["ui:fs"] and fills only resourceURI, id, name and metaETag, leaving
     * every other field at its default. The id is the last path segment of resourceURI, so
     * ".../files/17" gives 17.
     */
    public static ReSTFSResource parseShadowEntity(final JsonElement entityE) {
        final ReSTFSResource resource = new ReSTFSResource();
        final JsonObject root = entityE.getAsJsonObject();

        final JsonElement conflicting = root.get(CONFLICTING);
        final JsonElement uiFs = conflicting.getAsJsonObject().get(UI_FS);
        final JsonObject jso = uiFs.getAsJsonObject();
        final String resourceURI = jso.get(RESOURCE_URI).getAsString();
        resource.setResourceURI(resourceURI);

        final long id = Long.parseLong(resourceURI.substring(resourceURI.lastIndexOf('/') + 1));
        resource.setId(id);

        final String name = jso.get(NAME).getAsString();
        resource.setName(name);

        final String metaETag = jso.get(META_E_TAG).getAsString();
        resource.setMetaETag(metaETag);

        return resource;
    }

}
