/*
 * Gives the connectivity banner its layout and view bindings. The constructor registers the view
 * as a listener on its own notifier, and onFinishInflate inflates the layout once and notifies
 * that notifier. onViewChanged then looks up the icon, the description and the container. build
 * lets code create the view and run that inflation step directly.
 */
package com.garlerio.access.apps.musicplayer.connectivity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlerio.access.apps.musicplayer.R;

import de.sydevia.cloud.utilities.view.StyledTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConnectivityStateView_ extends ConnectivityStateView
    implements OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ConnectivityStateView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ConnectivityStateView build(Context context, AttributeSet attrs) {
        ConnectivityStateView_ instance = new ConnectivityStateView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second call from adding the layout again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.connectivity_state_view, this);
            onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped just long enough to register this view, then restored so
        // other registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        icon = (ImageView) hasViews.findViewById(R.id.connectivity_icon);
        description = (StyledTextView) hasViews.findViewById(R.id.connectivity_description);
        container = (LinearLayout) hasViews.findViewById(R.id.main_offline_state);
    }

}
