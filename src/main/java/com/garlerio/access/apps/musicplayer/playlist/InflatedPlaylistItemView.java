/*
 * Builds a playlist row view in code and binds its child views once the layout is inflated. The
 * constructor, through initServices, registers this view as a listener on its own notifier and
 * fetches a ConnectivityUtil. create then calls onFinishInflate, which inflates the row layout
 * into this view and fires the notifier, so onViewChanged looks up the children, assigns the
 * inherited fields and wires the menu button. The registration must happen before the first
 * onFinishInflate, or the notifier would have no listener and the fields would stay null.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil_;
import com.garlerio.access.apps.musicplayer.view.AlbumStackView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InflatedPlaylistItemView
    extends PlaylistItemView
    implements OnViewChangedListener
{

    private boolean inflated_ = false;
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public InflatedPlaylistItemView(Context context, boolean isUiMode_) {
        super(context, isUiMode_);
        initServices();
    }

    /**
     * Calls onFinishInflate directly because a view built in code, and not inflated from XML,
     * never gets that callback on its own.
     */
    public static PlaylistItemView create(Context context, boolean isUiMode) {
        InflatedPlaylistItemView instance_ = new InflatedPlaylistItemView(context, isUiMode);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        // inflate the layout only once, then bind its views
        if (!inflated_) {
            inflated_ = true;
            // Inflates the row layout with this view as the parent, so the children become this
            // view's own children.
            inflate(getContext(), R.layout.playlist_item_view, this);
            viewChangedNotifier.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void initServices() {
        // registerOnViewChangedListener adds to whichever notifier is installed at that moment, so
        // this view's notifier is swapped in first and the previous one is put back afterwards,
        // leaving the shared slot as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        connectivityUtil = ConnectivityUtil_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews view) {
        albumStackView = ((AlbumStackView) view.findViewById(R.id.playlist_item_album));
        offlineStateIcon = ((ImageView) view.findViewById(R.id.playlist_item_offline_state));
        titleView = ((TextView) view.findViewById(R.id.playlist_item_name));
        countView = ((TextView) view.findViewById(R.id.playlist_item_num_titles));
        menuButton = ((ImageView) view.findViewById(R.id.playlist_item_menu));
        if (menuButton!= null) {
            menuButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    InflatedPlaylistItemView.this.showPopupMenu();
                }

            }
            );
        }
        // Runs last because it reads menuButton, which is only assigned a few lines above.
        updateMenuVisibility();
    }

}
