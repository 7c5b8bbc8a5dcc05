/*
 * ApiConnector whose session is filled from SessionHandlingAccess_ for the given context while it
 * is being constructed. The constructor is private, so create is the only way to get one, and
 * every instance has its session set before any connection is opened.
 */
package com.garlerio.access.apps.musicplayer.util;

import android.content.Context;

import de.sydevia.cloud.network.SessionHandlingAccess_;

public final class InjectedApiConnector extends ApiConnector {

    private Context context;

    private InjectedApiConnector(Context context) {
        this.context = context;
        injectSession();
    }

    public static InjectedApiConnector create(Context context) {
        return new InjectedApiConnector(context);
    }

    private void injectSession() {
        session = SessionHandlingAccess_.getInstance_(context);
    }
}
