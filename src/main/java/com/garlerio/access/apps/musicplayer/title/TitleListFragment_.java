/*
 * Supplies the base fragment's services, view and broadcast receivers. init_ assigns the title
 * service, player controller and tracking service and fills six intent filters, and onCreate
 * registers one receiver per filter that forwards to the matching base handler. The view is
 * inflated in onCreateView, and onViewCreated notifies this instance so onViewChanged can look up
 * the list and run init. Receivers live from onCreate to onDestroy, while view references are
 * dropped in onDestroyView.
 */
package com.garlerio.access.apps.musicplayer.title;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.db.TitleService_;
import com.garlerio.access.apps.musicplayer.player.AsyncPlayerController;

import de.sydevia.cloud.analytics.TrackingServiceProvider;

public final class TitleListFragment_ extends TitleListFragment implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Holds the view-change listener registered in init_; onViewCreated notifies it.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    private View contentView_;
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Each receiver only forwards to a base handler; the filter declared just before it decides
     * which actions reach it.
     */
    private final BroadcastReceiver onReloadMusicDoneReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(
            Context context,
            Intent intent) {
            onReloadMusicDone();
        }

    };
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver onOfflineOnlyChangedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(
            Context context,
            Intent intent) {
            onOfflineOnlyChanged();
        }

    };
    private final IntentFilter intentFilter3_ = new IntentFilter();
    private final BroadcastReceiver onNowPlayingChangedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(
            Context context,
            Intent intent) {
            onNowPlayingChanged(intent);
        }

    };
    private final IntentFilter intentFilter4_ = new IntentFilter();
    private final BroadcastReceiver onPlayerStateChangedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(
            Context context,
            Intent intent) {
            onPlayerStateChanged(intent);
        }

    };
    private final IntentFilter intentFilter5_ = new IntentFilter();
    private final BroadcastReceiver onConnectionChangedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(
            Context context,
            Intent intent) {
            onConnectionChanged();
        }

    };
    private final IntentFilter intentFilter6_ = new IntentFilter();
    private final BroadcastReceiver onDownloadStateChangedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(
            Context context,
            Intent intent) {
            onDownloadStateChanged(intent);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The local notifier is made current so init_ registers this fragment with it, and the
        // previous one is restored at the end. init_ must run before super.onCreate, which starts
        // loading through titleService, and before any filter is registered.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Sync-done arrives through the in-process local broadcast manager; the other five
        // receivers go through the activity. DOWNLOAD_REMOVED and DOWNLOAD_SUCCESSFUL sit in both
        // the second and sixth filters, so each such broadcast reloads the cursor and also updates
        // the matching row.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onReloadMusicDoneReceiver_, intentFilter1_);
        getActivity().registerReceiver(onOfflineOnlyChangedReceiver_, intentFilter2_);
        getActivity().registerReceiver(onNowPlayingChangedReceiver_, intentFilter3_);
        getActivity().registerReceiver(onPlayerStateChangedReceiver_, intentFilter4_);
        getActivity().registerReceiver(onConnectionChangedReceiver_, intentFilter5_);
        getActivity().registerReceiver(onDownloadStateChangedReceiver_, intentFilter6_);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment returns null here by default, so the title list layout is inflated
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.title_list_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping both references lets the old view be released; a later view sets listView again
        // through onViewChanged.
        contentView_ = null;
        listView = null;
    }

    private void init_(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(((org.androidannotations.api.view.OnViewChangedListener) this));
        titleService = TitleService_.getInstance_(getActivity());
        playerController = AsyncPlayerController.create(getActivity());
        trackingService = TrackingServiceProvider.getInstance(getActivity());
        intentFilter1_.addAction("com.garlerio.access.apps.musicplayer.db.MusicSynchronizer.SYNC_DONE");
        intentFilter2_.addAction("com.garlerio.access.apps.musicplayer.OFFLINE_ONLY_CHANGED");
        intentFilter2_.addAction("com.garlerio.access.apps.musicplayer.DOWNLOAD_REMOVED");
        intentFilter2_.addAction("com.garlerio.access.apps.musicplayer.DOWNLOAD_SUCCESSFUL");
        intentFilter3_.addAction("com.garlerio.access.apps.musicplayer.NOW_PLAYING");
        intentFilter4_.addAction("com.garlerio.access.apps.musicplayer.STATUS_CHANGED");
        // The connectivity handler runs on both an app-defined update action and the platform's
        // network change broadcast.
        intentFilter5_.addAction("com.garlerio.access.apps.musicplayer.connectivity.UPDATE");
        intentFilter5_.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter6_.addAction("com.garlerio.access.apps.musicplayer.DOWNLOAD_FAILED");
        intentFilter6_.addAction("com.garlerio.access.apps.musicplayer.BROADCAST_DOWNLOAD_ENQUEUED");
        intentFilter6_.addAction("com.garlerio.access.apps.musicplayer.DOWNLOAD_REMOVED");
        intentFilter6_.addAction("com.garlerio.access.apps.musicplayer.DOWNLOAD_SUCCESSFUL");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Runs after each view creation: finds the list by id, then init attaches the adapter and
        // a new layout manager.
        listView = ((RecyclerView) hasViews.findViewById(R.id.title_list));
        init();
    }

    @Override
    public void onDestroy() {
        // The six receivers are removed before super.onDestroy, which then unregisters the
        // download aggregator.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onReloadMusicDoneReceiver_);
        getActivity().unregisterReceiver(onOfflineOnlyChangedReceiver_);
        getActivity().unregisterReceiver(onNowPlayingChangedReceiver_);
        getActivity().unregisterReceiver(onPlayerStateChangedReceiver_);
        getActivity().unregisterReceiver(onConnectionChangedReceiver_);
        getActivity().unregisterReceiver(onDownloadStateChangedReceiver_);
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends org.androidannotations.api.builder.FragmentBuilder<FragmentBuilder_, TitleListFragment>
    {


        @Override
        public TitleListFragment build() {
            TitleListFragment_ fragment_ = new TitleListFragment_();
            // args holds what the builder collected; the fragment returned is always this
            // subclass.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
