/*
 * Base frame layout that holds the progress bar field, which the inflated subclass fills in and
 * tints; create hands back that subclass already inflated.
 */
package com.garlerio.access.apps.musicplayer.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.garlerio.access.apps.musicplayer.R;

public class ProgressOverlay extends FrameLayout {
    ProgressBar progressBar;

    public static ProgressOverlay create(Context context) {
	return InflatedProgressOverlay.createInflated(context);
    }

    public ProgressOverlay(Context context) {
	super(context);
    }

    void tintIndeterminate() {
	// Precondition: progressBar must already be set. Multiplies the spinner's indeterminate
	// drawable by the yellow_500 colour.
	progressBar.getIndeterminateDrawable().setColorFilter(getContext().getResources().getColor(R.color.yellow_500), PorterDuff.Mode.MULTIPLY);
    }
}
