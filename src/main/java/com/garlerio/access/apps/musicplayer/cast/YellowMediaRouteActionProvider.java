/*
 * Supplies the cast route button for menus as a yellow-tinted button whose context is wrapped in
 * the main app theme.
 */
package com.garlerio.access.apps.musicplayer.cast;

import android.content.Context;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.view.ContextThemeWrapper;

import com.garlerio.access.apps.musicplayer.R;

public class YellowMediaRouteActionProvider extends MediaRouteActionProvider {

    public YellowMediaRouteActionProvider(Context context) {
        super(context);
    }

    /**
     * @see android.support.v7.app.MediaRouteActionProvider#onCreateMediaRouteButton()
     */
    @Override
    public MediaRouteButton onCreateMediaRouteButton() {
        // Each call builds a new tinted button. The tint and the padding are set in its
        // constructor.
        return new YellowMediaRouteButton(new ContextThemeWrapper(getContext(), R.style.MusicAppTheme));
    }
}
