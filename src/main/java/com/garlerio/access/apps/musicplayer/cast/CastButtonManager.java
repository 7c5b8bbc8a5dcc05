/*
 * Connects the system media router to cast devices. init builds a selector for the app's cast
 * receiver, the start and stop methods add or remove the route callback, and initCastButton hands
 * the same selector to a menu's route button. init must run first, because the router and selector
 * stay null until then.
 */
package com.garlerio.access.apps.musicplayer.cast;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.CastMediaControlIntent;

public class CastButtonManager {

    Context context;
    CastButtonCallback callback;

    private MediaRouter mediaRouter;
    private MediaRouteSelector mediaRouteSelector;

    void init() {
        mediaRouter = MediaRouter.getInstance(context);
        mediaRouteSelector = new MediaRouteSelector.Builder()
            .addControlCategory(CastMediaControlIntent.categoryForCast(CastConstants.RECEIVER_APP_ID))
            .build();
    }

    public void startListeningForChromecasts() {
        // Active scanning searches for devices while the callback stays registered, so pair each
        // start with a stop.
        mediaRouter.addCallback(mediaRouteSelector, callback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    }

    public void stopListeningForChromecasts() {
        mediaRouter.removeCallback(callback);
    }

    public void initCastButton(Menu menu, int menuId) {
        MenuItem mediaRouteMenuItem = menu.findItem(menuId);

        // The menu item must carry a MediaRouteActionProvider, such as the Black or Yellow
        // providers, or this cast fails.
        MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider)MenuItemCompat.getActionProvider(mediaRouteMenuItem);
        mediaRouteActionProvider.setRouteSelector(mediaRouteSelector);
    }

}
