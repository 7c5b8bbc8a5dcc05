/*
 * Base Volley request that sends a User-Agent header plus any headers added through addHeader. It
 * moves error delivery and, through consumeInBackground, result delivery off Volley's delivery
 * thread onto BackgroundExecutor. Here parseNetworkResponse returns null and deliverResponse does
 * nothing, so subclasses override both. Throwables raised by a listener or consumer inside a
 * background task are handed to the default uncaught exception handler instead of staying inside
 * the executor.
 */
package de.sydevia.cloud.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import de.sydevia.cloud.utilities.Consumer;
import org.androidannotations.api.BackgroundExecutor;

public abstract class DefaultRequest<T> extends Request<T> {
    private final SessionHandlingAccess sessionHandling;
    /**
     * Created lazily by addHeader and stays null while no extra header has been added.
     */
    private HashMap<String, String> additionalHeaders;

    public DefaultRequest(SessionHandlingAccess sessionHandling, int method, String url, Response.ErrorListener errorListener) {
        super(method, url, wrap(errorListener));
        this.sessionHandling = sessionHandling;
    }

    // delivers errors on a background thread
    private static Response.ErrorListener wrap(final Response.ErrorListener listener) {
        return new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
                BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                    public void execute() {
                        try {
                            listener.onErrorResponse(error);
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }

                    }
                });
            }
        };
    }

    public Map<String, String> getHeaders() {
        // A new map is built on each call, so subclasses can add to the returned map without
        // touching shared state. Extra headers are put after User-Agent, so an added header named
        // User-Agent replaces the default one.
        HashMap<String, String> headers = new HashMap();
        headers.put("User-Agent", this.sessionHandling.getUserAgent());
        if (this.additionalHeaders != null) {
            headers.putAll(this.additionalHeaders);
        }

        return headers;
    }

    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return null;
    }

    protected void deliverResponse(T response) {
    }

    /**
     * Same background routing as the wrapped error listener, applied to success results.
     */
    protected void consumeInBackground(final Consumer<Result<T>> consumer, final Result<T> value) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    consumer.consume(value);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    /**
     * Must be called before the request is performed, since getHeaders reads this map at that
     * point. A repeated key overwrites the earlier value.
     */
    public void addHeader(String key, String value) {
        if (this.additionalHeaders == null) {
            this.additionalHeaders = new HashMap<String, String>();
        }

        this.additionalHeaders.put(key, value);
    }
}
