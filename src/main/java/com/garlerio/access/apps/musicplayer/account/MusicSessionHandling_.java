/*
 * Holds the single MusicSessionHandling instance and injects its collaborators, each fetched as
 * its own shared instance or preferences wrapper for the application context.
 */
package com.garlerio.access.apps.musicplayer.account;

import android.content.Context;

import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil_;
import com.garlerio.access.apps.musicplayer.util.InjectedPlayerPreferences;

import de.sydevia.cloud.login.user.PreferenceStorage_;
import de.sydevia.cloud.login.user.UserService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * A lazily created singleton bound to the application context, with its beans injected.
 */
public final class MusicSessionHandling_ extends MusicSessionHandling {
    private Context context_;

    private MusicSessionHandling_(Context context) {
        context_ = context;
    }

    public static MusicSessionHandling_ getInstance_(Context context) {
        // Only the first call builds the instance; later calls return it whatever context they
        // pass.
        if (instance_ == null) {
            // No view notifier is active while the instance is built, so nothing created here
            // registers as a view listener; the caller's notifier is put back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context keeps this long-lived instance from holding on to an
            // activity.
            instance_ = new MusicSessionHandling_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static MusicSessionHandling_ instance_;

    private void init_() {
        userService = UserService_.getInstance_(context_);
        preferenceStorage = PreferenceStorage_.getInstance_(context_);
        appPreferences = InjectedPlayerPreferences.create(context_);
        connectivityUtil = ConnectivityUtil_.getInstance_(context_);
        context = context_;
    }
}
