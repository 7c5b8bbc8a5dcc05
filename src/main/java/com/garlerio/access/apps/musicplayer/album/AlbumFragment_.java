/*
 * Wires AlbumFragment into its lifecycle. onCreate makes a view-change notifier current, injects
 * the records argument, obtains the album and cover services, restores the deferred-reload flag,
 * then runs the superclass setup and registers three receivers. Sync-done goes through
 * LocalBroadcastManager; album-updated and offline-only go through the activity. onViewCreated
 * leads to onViewChanged, which binds albumGrid and calls initViews; onDestroy unregisters each
 * receiver with the same mechanism it was registered with, and the builder stores the records
 * list.
 */
package com.garlerio.access.apps.musicplayer.album;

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
import com.garlerio.access.apps.musicplayer.db.Album;
import com.garlerio.access.apps.musicplayer.db.AlbumService_;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService_;

import java.util.ArrayList;

public final class AlbumFragment_
    extends AlbumFragment
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Key shared by the builder and injectFragmentArguments_.
     */
    public final static String RECORDS_ARG = "records";

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    private final IntentFilter onReloadMusicDoneReceiverIntentFilter_ = new IntentFilter();
    /**
     * The intent contents are ignored; only the arrival of the sync-done action matters.
     */
    private final BroadcastReceiver onReloadMusicDoneReceiverReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            AlbumFragment_ .this.onReloadMusicDone();
        }

    };
    private final IntentFilter onAlbumUpdatedReceivedIntentFilter_ = new IntentFilter();
    private final BroadcastReceiver onAlbumUpdatedReceivedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            AlbumFragment_ .this.onAlbumUpdatedReceived(intent);
        }

    };
    private final IntentFilter onOfflineOnlyChangedReceiverIntentFilter_ = new IntentFilter();
    private final BroadcastReceiver onOfflineOnlyChangedReceiverReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            AlbumFragment_ .this.onOfflineOnlyChanged();
        }

    };
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must precede super.onCreate: AlbumFragment.onCreate branches on records and may call
        // albumService, both of which are null until init_ assigns them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Only in-process local broadcasts reach this receiver, and it must be unregistered
        // through LocalBroadcastManager as well.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onReloadMusicDoneReceiverReceiver_, onReloadMusicDoneReceiverIntentFilter_);
        getActivity().registerReceiver (onAlbumUpdatedReceivedReceiver_, onAlbumUpdatedReceivedIntentFilter_);
        getActivity().registerReceiver (onOfflineOnlyChangedReceiverReceiver_, onOfflineOnlyChangedReceiverIntentFilter_);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The album_fragment layout is inflated only when the superclass returns no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.album_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The grid reference is cleared along with the content view and is bound again by
        // onViewChanged when the next view is created.
        albumGrid = null;
    }

    private void init_(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        injectFragmentArguments_();
        albumService = AlbumService_.getInstance_(getActivity());
        albumCoverService = AlbumCoverService_.getInstance_(getActivity());
        // Restoring only on recreation lets a pending cursor reload survive a configuration
        // change.
        if (savedInstanceState!= null) {
            restoreSavedInstanceState_(savedInstanceState);
        }
        onReloadMusicDoneReceiverIntentFilter_.addAction("com.garlerio.access.apps.musicplayer.db.MusicSynchronizer.SYNC_DONE");
        onAlbumUpdatedReceivedIntentFilter_.addAction("com.garlerio.access.apps.musicplayer.ALBUM_UPDATED");
        onOfflineOnlyChangedReceiverIntentFilter_.addAction("com.garlerio.access.apps.musicplayer.OFFLINE_ONLY_CHANGED");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // initViews dereferences albumGrid, so the layout must contain album_grid.
        albumGrid = ((RecyclerView) hasViews.findViewById(R.id.album_grid));
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(RECORDS_ARG)) {
                // create() without albums never sets this key, which leaves records null and
                // selects cursor mode.
                records = args.getParcelableArrayList(RECORDS_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in restoreSavedInstanceState_.
        outState.putBoolean("shouldReloadCursorOnResume", shouldReloadCursorOnResume);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A missing key yields false, meaning no deferred reload.
        shouldReloadCursorOnResume = savedInstanceState.getBoolean("shouldReloadCursorOnResume");
    }

    @Override
    public void onDestroy() {
        // Each receiver is unregistered with the manager it was registered with, before
        // super.onDestroy while the activity is still attached.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onReloadMusicDoneReceiverReceiver_);
        getActivity().unregisterReceiver (onAlbumUpdatedReceivedReceiver_);
        getActivity().unregisterReceiver (onOfflineOnlyChangedReceiverReceiver_);
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends org.androidannotations.api.builder.FragmentBuilder<FragmentBuilder_, AlbumFragment>
    {


        @Override
        public AlbumFragment build() {
            AlbumFragment_ fragment_ = new AlbumFragment_();
            // The arguments must be set before the fragment is attached so that
            // injectFragmentArguments_ can read them in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ records(ArrayList<Album> records) {
            args.putParcelableArrayList(RECORDS_ARG, records);
            return this;
        }

    }

}
