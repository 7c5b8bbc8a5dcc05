/*
 * Builds a GenreItemView in code, inflating its layout into itself once and binding the cover and
 * name fields through an AndroidAnnotations view-changed notifier. The constructor registers the
 * listener, and createAndInflate then triggers inflation and binding.
 */
package com.garlerio.access.apps.musicplayer.genre;

import android.content.Context;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.view.DynamicCoverView;

public final class GenreItemViewInstance extends GenreItemView implements org.androidannotations.api.view.OnViewChangedListener {

    private boolean initialized = false;

    private final org.androidannotations.api.view.OnViewChangedNotifier notifier = new org.androidannotations.api.view.OnViewChangedNotifier();


    /**
     * onFinishInflate is called by hand because a view built in code, not from XML, never gets
     * this call from the framework.
     */
    public static GenreItemView createAndInflate(Context context) {
        GenreItemViewInstance instance = new GenreItemViewInstance(context);
        instance.onFinishInflate();
        return instance;
    }


    public GenreItemViewInstance(Context context) {
        super(context);
        initViewNotifier();
    }


    @Override
    public void onFinishInflate() {
        // The guard keeps a second onFinishInflate call from adding the layout's children again.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.genre_item_view, this);
            // Hands findViewById to every registered listener, which is how onViewChanged below
            // fills the fields.
            this.notifier.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }


    private void initViewNotifier() {
        // Makes this view's notifier current so the registration lands on it, then restores the
        // previous one so an enclosing builder keeps its own notifier.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(this.notifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }


    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        covers = (DynamicCoverView) hasViews.findViewById(R.id.genre_item_covers);
        nameView = (TextView) hasViews.findViewById(R.id.genre_item_name);
    }
}
