/*
 * Keeps one process-wide DownloadNotifier built from the application context, so whoever holds it
 * never keeps an activity or receiver context alive. getInstance creates the object on its first
 * call and returns that same object on later calls. attachContext copies the stored context into
 * the inherited context field, which every notification method reads.
 */
package com.garlerio.access.apps.musicplayer.download;

import android.content.Context;

/**
 * Lazily created singleton bound to the application context.
 */
public final class AppDownloadNotifier extends DownloadNotifier {

    private static AppDownloadNotifier instance;

    private Context appContext;

    private AppDownloadNotifier(Context applicationContext) {
        this.appContext = applicationContext;
    }

    public static AppDownloadNotifier getInstance(Context context) {
        if (instance == null) {
            // clear the current holder while the instance is created, then restore it
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
            instance = new AppDownloadNotifier(context.getApplicationContext());
            // This must run before the instance is returned, because the inherited show and cancel
            // methods dereference context.
            instance.attachContext();
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

        return instance;
    }

    private void attachContext() {
        this.context = appContext;
    }

}
