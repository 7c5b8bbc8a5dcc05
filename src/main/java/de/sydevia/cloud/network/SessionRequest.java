/*
 * Session-authenticated Volley request built for BaseRestService. getHeaders adds the session id
 * as cookie and Authentication header, plus app id and API key, on top of DefaultRequest's
 * headers. A given body is sent as a UTF-8 JSON string. On success, parseNetworkResponse keeps the
 * response headers and decodes the body, either as a raw String or through Gson into responseType.
 * deliverResponse then hands a success Result with those headers to the consumer on a background
 * thread. Errors reach the error listener passed to the constructor.
 */
package de.sydevia.cloud.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import de.sydevia.cloud.utilities.Consumer;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class SessionRequest<T> extends DefaultRequest<T> {
    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", new Object[]{"utf-8"});
    private final SessionHandlingAccess sessionHandling;
    private final Consumer<Result<T>> consumer;
    private final Class<T> responseType;
    private final Request.Priority priority;
    private String jsonBody = null;
    /**
     * Written in parseNetworkResponse and read in deliverResponse. Volley parses a response before
     * delivering it, so the value read belongs to the response being delivered.
     */
    private Map<String, String> responseHeaders;

    protected SessionRequest(Request.Priority priority, int method, String url, Class<T> responseType, SessionHandlingAccess sessionHandling, RetryPolicy retryPolicy, Consumer<Result<T>> consumer, Response.ErrorListener errorListener) {
        super(sessionHandling, method, url, errorListener);
        this.responseType = responseType;
        this.sessionHandling = sessionHandling;
        this.consumer = consumer;
        // A null priority falls back to NORMAL, in both constructors.
        this.priority = priority == null?Request.Priority.NORMAL:priority;
        this.setRetryPolicy(retryPolicy);
    }

    /**
     * Like the first constructor but with a JSON body. A null body leaves getBody to Volley's
     * default.
     */
    protected SessionRequest(Request.Priority priority, int method, String url, Class<T> responseType, String jsonBody, SessionHandlingAccess sessionHandling, RetryPolicy retryPolicy, Consumer<Result<T>> consumer, Response.ErrorListener errorListener) {
        super(sessionHandling, method, url, errorListener);
        this.jsonBody = jsonBody;
        this.responseType = responseType;
        this.sessionHandling = sessionHandling;
        this.consumer = consumer;
        this.priority = priority == null?Request.Priority.NORMAL:priority;
        this.setRetryPolicy(retryPolicy);
    }

    public Request.Priority getPriority() {
        return this.priority;
    }

    public Map<String, String> getHeaders() {
        // All four values are read each time headers are built, so a resend after re-login carries
        // the new session id. getAppId and getAPIKey throw IllegalStateException while no
        // SessionHandling is registered.
        Map<String, String> headers = super.getHeaders();
        headers.put("Cookie", "JSESSIONID=" + this.sessionHandling.getSessionId());
        headers.put("Authentication", this.sessionHandling.getSessionId());
        headers.put("x-ui-app", this.sessionHandling.getAppId());
        headers.put("x-ui-api-key", this.sessionHandling.getAPIKey());
        return headers;
    }

    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        this.responseHeaders = response.headers;
        // Decodes with the platform default charset; a charset in the Content-Type header is not
        // consulted.
        String json = new String(response.data);
        Object result = json;
        // String responses are passed through, anything else is parsed from JSON
        if(!this.responseType.equals(String.class)) {
            // Gson returns null for an empty body, so the consumer then receives a success with
            // null data.
            result = (new Gson()).fromJson(json, this.responseType);
        }

        // The cache entry built from the response headers lets GETs with caching enabled be
        // answered from Volley's cache later.
        return Response.success((T) result, HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void deliverResponse(T response) {
        this.consumeInBackground(this.consumer, Result.success(response, this.responseHeaders));
    }

    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    /**
     * The JSON content type is reported even when there is no body. If encoding fails, result
     * stays null and no body is sent.
     */
    public byte[] getBody() throws AuthFailureError {
        Object result = null;
        if(this.jsonBody != null) {
            try {
                result = this.jsonBody.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                VolleyLog.d("Unsupported Encoding while trying to get the bytes of %s using %s", new Object[]{this.jsonBody, "utf-8"});
            }
        } else {
            result = super.getBody();
        }

        return (byte[])result;
    }
}
