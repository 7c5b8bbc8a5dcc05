/*
 * Mutable handle to an in-flight Volley request so callers can cancel it. changeRequest swaps in a
 * follow-up request, so one handle can still cancel whichever request is current.
 */
package de.sydevia.cloud.network;

import com.android.volley.Request;

public class RequestHolder {
    private Request<?> request;

    public RequestHolder() {
        request = null;
    }

    public RequestHolder(Request<?> request) {
        this.request = request;
    }

    public void changeRequest(Request<?> request) {
        this.request = request;
    }

    /**
     * Does nothing when the holder is empty or the request is already canceled.
     */
    public void cancelCurrentRequest() {
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
    }
}
