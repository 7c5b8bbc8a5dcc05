/*
 * Wires an AlbumCoverView to its layout and services. The constructor registers this instance as
 * view listener on its own notifier and fetches the connectivity helper. createInstance then calls
 * onFinishInflate, which inflates the item layout into this view and notifies, so onViewChanged
 * assigns the child views. Only after that call are the fields usable by bindAlbum and the other
 * binders.
 */
package com.garlerio.access.apps.musicplayer.album;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil_;

public final class AlbumCoverViewWithInflation extends com.garlerio.access.apps.musicplayer.album.AlbumCoverView implements org.androidannotations.api.view.OnViewChangedListener {
    private boolean inflated;
    private final org.androidannotations.api.view.OnViewChangedNotifier viewInjector;

    public AlbumCoverViewWithInflation(Context context) {
        super(context);
        this.inflated = false;
        this.viewInjector = new org.androidannotations.api.view.OnViewChangedNotifier();
        this.initDependencies();
    }

    public static AlbumCoverView createInstance(Context context) {
        AlbumCoverViewWithInflation instance = new AlbumCoverViewWithInflation(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        // The flag makes inflation happen once even if onFinishInflate is called again, for
        // example by the framework.
        if(!this.inflated) {
            this.inflated = true;
            inflate(this.getContext(), R.layout.album_cover_item_view, this);
            this.viewInjector.notifyViewChanged(this::findViewById);
        }

        super.onFinishInflate();
    }

    private void initDependencies() {
        // The static current notifier is swapped for this view's own one so the registration lands
        // there, then restored so other components keep theirs.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(this.viewInjector);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        this.connectivityUtil = ConnectivityUtil_.getInstance_(this.getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        this.coverImageView = (ImageView)hasViews.findViewById(R.id.album_cover_image);
        this.albumNameView = (TextView)hasViews.findViewById(R.id.album_cover_name);
        this.artistNameView = (TextView)hasViews.findViewById(R.id.album_cover_artist);
        this.offlineStateView = (ImageView)hasViews.findViewById(R.id.album_cover_offline_state);
        this.blockingView = hasViews.findViewById(R.id.blocking_view);
    }
}
