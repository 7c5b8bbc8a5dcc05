/*
 * Connects PlaylistDetailHeaderFragment to the Android lifecycle: building from a Bundle, service
 * lookup, view binding, click listeners and broadcast routing. onCreate reads the arguments,
 * fetches the service instances and registers six receivers on the activity, and onDestroy
 * unregisters the same six. After onViewCreated, the notifier calls onViewChanged, which looks up
 * each view, attaches listeners and finally calls init. onDestroyView sets the view references to
 * null, while the playlist data and services stay set.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil_;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.db.PlaylistService_;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.download.DownloadService_;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService_;
import com.garlerio.access.apps.musicplayer.player.AsyncPlayerController;
import com.garlerio.access.apps.musicplayer.view.AlbumStackView;

import de.sydevia.cloud.analytics.TrackingServiceProvider;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class PlaylistDetailHeaderFragment_
    extends PlaylistDetailHeaderFragment
    implements HasViews, OnViewChangedListener
{


    /**
     * Root view returned by onCreateView. findViewById searches only inside it and returns null
     * while it is unset or after onDestroyView.
     */
    private View contentView_;

    public static PlaylistDetailHeaderFragment_.FragmentBuilder_ builder() {
        return new PlaylistDetailHeaderFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ registers the listener, so
        // the registration lands on onViewChangedNotifier_. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so arguments, services and filters are ready before the
        // receivers are registered below.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registering on the activity means each receiver is tied to the activity context;
        // onDestroy removes the same six.
        getActivity().registerReceiver(onPlaylistChangedReceiver_, intentFilter1_);
        getActivity().registerReceiver(onPlaylistUpdateReceivedReceiver_, intentFilter2_);
        getActivity().registerReceiver(onConnectivityChangedReceiver_, intentFilter3_);
        getActivity().registerReceiver(onDownloadSuccessfulReceivedReceiver_, intentFilter4_);
        getActivity().registerReceiver(onDownloadRemovedReceivedReceiver_, intentFilter5_);
        // intentFilter2_ is shared, so every PLAYLIST_UPDATED broadcast reaches both
        // onPlaylistUpdateReceived and onPlaylistUpdatedReceived.
        getActivity().registerReceiver(onPlaylistUpdatedReceivedReceiver_, intentFilter2_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Lets onViewChanged look up views through HasViews, scoped to this fragment's root view.
     */
    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent defines no onCreateView, so Fragment's default returns null and the header
        // layout is inflated without being attached to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.playlist_detail_header_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the bound views so the fragment no longer refers to the old view hierarchy.
        super.onDestroyView();
        contentView_ = null;
        icon = null;
        covers = null;
        name = null;
        amountTitles = null;
        edit = null;
        menu = null;
        playRandom = null;
        makeOffline = null;
        removeOffline = null;
        playListInfo = null;
    }

    /**
     * Arguments are injected before the services are fetched. The filters must be filled here,
     * before onCreate registers the receivers. intentFilter3_ matches both the app's own
     * connectivity action and the platform's connectivity change.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        albumCoverService = AlbumCoverService_.getInstance_(getActivity());
        playlistUtil = PlaylistUtil_.getInstance_(getActivity());
        playlistService = PlaylistService_.getInstance_(getActivity());
        playerController = AsyncPlayerController.create(getActivity());
        downloadService = DownloadService_.getInstance_(getActivity());
        connectivityUtil = ConnectivityUtil_.getInstance_(getActivity());
        trackingService = TrackingServiceProvider.getInstance(getActivity());
        intentFilter1_.addAction("com.garlerio.access.apps.musicplayer.PLAYLIST_CHANGED");
        intentFilter2_.addAction("com.garlerio.access.apps.musicplayer.PLAYLIST_UPDATED");
        intentFilter3_.addAction("com.garlerio.access.apps.musicplayer.connectivity.UPDATE");
        intentFilter3_.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter4_.addAction("com.garlerio.access.apps.musicplayer.DOWNLOAD_SUCCESSFUL");
        intentFilter5_.addAction("com.garlerio.access.apps.musicplayer.DOWNLOAD_REMOVED");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged once the view exists, through the notifier that was set up in
        // onCreate.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the layout lacks that id, which is why the listeners below
        // are attached only to non-null views.
        icon = ((ImageView) hasViews.findViewById(R.id.playlist_header_icon));
        covers = ((AlbumStackView) hasViews.findViewById(R.id.playlist_header_covers));
        name = ((TextView) hasViews.findViewById(R.id.playlist_header_name));
        amountTitles = ((TextView) hasViews.findViewById(R.id.playlist_header_amount_titles));
        edit = ((ImageView) hasViews.findViewById(R.id.playlist_header_edit));
        menu = ((ImageView) hasViews.findViewById(R.id.playlist_header_menu));
        playRandom = hasViews.findViewById(R.id.playlist_header_play_random);
        makeOffline = hasViews.findViewById(R.id.playlist_header_offline);
        removeOffline = hasViews.findViewById(R.id.playlist_header_offline_remove);
        playListInfo = ((TextView) hasViews.findViewById(R.id.playlist_header_playlist));
        if (edit != null) {
            // Clicking the edit icon opens the edit dialog through onStackClicked.
            edit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onStackClicked();
                }

            });
        }
        if (playRandom != null) {
            playRandom.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onPlayRandomClicked();
                }

            });
        }
        if (makeOffline != null) {
            makeOffline.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onMakeOfflineClicked();
                }

            });
        }
        if (removeOffline != null) {
            removeOffline.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onRemoveOfflineClicked();
                }

            });
        }
        if (menu != null) {
            menu.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onMenuClicked();
                }

            });
        }
        // Called last, after every field is bound, because init writes to these views.
        init();
    }

    /**
     * A field is set only when its key is present. Missing keys keep the Java defaults: null
     * playlist, entries and header type, and editable false.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(PLAYLIST_ARG)) {
                playlist = ((PlayList) args.getParcelable(PLAYLIST_ARG));
            }
            if (args.containsKey(EDITABLE_ARG)) {
                editable = (args.getBoolean(EDITABLE_ARG));
            }
            if (args.containsKey(PLAYLIST_ENTRIES_ARG)) {
                playlistEntries = (args.getParcelableArrayList(PLAYLIST_ENTRIES_ARG));
            }
            if (args.containsKey(HEADER_TYPE_ARG)) {
                headerType = ((HeaderType) args.getSerializable(HEADER_TYPE_ARG));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, while getActivity still returns the activity the receivers
        // were registered on.
        getActivity().unregisterReceiver(onPlaylistChangedReceiver_);
        getActivity().unregisterReceiver(onPlaylistUpdateReceivedReceiver_);
        getActivity().unregisterReceiver(onConnectivityChangedReceiver_);
        getActivity().unregisterReceiver(onDownloadSuccessfulReceivedReceiver_);
        getActivity().unregisterReceiver(onDownloadRemovedReceivedReceiver_);
        getActivity().unregisterReceiver(onPlaylistUpdatedReceivedReceiver_);
        super.onDestroy();
    }

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * These keys are shared by the builder and injectFragmentArguments_; renaming one without the
     * other loses that argument.
     */
    public final static String PLAYLIST_ARG = "playlist";
    public final static String EDITABLE_ARG = "editable";
    public final static String PLAYLIST_ENTRIES_ARG = "playlistEntries";
    public final static String HEADER_TYPE_ARG = "headerType";


    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Each receiver only forwards the intent to the matching parent method; with no handler given
     * to registerReceiver, delivery happens on the main thread.
     */
    private final BroadcastReceiver onPlaylistChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onPlaylistChanged(intent);
        }

    };


    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver onPlaylistUpdateReceivedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onPlaylistUpdateReceived(intent);
        }

    };


    private final IntentFilter intentFilter3_ = new IntentFilter();
    private final BroadcastReceiver onConnectivityChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectivityChanged(intent);
        }

    };


    private final IntentFilter intentFilter4_ = new IntentFilter();
    private final BroadcastReceiver onDownloadSuccessfulReceivedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadSuccessfulReceived(intent);
        }

    };


    private final IntentFilter intentFilter5_ = new IntentFilter();
    private final BroadcastReceiver onDownloadRemovedReceivedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadRemovedReceived(intent);
        }

    };


    /**
     * Has no filter of its own; it is registered with intentFilter2_.
     */
    private final BroadcastReceiver onPlaylistUpdatedReceivedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onPlaylistUpdatedReceived(intent);
        }

    };


    /**
     * Collects values in the inherited args Bundle, which build hands to a new fragment as its
     * arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<PlaylistDetailHeaderFragment_.FragmentBuilder_, PlaylistDetailHeaderFragment>
    {


        @Override
        public PlaylistDetailHeaderFragment build() {
            PlaylistDetailHeaderFragment_ fragment_ = new PlaylistDetailHeaderFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public PlaylistDetailHeaderFragment_.FragmentBuilder_ playlist(PlayList playlist) {
            // The playlist and entries are stored as parcelables and the header type as a
            // serializable enum; injectFragmentArguments_ reads each back with the matching
            // getter.
            args.putParcelable(PlaylistDetailHeaderFragment_.PLAYLIST_ARG, playlist);
            return this;
        }

        public PlaylistDetailHeaderFragment_.FragmentBuilder_ editable(boolean editable) {
            args.putBoolean(PlaylistDetailHeaderFragment_.EDITABLE_ARG, editable);
            return this;
        }

        public PlaylistDetailHeaderFragment_.FragmentBuilder_ playlistEntries(ArrayList<Title> playlistEntries) {
            args.putParcelableArrayList(PlaylistDetailHeaderFragment_.PLAYLIST_ENTRIES_ARG, playlistEntries);
            return this;
        }

        public PlaylistDetailHeaderFragment_.FragmentBuilder_ headerType(HeaderType headerType) {
            args.putSerializable(PlaylistDetailHeaderFragment_.HEADER_TYPE_ARG, headerType);
            return this;
        }

    }

}
