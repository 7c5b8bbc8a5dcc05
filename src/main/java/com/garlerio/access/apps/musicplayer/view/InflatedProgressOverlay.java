/*
 * Builds a progress overlay from the refresh_progress layout and wires its progress bar through an
 * AndroidAnnotations view-change notifier. The constructor registers this view on its own private
 * notifier. createInflated then calls onFinishInflate, which inflates the layout once and fires
 * that notifier. onViewChanged then looks up the bar and tints it.
 */
package com.garlerio.access.apps.musicplayer.view;

import android.content.Context;
import android.widget.ProgressBar;

import com.garlerio.access.apps.musicplayer.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InflatedProgressOverlay extends ProgressOverlay implements org.androidannotations.api.view.OnViewChangedListener {

    /**
     * Guards against a second onFinishInflate call adding the layout's children again.
     */
    private boolean inflated = false;

    public static ProgressOverlay createInflated(Context context) {
	InflatedProgressOverlay i = new InflatedProgressOverlay(context);
	i.onFinishInflate();
	return i;
    }

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public InflatedProgressOverlay(Context context) {
	super(context);
	setUpInjector();
    }

    @Override
    public void onFinishInflate() {
	if (!inflated) {
	    inflated = true;
	    inflate(getContext(), R.layout.refresh_progress, this);
	    // Has to follow inflate, because the id lookup in onViewChanged only finds children once
	    // they have been added to this view.
	    injector.notifyViewChanged(this::findViewById);
	}

	super.onFinishInflate();
    }

    // Registers this view as listener on its own notifier, then restores the previous one
    private void setUpInjector() {
	OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
	OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
	OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews source) {
	// progressBar stays null until this runs, and tintIndeterminate dereferences it.
	progressBar = (ProgressBar) source.findViewById(R.id.progress);
	tintIndeterminate();
    }
}
