/*
 * A media route button that replaces its remote indicator with a copy tinted yellow and adds
 * uniform padding. The shorter constructors chain to the three-argument one, so every path applies
 * both.
 */
package com.garlerio.access.apps.musicplayer.cast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.MediaRouteButton;
import android.util.AttributeSet;

import com.garlerio.access.apps.musicplayer.R;

public class YellowMediaRouteButton extends MediaRouteButton
{
    public YellowMediaRouteButton(Context context) {
        this(context, null);
    }

    public YellowMediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YellowMediaRouteButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Drawable button = ContextCompat.getDrawable(context, R.drawable.mr_button_dark);
        // The drawable is swapped only when it loaded and has a constant state. Otherwise the
        // button keeps its default indicator.
        if (button != null && button.getConstantState() != null) {
            button = DrawableCompat.wrap(button);
            DrawableCompat.setTint(button, ContextCompat.getColor(context, R.color.yellow_500));
            setRemoteIndicatorDrawable(button);
        }

        // One dimension gives the padding on all four sides.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.spacing_14);
        setPadding(padding, padding, padding, padding);
    }


}
