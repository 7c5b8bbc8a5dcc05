/*
 * Creates a new ResourceService on each getInstance_ call and copies its context into the base
 * field; rebind swaps that context afterward.
 */
package com.garlerio.access.apps.musicplayer.db;

import android.content.Context;

public final class ResourceService_ extends ResourceService {
    private Context context_;

    private ResourceService_(Context context) {
        context_ = context;
        init_();
    }

    public static ResourceService_ getInstance_(Context context) {
        return new ResourceService_(context);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Replaces the context used by later entity-service calls.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
