/*
 * Keeps one cast button manager for the whole process, built on the application context. It is
 * created on first request, with its route callback attached and init already run.
 */
package com.garlerio.access.apps.musicplayer.cast;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CastButtonManager_ extends CastButtonManager {
    private Context context_;

    private static CastButtonManager_ instance_;

    private CastButtonManager_(Context context) {
        context_ = context;
    }

    public static CastButtonManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is cleared during construction and restored afterwards, so
            // building the manager does not register listeners on a caller's notifier.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CastButtonManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        callback = CastButtonCallback_.getInstance_(context_);
        context = context_;
        init();
    }

}
