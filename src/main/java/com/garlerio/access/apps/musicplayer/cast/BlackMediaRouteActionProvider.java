/*
 * Supplies the cast route button for menus. It builds a plain MediaRouteButton whose context is
 * wrapped in the light app theme, so the button takes that theme's styling.
 */
package com.garlerio.access.apps.musicplayer.cast;

import android.content.Context;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.view.ContextThemeWrapper;

import com.garlerio.access.apps.musicplayer.R;

public class BlackMediaRouteActionProvider extends MediaRouteActionProvider {

    public BlackMediaRouteActionProvider(Context context) {
        super(context);
    }

    /**
     * @see android.support.v7.app.MediaRouteActionProvider#onCreateMediaRouteButton()
     */
    @Override
    public MediaRouteButton onCreateMediaRouteButton() {
        // Each call builds a new button. The theme wrapper affects only this button's styling, not
        // the context of the menu.
        return new MediaRouteButton(new ContextThemeWrapper(getContext(), R.style.MusicAppThemeLight));
    }
}
