package com.garlerio.access.apps.musicplayer.view;

import android.content.Context;
import android.widget.ProgressBar;

import com.garlerio.access.apps.musicplayer.R;

import org.a.a.b.c;

public final class InflatedProgressOverlay extends ProgressOverlay implements org.a.a.b.a, org.a.a.b.b {

    private boolean inflated = false;

    /**
     * onFinishInflate is called by hand because a view built in code never gets it from an
     * inflater.
     */
    public static ProgressOverlay createInflated(Context context) {
	InflatedProgressOverlay i = new InflatedProgressOverlay(context);
	i.onFinishInflate();
	return i;
    }

    private final c injector = new c();

    public InflatedProgressOverlay(Context context) {
	super(context);
	setUpInjector();
    }

    @Override
    public void onFinishInflate() {
	// The guard inflates the child layout once, even if onFinishInflate runs again.
	if (!inflated) {
	    inflated = true;
	    inflate(getContext(), R.layout.refresh_progress, this);
	    // The view lookup must follow inflate, because onViewChanged looks up R.id.progress among
	    // the inflated children.
	    injector.a((org.a.a.b.a) this);
	}

	super.onFinishInflate();
    }

    // Registers this view as listener on its own notifier, then restores the previous one
    private void setUpInjector() {
	c previousHolder = c.a(injector);
	c.a((org.a.a.b.b) this);
	c.a(previousHolder);
    }

    @Override
    public void onViewChanged(org.a.a.b.a source) {
	progressBar = (ProgressBar) source.findViewById(R.id.progress);
	tintIndeterminate();
    }
}
