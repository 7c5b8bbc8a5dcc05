package com.garlerio.access.apps.musicplayer.image;

import android.content.Context;

import com.a.a.d.b.b.f;
import com.a.a.g_2;
import com.a.a.h_2;

public class GlideConfiguration implements com.a.a.f.a {
    /**
     * 500 MiB; 524288000 still fits in an int.
     */
    public static final int DISK_CACHE_SIZE = 500 * 1024 * 1024;


    @Override
    public void applyOptions(Context context, h_2 builder) {
        builder.a(new f(context, DISK_CACHE_SIZE));
    }


    @Override
    public void registerComponents(Context context, g_2 glide) {
    }
}
