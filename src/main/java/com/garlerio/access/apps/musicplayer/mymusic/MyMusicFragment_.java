/*
 * Wires MyMusicFragment into the Android lifecycle. onCreate injects the shared services, restores
 * the saved page index and registers a local broadcast receiver for the sync-done action.
 * onViewCreated then triggers onViewChanged, which looks up the pager and runs initViews. The
 * refresh item is inflated into the options menu and its clicks route to onRefreshClicked, the
 * receiver is unregistered in onDestroy, and a nested builder creates instances with arguments.
 */
package com.garlerio.access.apps.musicplayer.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil_;
import com.garlerio.access.apps.musicplayer.db.MusicSynchronizer_;
import com.garlerio.access.apps.musicplayer.db.TitleService_;

import de.sydevia.cloud.analytics.TrackingServiceProvider;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyMusicFragment_ extends com.garlerio.access.apps.musicplayer.mymusic.MyMusicFragment implements HasViews, OnViewChangedListener {

    /**
     * Root view from onCreateView; null before it and after onDestroyView, and findViewById then
     * returns null.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final IntentFilter intentFilter_ = new IntentFilter();

    /**
     * Bridges the SYNC_DONE broadcast to onReloadMusicDone so the progress view also stops when a
     * sync finishes.
     */
    private final BroadcastReceiver onReloadMusicDoneReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MyMusicFragment_ .this.onReloadMusicDone();
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the listener registration in init_ lands on it; the
        // previous notifier is put back at the end of onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered only after init_ has added the action to intentFilter_; before that the
        // filter would match nothing.
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onReloadMusicDoneReceiver_, intentFilter_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The base Fragment returns no view by default, so the layout is inflated here without
            // attaching it, leaving that to the fragment manager.
            contentView_ = inflater.inflate(R.layout.my_music_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The pager belongs to the destroyed view, so the reference is dropped with it.
        pager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        titleService = TitleService_.getInstance_(getActivity());
        trackingService = TrackingServiceProvider.getInstance(getActivity());
        musicSynchronizer = MusicSynchronizer_.getInstance_(getActivity());
        connectivityUtil = ConnectivityUtil_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
        intentFilter_.addAction("com.garlerio.access.apps.musicplayer.db.MusicSynchronizer.SYNC_DONE");
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which finds the pager and calls initViews once for each created
        // view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyMusicFragment_.FragmentBuilder_ builder() {
        return new MyMusicFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pager = ((ViewPager) hasViews.findViewById(R.id.my_music_pager));
        initViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.refreshing_menu, menu);
        // Kept so onRefreshClicked and stopRefreshing can swap its action view.
        refresh = menu.findItem(R.id.refresh);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item is consumed here; every other item goes to the base class.
        boolean _handled = true;
        switch (item.getItemId()) {
            case R.id.refresh:
                onRefreshClicked();
                break;
            default:
                _handled = super.onOptionsItemSelected(item);
        }
        return _handled;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under the same key that restoreSavedInstanceState_ reads back during init_.
        savedInstanceState.putInt("currentPosition", currentPosition);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Without a bundle, as on first creation, currentPosition keeps its default of 0.
            currentPosition = savedInstanceState.getInt("currentPosition");
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate and uses the same receiver instance.
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onReloadMusicDoneReceiver_);
        super.onDestroy();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<MyMusicFragment_.FragmentBuilder_ , com.garlerio.access.apps.musicplayer.mymusic.MyMusicFragment>
    {



        @Override
        public com.garlerio.access.apps.musicplayer.mymusic.MyMusicFragment build() {
            // Builds the concrete subclass so the injection and lifecycle wiring above apply; the
            // builder's args become the fragment arguments.
            MyMusicFragment_ fragment_ = new MyMusicFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
