/*
 * Each getInstance_ call makes a new, uncached factory and wires its session handling from
 * SessionHandlingAccess_ for the given context.
 */
package de.sydevia.cloud.network;

import android.content.Context;

public final class SessionRequestFactory_ extends SessionRequestFactory {

    private Context appContext;

    private SessionRequestFactory_(Context context) {
        appContext = context;
        init_();
    }

    public static SessionRequestFactory_ getInstance_(Context context) {
        return new SessionRequestFactory_(context);
    }

    private void init_() {
        sessionHandling = SessionHandlingAccess_.getInstance_(appContext);
        context = appContext;
    }

    /**
     * Swaps in the new context and reruns init_, so sessionHandling is fetched again for it.
     */
    public void rebind(Context context) {
        appContext = context;
        init_();
    }

}
