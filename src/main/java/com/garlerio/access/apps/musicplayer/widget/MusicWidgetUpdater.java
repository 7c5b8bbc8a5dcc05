/*
 * Static entry points: one asks the player for its status asynchronously and redraws the widget
 * with it, the other writes the error report preference.
 */
package com.garlerio.access.apps.musicplayer.widget;

import android.content.Context;
import android.preference.PreferenceManager;

import com.garlerio.access.apps.musicplayer.player.AsyncPlayerController;
import com.garlerio.access.apps.musicplayer.player.PlayerWidgetProvider;

/**
 * Started from the main screen: redraws the player widget with the current player status and keeps
 * the error report switch ("enable_acra") in line with the user's setting.
 */
public final class MusicWidgetUpdater {

    private static final String CRASH_REPORTING_OPTION_KEY = "enable_acra";

    private MusicWidgetUpdater() {
    }

    /**
     * The application context is used for both the controller and the callback, so an activity
     * passed in is not held by the pending request.
     */
    public static void update(Context context) {
        Context appContext = context.getApplicationContext();
        AsyncPlayerController.create(appContext).requestStatus(status -> PlayerWidgetProvider.updateWidget(appContext, status));
    }

    public static void enableErrorReports(Context context) {
        // Always writes true; apply() stores the value in the background without waiting.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(CRASH_REPORTING_OPTION_KEY, true).apply();
    }
}
