/*
 * Wires a TitleItemView2 row by hand instead of inflating it from XML. The constructor runs init,
 * which makes this view's own notifier current, registers the view as its listener, assigns the
 * player controller, connectivity helper and download status painter, and then restores the
 * previous notifier. createInflated then calls onFinishInflate. That call inflates
 * simple_titlelist_item_view once and has the notifier call onViewChanged, which binds the child
 * view fields and the menu click handler. init has to run before onFinishInflate, because without
 * the registration onViewChanged is never called and every view field stays null.
 */
package com.garlerio.access.apps.musicplayer.title;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil_;
import com.garlerio.access.apps.musicplayer.download.DownloadStatusPainter_;
import com.garlerio.access.apps.musicplayer.player.AsyncPlayerController;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SimpleTitleItemView
        extends TitleItemView2
        implements OnViewChangedListener {



    /**
     * Guards against inflating the layout twice, for example if onFinishInflate is called again
     * after createInflated.
     */
    private boolean inflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public SimpleTitleItemView(Context context) {
        super(context);
        init();
    }


    public static TitleItemView2 createInflated(Context context) {
        SimpleTitleItemView item = new SimpleTitleItemView(context);
        // The framework calls onFinishInflate only for views inflated from XML, so a view built in
        // code has to call it itself to get its children.
        item.onFinishInflate();
        return item;
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.simple_titlelist_item_view, this);
            // Passes this view's findViewById as the HasViews lookup, which triggers onViewChanged
            // on the listener registered in init.
            viewNotifier.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    // Injects the beans while this view is registered for view change notifications.
    private void init() {
        // replaceNotifier returns the notifier that was current before; restoring it at the end
        // limits the registration to this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        playerEventBus = AsyncPlayerController.create(getContext());
        connectivityUtil = ConnectivityUtil_.getInstance_(getContext());
        downloadStatusPainter = DownloadStatusPainter_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        offlineView = hasViews.findViewById(R.id.offline);
        coverImage = (ImageView) hasViews.findViewById(R.id.title_list_item_cover_image);
        titleText = (TextView) hasViews.findViewById(R.id.title_list_item_title);
        nowPlayingIcon  = (ImageView) hasViews.findViewById(R.id.title_now_playing);
        artistText = (TextView) hasViews.findViewById(R.id.title_list_item_artist_bottom);
        durationText = (TextView) hasViews.findViewById(R.id.title_list_item_duration);
        menuButton = (ImageView) hasViews.findViewById(R.id.title_list_item_menu);
        blockingView = hasViews.findViewById(R.id.blocking_view);

        // The layout may lack the menu view, so the click handler is attached only when the lookup
        // found one.
        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // showPopupMenu opens nothing while the row's actions are disabled.
                    SimpleTitleItemView.this.showPopupMenu();
                }
            });
        }
    }

}
