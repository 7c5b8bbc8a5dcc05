/*
 * Keeps one lazily created TitleService_ built from the application context. Before calling init,
 * it fills the inherited fields with the REST service, the resource service, the player
 * preferences and the context.
 */
package com.garlerio.access.apps.musicplayer.db;

import android.content.Context;

import com.garlerio.access.apps.musicplayer.util.InjectedPlayerPreferences;

import de.sydevia.cloud.network.resources.ResourceRestService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TitleService_ extends TitleService {

    private Context appContext;
    private static TitleService_ instance_;

    private TitleService_(Context context) {
        appContext = context;
    }

    public static TitleService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The instance keeps the application context, not the context passed in, so a
            // short-lived context given by the first caller is not retained.
            instance_ = new TitleService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        resourceRestService = ResourceRestService_.getInstance_(appContext);
        resourceService = ResourceService_.getInstance_(appContext);
        appPreferences = InjectedPlayerPreferences.create(appContext);
        // context is assigned before init() is called, because init() reads it to obtain the
        // DbCreator.
        context = appContext;
        init();
    }

}
