package de.sydevia.cloud.cache;

import android.content.Context;

/**
 * Stores and loads Bitmaps to a local disk cache in the cache directory of the
 * given context.
 */
public final class ContextBitmapCache extends BitmapDiskCache {
    /**
     * Shadows the inherited field; initCache copies it into the superclass before the cache opens.
     */
    private Context context;

    private ContextBitmapCache(Context context) {
        this.context = context;
        initCache();
    }

    public static ContextBitmapCache create(Context context) {
        return new ContextBitmapCache(context);
    }

    private void initCache() {
        super.context = context;
        // Must run after super.context is assigned, because cacheDirectory reads it.
        openCache();
    }
}
