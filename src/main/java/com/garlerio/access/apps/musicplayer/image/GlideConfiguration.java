/*
 * Configures Glide to keep its disk cache in the app's internal cache directory, capped at
 * DISK_CACHE_SIZE, with no extra components registered.
 */
package com.garlerio.access.apps.musicplayer.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    /**
     * 500 MiB, or 524,288,000 bytes, which still fits in an int.
     */
    public static final int DISK_CACHE_SIZE = 500 * 1024 * 1024;


    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, DISK_CACHE_SIZE));
    }


    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
