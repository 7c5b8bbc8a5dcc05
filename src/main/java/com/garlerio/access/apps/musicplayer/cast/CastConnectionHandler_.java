/*
 * Keeps a single connection handler for the process, created lazily from the application context.
 * Every cast callback therefore shares one connection state.
 */
package com.garlerio.access.apps.musicplayer.cast;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CastConnectionHandler_
    extends CastConnectionHandler
{
    private Context context_;

    private static CastConnectionHandler_ instance_;

    private CastConnectionHandler_(Context context) {
        context_ = context;
    }

    public static CastConnectionHandler_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept instead of the caller's, so the long-lived instance
            // does not hold on to an activity.
            instance_ = new CastConnectionHandler_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

}
