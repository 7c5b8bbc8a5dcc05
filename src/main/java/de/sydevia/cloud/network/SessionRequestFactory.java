/*
 * Builds SessionRequest objects that share the factory's session handling and each get their own
 * retry policy. The three createRequest overloads differ only in the body: none, an object turned
 * into JSON by Gson, or a ready string. The sessionHandling and context fields must be filled by a
 * subclass before any create call.
 */
package de.sydevia.cloud.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.google.gson.Gson;

import de.sydevia.cloud.utilities.Consumer;

public class SessionRequestFactory {

    protected Context context;

    protected SessionHandlingAccess sessionHandling;

    /**
     * Sixty seconds (1000 ms times 60), passed as the first argument of each retry policy.
     */
    public static final int TIMEOUT_MS = 1000 * 60;
    public static final int MAX_NUM_RETRIES = 3;

    public <T> SessionRequest<T> createRequest(int method, String url, Class<T> clazz,
            Consumer<Result<T>> contextConsumer, Response.ErrorListener errorListener,
            Request.Priority priority) {
        return new SessionRequest<T>(priority, method, url, clazz,
                sessionHandling, getRetryPolicy(), contextConsumer, errorListener);
    }

    public <T> SessionRequest<T> createRequest(int method, String url, Class<T> clazz,
            Object requestBody,
            Consumer<Result<T>> contextConsumer, Response.ErrorListener errorListener,
            Request.Priority priority) {
        // Gson turns a null body into the text "null", so that string is sent rather than an empty
        // body.
        return new SessionRequest<T>(priority, method, url, clazz,
                new Gson().toJson(requestBody), sessionHandling, getRetryPolicy(), contextConsumer,
                errorListener);
    }

    public <T> SessionRequest<T> createRequest(int method, String url, Class<T> clazz,
            String requestBody,
            Consumer<Result<T>> contextConsumer, Response.ErrorListener errorListener,
            Request.Priority priority) {
        return new SessionRequest<T>(priority, method, url, clazz,
                requestBody, sessionHandling, getRetryPolicy(), contextConsumer,
                errorListener);
    }

    /**
     * A new policy is built on every call, so requests from this factory never share a retry
     * policy instance.
     */
    public RetryPolicy getRetryPolicy() {
        return new ReLoginRetryPolicy(TIMEOUT_MS, MAX_NUM_RETRIES, 1f, sessionHandling);
    }
}
