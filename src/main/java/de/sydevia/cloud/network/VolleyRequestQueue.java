/*
 * Holds one lazily created Volley queue and wraps each added request in a RequestHolder.
 */
package de.sydevia.cloud.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyRequestQueue {

    Context context;

    private RequestQueue requestQueue;

    /**
     * The queue is created on the first call using the application context, so context must
     * already be set; later calls reuse the same queue.
     */
    public RequestQueue getQueue() {
        if (requestQueue == null)
            requestQueue = Volley
                    .newRequestQueue(context.getApplicationContext(), new NonRedirectingHurlStack());
        return requestQueue;
    }

    public <T> RequestHolder add(DefaultRequest<T> request) {
        return new RequestHolder(getQueue().add(request));
    }
}
