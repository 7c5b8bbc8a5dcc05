/*
 * Supplies the lifecycle wiring for the album detail header fragment. In onCreate it makes its own
 * view-change notifier current, reads the album and titles from the arguments, obtains the
 * services and player controller, and registers two activity-level broadcast receivers before the
 * previous notifier is put back. Once the view exists, onViewCreated fires the notifier, which
 * runs onViewChanged to look up the cover, text and button views, attach click handlers and call
 * initViews. onDestroyView drops the view references, onDestroy unregisters both receivers, and
 * FragmentBuilder_ packs the album and titles into the argument Bundle.
 */
package com.garlerio.access.apps.musicplayer.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil_;
import com.garlerio.access.apps.musicplayer.db.Album;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.db.TitleService_;
import com.garlerio.access.apps.musicplayer.download.DownloadService_;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService_;
import com.garlerio.access.apps.musicplayer.player.AsyncPlayerController;
import de.sydevia.cloud.analytics.TrackingServiceProvider;

import java.util.ArrayList;

public final class AlbumDetailsTitleFragment_
        extends AlbumDetailsTitleFragment
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    /**
     * Argument keys shared by FragmentBuilder_ (writing) and injectFragmentArguments_ (reading);
     * both sides must use the same strings or the fields stay unset.
     */
    public static final String ALBUM_ARG = "album";
    public static final String TITLES_ARG = "titles";
    /**
     * Collects the listener registered in init_ while this notifier is current, and is fired from
     * onViewCreated.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ =
            new org.androidannotations.api.view.OnViewChangedNotifier();
    private final IntentFilter onAlbumUpdatedReceivedIntentFilter_ =
            new IntentFilter();
    /**
     * Registered on the activity without a handler, so onReceive runs on the main thread and can
     * touch views directly.
     */
    private final BroadcastReceiver onAlbumUpdatedReceivedReceiver_ =
            new BroadcastReceiver(){

                @Override
                public void onReceive(Context context, Intent intent) {
                    AlbumDetailsTitleFragment_.this.onAlbumUpdatedReceived(intent);
                }
            };
    private View contentView_;
    private final IntentFilter onConnectivityChangedIntentFilter_ =
            new IntentFilter();
    private final BroadcastReceiver onConnectivityChangedReceiver_ =
            new BroadcastReceiver(){

                @Override
                public void onReceive(Context context, Intent intent) {
                    AlbumDetailsTitleFragment_.this.onConnectivityChanged(intent);
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registerOnViewChangedListener call in
        // init_ attach to it; the old notifier is restored once onCreate's setup is finished.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier =
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the album, titles and services are already assigned when
        // the superclass's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Each registration here is paired with an unregisterReceiver in onDestroy on the same
        // activity.
        getActivity().registerReceiver(onAlbumUpdatedReceivedReceiver_, onAlbumUpdatedReceivedIntentFilter_);
        getActivity().registerReceiver(onConnectivityChangedReceiver_, onConnectivityChangedIntentFilter_);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView; the null checks in
        // onViewChanged depend on this.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence; the detail layout is inflated only
        // when the superclass returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.album_detail_title_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the bound views means none are held after the view hierarchy is gone;
        // onViewChanged binds them again the next time a view is created.
        contentView_ = null;
        coverImageView = null;
        titleTextView = null;
        artistTextView = null;
        yearAndTitleCountTextView = null;
        offlineButtonView = null;
        offlineRemoveButtonView = null;
    }

    private void init_(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        injectFragmentArguments_();
        // getActivity is non-null here because init_ is only called from onCreate.
        titleService = TitleService_.getInstance_(getActivity());
        albumCoverService = AlbumCoverService_.getInstance_(getActivity());
        // A new player controller is created on every onCreate, unlike the services, which come
        // from getInstance_.
        playerController = AsyncPlayerController.create(getActivity());
        downloadService = DownloadService_.getInstance_(getActivity());
        connectivityUtil = ConnectivityUtil_.getInstance_(getActivity());
        trackingService = TrackingServiceProvider.create(getActivity());
        onAlbumUpdatedReceivedIntentFilter_.addAction("com.garlerio.access.apps.musicplayer.ALBUM_UPDATED");
        // Both the app's own connectivity update action and the system CONNECTIVITY_CHANGE action
        // are routed to onConnectivityChanged.
        onConnectivityChangedIntentFilter_.addAction("com.garlerio.access.apps.musicplayer.connectivity.UPDATE");
        onConnectivityChangedIntentFilter_.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes this fragment as HasViews, so the lookups in onViewChanged go through
        // findViewById on contentView_.
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Any lookup yields null if the layout lacks that id; the click-listener setup below
        // checks each view before using it.
        coverImageView = (ImageView) hasViews.findViewById(R.id.album_detail_cover_image);
        titleTextView = (TextView) hasViews.findViewById(R.id.album_detail_album_title);
        artistTextView = (TextView) hasViews.findViewById(R.id.album_detail_album_artist);
        yearAndTitleCountTextView = (TextView) hasViews.findViewById(R.id.album_detail_year_and_titlecount);
        offlineButtonView = (ImageButton) hasViews.findViewById(R.id.album_detail_offline);
        offlineRemoveButtonView = (ImageButton) hasViews.findViewById(R.id.album_detail_offline_remove);
        // The shuffle and add-to-playlist views are not kept in fields; only their click listeners
        // are attached.
        View viewPlayShuffle = hasViews.findViewById(R.id.album_detail_play_shuffle);
        View viewAddToPlaylist = hasViews.findViewById(R.id.album_detail_add_to_playlist);
        if (offlineButtonView!= null) {
            offlineButtonView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AlbumDetailsTitleFragment_.this.onOfflineButton();
                }
            });
        }
        if (offlineRemoveButtonView!= null) {
            offlineRemoveButtonView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AlbumDetailsTitleFragment_.this.onRemoveOfflineClicked();
                }
            });
        }
        if (viewPlayShuffle!= null) {
            viewPlayShuffle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AlbumDetailsTitleFragment_.this.onPlayShuffle();
                }
            });
        }
        if (viewAddToPlaylist!= null) {
            viewAddToPlaylist.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AlbumDetailsTitleFragment_.this.onAlbumAddToPlaylist();
                }
            });
        }
        // Called last, so initViews sees every field bound above.
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Without arguments, album and titles keep whatever values they already had.
        if (args!= null) {
            if (args.containsKey(ALBUM_ARG)) {
                // A key that is present but holds null still overwrites the field with null.
                album = ((Album) args.getParcelable(ALBUM_ARG));
            }
            if (args.containsKey(TITLES_ARG)) {
                titles = args.getParcelableArrayList(TITLES_ARG);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy happens while getActivity still returns the hosting
        // activity.
        getActivity().unregisterReceiver(onAlbumUpdatedReceivedReceiver_);
        getActivity().unregisterReceiver(onConnectivityChangedReceiver_);
        super.onDestroy();
    }

    /**
     * Fluent builder over the base FragmentBuilder's args Bundle; the album and titles setters may
     * be called in any order before build.
     */
    public static class FragmentBuilder_
            extends org.androidannotations.api.builder.FragmentBuilder<FragmentBuilder_, AlbumDetailsTitleFragment> {


        @Override
        public AlbumDetailsTitleFragment build() {
            AlbumDetailsTitleFragment_ fragment_ = new AlbumDetailsTitleFragment_();
            // Arguments are set on the fresh instance before it is attached, which is when
            // setArguments is allowed.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ album(Album album) {
            args.putParcelable(ALBUM_ARG, album);
            return this;
        }

        public FragmentBuilder_ titles(ArrayList<Title> titles) {
            args.putParcelableArrayList(TITLES_ARG, titles);
            return this;
        }

    }

}
