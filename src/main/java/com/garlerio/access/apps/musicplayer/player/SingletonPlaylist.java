/*
 * Keeps one process-wide Playlist, built on the first request and reused after that, and bound to
 * the application context rather than the caller's. On first creation it wires the tracker,
 * preference store and context, then restores saved state from the store, so the first caller
 * already gets a loaded list. No locking guards this creation.
 */
package com.garlerio.access.apps.musicplayer.player;

import android.content.Context;

import com.garlerio.access.apps.musicplayer.util.InjectedPlayerPreferences;
import de.sydevia.cloud.analytics.TrackingServiceProvider;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The singleton playlist gives sole access to the current playlist.
 */
public final class SingletonPlaylist extends Playlist {

    private Context appContext;

    private SingletonPlaylist(Context appContext) {
        this.appContext = appContext;
    }

    public static SingletonPlaylist getOrCreate(Context appContext) {
        if (null == instance) {
            // Clears the current view-change notifier during construction and puts the previous
            // one back afterwards, leaving any notifier active around the caller as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new SingletonPlaylist(appContext.getApplicationContext());
            instance.initDependencies();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

        return instance;
    }

    private void initDependencies() {
        playbackControls = TrackingServiceProvider.getInstance(appContext);
        store = InjectedPlayerPreferences.create(appContext);
        super.context = appContext;
        // Runs last because restoreState reads from the store set just above.
        restoreState();
    }

    private static SingletonPlaylist instance;
}
