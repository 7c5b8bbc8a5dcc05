/*
 * Subclass that GenresFragment.create builds. It supplies the services, finds the genre_grid
 * RecyclerView once the view exists and calls initViews, and hooks broadcasts to the reload
 * methods. SYNC_DONE arrives through LocalBroadcastManager, while ALBUM_UPDATED and
 * OFFLINE_ONLY_CHANGED reach a receiver registered on the activity. Both receivers live from
 * onCreate to onDestroy.
 */
package com.garlerio.access.apps.musicplayer.genre;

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
import com.garlerio.access.apps.musicplayer.db.GenreService_;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService_;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GenresFragment_ extends GenresFragment implements HasViews, OnViewChangedListener {
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    /**
     * Filter for the local receiver; init_ adds its action.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();

    private final BroadcastReceiver onReloadMusicDoneReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            GenresFragment_.this.onReloadMusicDone();
        }
    };

    /**
     * One filter with two actions, so both album updates and offline-only changes reach
     * onOfflineOnlyChanged.
     */
    private final IntentFilter intentFilter2_ = new IntentFilter();

    private final BroadcastReceiver onOfflineOnlyChangedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            GenresFragment_.this.onOfflineOnlyChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps the notifier so init_ registers this fragment with its own notifier, then restores
        // the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate because GenresFragment.onCreate creates the adapter and
        // calls loadDataForAdapter, which uses genreService.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registration comes after init_ has filled both filters; a filter registered with no
        // actions would match nothing.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onReloadMusicDoneReceiver_, intentFilter1_);
        getActivity().registerReceiver(onOfflineOnlyChangedReceiver_, intentFilter2_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates genre_grid_fragment only when the superclass supplies no view.
            contentView_ = inflater.inflate(R.layout.genre_grid_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // genreGrid is null between onDestroyView and the next onViewChanged.
        genreGrid = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        genreService = GenreService_.getInstance_(getActivity());
        albumCoverServer = AlbumCoverService_.getInstance_(getActivity());
        intentFilter1_.addAction("com.garlerio.access.apps.musicplayer.db.MusicSynchronizer.SYNC_DONE");

        intentFilter2_.addAction("com.garlerio.access.apps.musicplayer.ALBUM_UPDATED");
        intentFilter2_.addAction("com.garlerio.access.apps.musicplayer.OFFLINE_ONLY_CHANGED");

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Leads to onViewChanged, which binds genreGrid and calls initViews; contentView_ must
        // already be set by onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        genreGrid = ((RecyclerView) hasViews.findViewById(R.id.genre_grid));
        initViews();
    }

    @Override
    public void onDestroy() {
        // Each receiver is unregistered from the same manager or activity it was registered with
        // in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onReloadMusicDoneReceiver_);
        getActivity().unregisterReceiver(onOfflineOnlyChangedReceiver_);
        super.onDestroy();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, GenresFragment> {
        @Override
        public GenresFragment build() {
            GenresFragment_ fragment_ = new GenresFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
