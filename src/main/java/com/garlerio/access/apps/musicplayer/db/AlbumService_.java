/*
 * Holds the single AlbumService instance, created lazily with the application context on the first
 * getInstance_ call; later calls return that same object whatever context they pass. init_ assigns
 * appPreferences and context before calling init, which depends on context.
 */
package com.garlerio.access.apps.musicplayer.db;

import android.content.Context;

import com.garlerio.access.apps.musicplayer.util.InjectedPlayerPreferences;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlbumService_
        extends AlbumService {
    private Context applicationContext;

    private static AlbumService_ instance;

    private AlbumService_(Context context) {
        this.applicationContext = context;
    }

    public static AlbumService_ getInstance_(Context context) {
        if (instance == null) {
            // Clears the view-change notifier during construction and restores the previous one
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new AlbumService_(context.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init_() {
        appPreferences = InjectedPlayerPreferences.create(applicationContext);
        context = applicationContext;
        init();
    }
}
