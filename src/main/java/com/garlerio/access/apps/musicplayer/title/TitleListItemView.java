/*
 * Wires a TitleItemView row by hand instead of inflating it from XML. The constructor's init makes
 * this view's own notifier current, registers the view as its listener, assigns the playback
 * controller, connectivity helper and download status painter, and restores the previous notifier.
 * createInflated then calls onFinishInflate, which inflates titlelist_item_view once and has the
 * notifier call onViewChanged. That callback binds the container, drag handle, cover, text views,
 * now-playing indicator, blocking overlay and sync icon, and attaches the menu click handler. init
 * has to run first, or onViewChanged is never called.
 */
package com.garlerio.access.apps.musicplayer.title;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil_;
import com.garlerio.access.apps.musicplayer.download.DownloadStatusPainter_;
import com.garlerio.access.apps.musicplayer.player.AsyncPlayerController;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TitleListItemView
        extends TitleItemView
        implements OnViewChangedListener {


    /**
     * Keeps a repeated onFinishInflate call from inflating the layout a second time.
     */
    private boolean inflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public TitleListItemView(Context context) {
        super(context);
        init();
    }


    public static TitleItemView createInflated(Context context) {
        TitleListItemView view = new TitleListItemView(context);
        // A view built in code gets no framework onFinishInflate, so this call is the only step
        // that inflates and binds its children.
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.titlelist_item_view, this);
            // The notifier calls onViewChanged with this view's findViewById as the lookup.
            viewNotifier.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    // Injects the beans while this view is registered for view change notifications.
    private void init() {
        // Restoring the returned notifier afterwards limits the listener registration to this
        // view's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        playbackController = AsyncPlayerController.create(getContext());
        connectivityUtil = ConnectivityUtil_.getInstance_(getContext());
        downloadStatusPainter = DownloadStatusPainter_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        container = (LinearLayout) hasViews.findViewById(R.id.container);
        dragHandle = (ImageView) hasViews.findViewById(R.id.title_list_drag_handle);
        coverImage = (ImageView) hasViews.findViewById(R.id.title_list_item_cover_image);
        titleText = (TextView) hasViews.findViewById(R.id.title_list_item_title);
        // Two artist views are bound: the bottom one to artistSubtitleText and the right-hand one
        // to artistText.
        artistSubtitleText = (TextView) hasViews.findViewById(R.id.title_list_item_artist_bottom);
        artistText = (TextView) hasViews.findViewById(R.id.title_list_item_artist_right);
        durationText = (TextView) hasViews.findViewById(R.id.title_list_item_duration);
        menuAnchor = hasViews.findViewById(R.id.title_list_item_menu);
        nowPlayingIndicator = (ImageView) hasViews.findViewById(R.id.title_now_playing);
        // The overlay field takes the blocking_view id, and the sync icon field takes the offline
        // id.
        offlineOverlay = hasViews.findViewById(R.id.blocking_view);
        syncIconView = hasViews.findViewById(R.id.offline);

        // The layout may lack the menu anchor, so the click handler is attached only when the
        // lookup found one.
        if (menuAnchor != null) {
            menuAnchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap reaches the overflow menu only after inflation has bound the anchor.
                    TitleListItemView.this.showOverflowMenu();
                }
            });
        }
    }

}
