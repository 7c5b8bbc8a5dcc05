/*
 * Base for REST service classes that send session-bound requests through a shared Volley queue.
 * Each verb helper first calls isMetadataActionAllowed. If that refuses, the consumer receives a
 * failure and the helper returns null. Otherwise the helper builds a SessionRequest through the
 * factory, sets its caching, enqueues it and returns the RequestHolder from the queue. The four
 * protected fields must be set before any helper runs, because each helper dereferences them and
 * nothing here assigns them.
 */
package de.sydevia.cloud.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.sydevia.cloud.utilities.Consumer;

public abstract class BaseRestService {
    protected SessionHandlingAccess sessionHandling;
    protected VolleyRequestQueue requestQueue;
    protected SessionRequestFactory sessionRequestFactory;
    protected Context context;

    /**
     * POST without a body. When the gate refuses, nothing is enqueued and null is returned. By
     * then the consumer has already received a failure with code 0, so callers must accept a null
     * holder.
     */
    protected final <T> RequestHolder post(String path, Class<T> responseType, Consumer<Result<T>> consumer, Response.ErrorListener error, Request.Priority priority) {
        if (!this.isMetadataActionAllowed(consumer)) {
            return null;
        } else {
            // POST responses are never cached.
            SessionRequest<T> request = this.sessionRequestFactory.createRequest(Request.Method.POST, path, responseType, consumer, error, priority);
            request.setShouldCache(false);
            return this.requestQueue.add(request);
        }
    }

    /**
     * POST with an object body. The factory decides how the object becomes request bytes. Caching
     * is switched off, as for every POST here.
     */
    protected final <T> RequestHolder post(String path, Class<T> responseType, Object body, Consumer<Result<T>> consumer, Response.ErrorListener error, Request.Priority priority) {
        if (!this.isMetadataActionAllowed(consumer)) {
            return null;
        } else {
            SessionRequest<T> request = this.sessionRequestFactory.createRequest(Request.Method.POST, path, responseType, body, consumer, error, priority);
            request.setShouldCache(false);
            return this.requestQueue.add(request);
        }
    }

    /**
     * POST whose body is a ready-made JSON string. SessionRequest sends that string as UTF-8.
     */
    protected final <T> RequestHolder post(String path, Class<T> responseType, String jsonBody, Consumer<Result<T>> consumer, Response.ErrorListener error, Request.Priority priority) {
        if (!this.isMetadataActionAllowed(consumer)) {
            return null;
        } else {
            SessionRequest<T> request = this.sessionRequestFactory.createRequest(Request.Method.POST, path, responseType, jsonBody, consumer, error, priority);
            request.setShouldCache(false);
            return this.requestQueue.add(request);
        }
    }

    protected final <T> RequestHolder patch(String path, Class<T> responseType, String jsonBody, Consumer<Result<T>> consumer, Response.ErrorListener error, Request.Priority priority) {
        if (!this.isMetadataActionAllowed(consumer)) {
            return null;
        } else {
            // sent as POST, the server reads the actual method from the override header
            SessionRequest<T> request = this.sessionRequestFactory.createRequest(Request.Method.POST, path, responseType, jsonBody, consumer, error, priority);
            // The header has to be added before the request is enqueued, because getHeaders reads
            // the extra headers when the request is performed.
            request.addHeader("X-HTTP-Method-Override", "PATCH");
            request.setShouldCache(false);
            return this.requestQueue.add(request);
        }
    }

    /**
     * GET is the only verb that can be answered from Volley's cache. When skipCache is false,
     * shouldCache keeps Volley's default, so a cached response may be delivered without a network
     * call.
     */
    protected final <T> RequestHolder get(String path, Class<T> responseType, Consumer<Result<T>> consumer, Response.ErrorListener error, Request.Priority priority, boolean skipCache) {
        if (!this.isMetadataActionAllowed(consumer)) {
            return null;
        } else {
            // Only GETs may be cached, and only when skipCache is false.
            SessionRequest<T> request = this.sessionRequestFactory.createRequest(Request.Method.GET, path, responseType, consumer, error, priority);
            if (skipCache) {
                request.setShouldCache(false);
            }

            return this.requestQueue.add(request);
        }
    }

    /**
     * DELETE, uncached like the other write verbs.
     */
    protected final <T> RequestHolder delete(String path, Class<T> responseType, Consumer<Result<T>> consumer, Response.ErrorListener error, Request.Priority priority) {
        if (!this.isMetadataActionAllowed(consumer)) {
            return null;
        } else {
            SessionRequest<T> request = this.sessionRequestFactory.createRequest(Request.Method.DELETE, path, responseType, consumer, error, priority);
            request.setShouldCache(false);
            return this.requestQueue.add(request);
        }
    }

    /**
     * Gate shared by every verb helper. On refusal it calls the consumer synchronously on the
     * caller's thread with a failure whose code is 0, the same value as
     * Result.NETWORK_UNAVAILABLE, and returns false.
     */
    protected <T> boolean isMetadataActionAllowed(Consumer<Result<T>> consumer) {
        if (!this.sessionHandling.isMetadataActionAllowed()) {
            consumer.consume(Result.failure(0, "Network not available"));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Passes through SessionHandlingAccess.getUserId, which gives an empty string as its fallback
     * value.
     */
    protected final String getUserId() {
        return this.sessionHandling.getUserId();
    }

    /**
     * The action runs only when user data is present; otherwise failureConsumer receives a 401
     * failure. Any exception the action throws is wrapped in a RuntimeException and propagates to
     * the caller. It never reaches failureConsumer.
     */
    protected final <T> void performIfLoggedIn(Consumer<Result<T>> failureConsumer, Runnable action) {
        if (!this.sessionHandling.isUserDataPresent()) {
            failureConsumer.consume(Result.failure(401, "Not logged in"));
        } else {
            try {
                action.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Adapts a consumer into a Volley error listener. The error becomes a failure Result whose
     * code is the HTTP status, or 0 when there was no response.
     */
    protected final <T> Response.ErrorListener errorListener(final Consumer<Result<T>> consumer) {
        return new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                consumer.consume(Result.failure(error));
            }
        };
    }
}
