/*
 * PlayerPreferences subclass that fills in the inherited storage and context fields during
 * construction. The PreferenceStorage comes from PreferenceStorage_.getInstance_. The private
 * constructor leaves create as the only entry point, so both fields are set before any preference
 * method runs.
 */
package com.garlerio.access.apps.musicplayer.util;

import android.content.Context;

import de.sydevia.cloud.login.user.PreferenceStorage_;

/**
 * Provides preferences for the player which are account based
 */
public final class InjectedPlayerPreferences extends PlayerPreferences {

    private Context context_;

    private InjectedPlayerPreferences(Context context) {
        context_ = context;
        init();
    }

    public static InjectedPlayerPreferences create(Context context) {
        return new InjectedPlayerPreferences(context);
    }

    private void init() {
        storage = PreferenceStorage_.getInstance_(context_);
        // The inherited context field is what accountPreferences reads; storage is what
        // userPreferences reads.
        context = context_;
    }
}
