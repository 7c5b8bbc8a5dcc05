package de.sydevia.cloud.network.resources.json;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.a.i;
import com.google.a.l;
import com.google.a.n;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.utilities.Consumer;

import java.util.HashMap;
import java.util.Map;

import org.b.a.a.c;

// Interpretation of JSON services result strings
public class JsonResultUtil {
    private static final String TAG = JsonResultUtil.class.getSimpleName();

    // Known keys of JSON response objects
    public static final String NAME = "name"; // Resource name
    public static final String META_E_TAG = "metaETag";
    public static final String RESOURCE_URI = "resourceURI";
    public static final String CONFLICTING = "conflicting";
    public static final String UI_FS = "ui:fs";

    // Private keys
    private static final String ENTITY = "entity";
    private static final String UPLOAD_URI = "uploadURI";
    private static final String REASON = "reason";
    private static final String STATUS_CODE = "statusCode";

    /**
     * Only the first object-valued entry at the top level is handled; other entries are ignored,
     * and a blank input, or one with no object entry, yields consume(null).
     */
    public static void toUploadUriResult(final String originResult, Consumer<Result<String>> consumer, Consumer<ReSTFSResource> shadowDataConsumer) {
        if (!c.b(originResult)) {
            Log.i(TAG, "toUploadUriResult \n" + originResult);

            final n p = new n();

            final i rootE = p.a(originResult);
            final l root = rootE.k();
            for (final Map.Entry<String, i> entry : root.o()) {
                final i entry2 = entry.getValue();
                if (!entry2.h()) {
                    continue;
                }
                final l jso = entry2.k();

                final i entityE = jso.b(ENTITY);
                // The statusCode key is required; if it is missing this line throws.
                final int statusCode = jso.b(STATUS_CODE).e();

                final Result<String> result;
                // A missing or non-object entity means the call failed; its reason and entity text
                // form the message.
                if (entityE == null || !entityE.h()) {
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
     * Expects a top-level object with an "uploadURI" string; a missing key throws.
     */
    public static String toUploadUri(final String response) {
        final n p = new n();
        final i root = p.a(response);
        final l jso = root.k();

        return jso.b(UPLOAD_URI).b();
    }

    /**
     * Keys are taken from the last path segment of each top-level key, e.g. "/a/b/42" maps to 42;
     * a non-numeric segment throws NumberFormatException.
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Long, Result<Void>> toMultiResult(final String response) {

        // Logs the full response body before the blank check.
        Log.i(TAG, "toMultiResult \n" + response);

        final Map<Long, Result<Void>> map = new HashMap<>();
        if (!c.b(response)) {
            final n p = new n();
            final i rootE = p.a(response);

            final l root = rootE.k();
            for (final Map.Entry<String, i> resultE : root.o()) {
                final i resultEntry = resultE.getValue();
                if (!resultEntry.h()) {
                    continue;
                }

                final String id = resultE.getKey();

                final int pos = id.lastIndexOf('/');
                final String resourceId = id.substring(pos + 1, id.length());
                final long key = Long.parseLong(resourceId);
                if (resultEntry.h()) {
                    final Result<Void> result = parseJsonObjectResultOnly(resultEntry);
                    map.put(key, result);
                }
            }
        }
        return map;
    }

    private static Result<String> parseJsonObject(final i rootE) {
        final l jso = rootE.k();
        final i entityE = jso.b(ENTITY);
        final int statusCode = jso.b(STATUS_CODE).e();

        final Result<String> result;
        if (entityE == null || !entityE.h()) {
            result = parseError(statusCode, jso, entityE);
        } else {
            result = parseEntity(entityE);
        }
        return result;
    }

    private static Result<Void> parseJsonObjectResultOnly(final i rootE) {
        final l jso = rootE.k();
        return parseResultOnly(jso, jso.b(ENTITY));
    }

    private static Result<Void> parseResultOnly(final l jso, final i entityE) {
        final int statusCode = jso.b(STATUS_CODE).e();

        final StringBuilder sb = new StringBuilder();
        final i reasonE = jso.b(REASON);
        if (reasonE != null) {
            // The reason comes first, so a message reads "reason: entity".
            sb.append(reasonE.b()).append(": ");
        }

        if (entityE != null) {
            // A non-primitive entity cannot be turned into a string; it is logged and left out of
            // the message instead of failing the parse.
            try {
                sb.append(entityE.b());
            } catch (RuntimeException ex) {
                Log.i(TAG, "Problem parsing error result " + entityE, ex);
            }
        }

        final Result<Void> result;
        // Only 200 and 201 count as success; every other code, including other 2xx, is a failure.
        if (200 == statusCode || 201 == statusCode) {
            result = Result.success(null);
        } else {
            result = Result.failure(statusCode, sb.toString());
        }
        return result;
    }

    private static Result<String> parseError(int statusCode, final l jso, final i entityE) {
        final StringBuilder sb = new StringBuilder();
        final i reasonE = jso.b(REASON);
        if (reasonE != null) {
            sb.append(reasonE.b()).append(": ");
        }
        if (entityE != null) {
            // Unlike parseResultOnly, a non-string entity here throws rather than being skipped.
            sb.append(entityE.b());
        }
        return Result.failure(statusCode, sb.toString());
    }

    private static Result<String> parseEntity(final i entityE) {
        return Result.success(entityE.k().b(UPLOAD_URI).b());
    }

    /**
     * Reads conflicting -> ui:fs and takes the id from the final segment of resourceURI, e.g.
     * ".../17" gives 17; any missing key throws.
     */
    public static ReSTFSResource parseShadowEntity(final i entityE) {
        final ReSTFSResource resource = new ReSTFSResource();
        final l root = entityE.k();

        final i conflicting = root.b(CONFLICTING);
        final i uiFs = conflicting.k().b(UI_FS);
        final l jso = uiFs.k();
        final String resourceURI = jso.b(RESOURCE_URI).b();
        resource.setResourceURI(resourceURI);

        final long id = Long.parseLong(resourceURI.substring(resourceURI.lastIndexOf('/') + 1));
        resource.setId(id);

        final String name = jso.b(NAME).b();
        resource.setName(name);

        final String metaETag = jso.b(META_E_TAG).b();
        resource.setMetaETag(metaETag);

        return resource;
    }

}
