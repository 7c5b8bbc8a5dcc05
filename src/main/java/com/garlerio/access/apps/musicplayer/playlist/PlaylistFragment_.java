/*
 * Extends PlaylistFragment and fills in its services, view fields, menu, click handlers and
 * broadcast receivers at set lifecycle points. onCreate swaps in this fragment's notifier and runs
 * init_, which looks up the singleton services, restores saved state and fills both intent
 * filters. It then registers the two receivers, which stay registered until onDestroy.
 * onCreateView keeps the root view so findViewById can search it, and onViewCreated then fires
 * onViewChanged, which binds playlistGrid, playlistEmpty and the two add buttons before calling
 * initViews. The shouldReloadCursorOnResume flag goes through the saved-state bundle, using its
 * own name as the key.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil_;
import com.garlerio.access.apps.musicplayer.db.MusicSynchronizer_;
import com.garlerio.access.apps.musicplayer.db.PlaylistService_;
import com.garlerio.access.apps.musicplayer.playlist.remote.PlaylistSyncService_;
import de.sydevia.cloud.analytics.TrackingServiceProvider;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlaylistFragment_
    extends PlaylistFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView; it is null before that call and after onDestroyView, so
     * findViewById returns null in those windows.
     */
    private View contentView_;

    /**
     * Collects this fragment as a listener in init_ and calls its onViewChanged from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards any of the three playlist actions added to intentFilter1_ to onPlaylistChanged; the
     * filter has no actions until init_ fills it.
     */
    private final BroadcastReceiver onPlaylistChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onPlaylistChanged();
        }

    }
    ;
    private final IntentFilter intentFilter2_ = new IntentFilter();
    /**
     * Reacts only to the delete-all action that init_ adds to intentFilter2_.
     */
    private final BroadcastReceiver onAllPlaylistsDeletedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onAllPlaylistsDeleted();
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ the current notifier so that
        // registerOnViewChangedListener in init_ lands on it; the previous notifier is put back at
        // the end, which confines the swap to this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the services and the restored flag are already set
        // when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registration has to come after init_, because the filters get their actions there, and a
        // filter with no actions matches no intent.
        getActivity().registerReceiver(onPlaylistChangedReceiver_, intentFilter1_);
        getActivity().registerReceiver(onAllPlaylistsDeletedReceiver_, intentFilter2_);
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
        // The parent may return its own view; the playlists layout is inflated here only when it
        // returns null, and it is not attached to container because the framework attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.playlists_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these fields drops the references to the destroyed hierarchy; onViewChanged
        // sets them again when a new view is created.
        contentView_ = null;
        playlistGrid = null;
        playlistEmpty = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier that onCreate installed, which is how onViewCreated later
        // reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        playlistService = PlaylistService_.getInstance_(getActivity());
        trackingService = TrackingServiceProvider.getTrackingService(getActivity());
        musicSynchronizer = MusicSynchronizer_.getInstance_(getActivity());
        connectivityUtil = ConnectivityUtil_.getInstance_(getActivity());
        playlistSyncService = PlaylistSyncService_.getInstance_(getActivity());
        // Reads shouldReloadCursorOnResume only when a saved bundle exists; on first creation the
        // field keeps its initial value.
        restoreSavedInstanceState_(savedInstanceState);
        intentFilter1_.addAction("com.garlerio.access.apps.musicplayer.PLAYLIST_UPDATED");
        intentFilter1_.addAction("com.garlerio.access.apps.musicplayer.PLAYLIST_CHANGED");
        intentFilter1_.addAction("com.garlerio.access.apps.musicplayer.OFFLINE_ONLY_CHANGED");
        intentFilter2_.addAction("com.garlerio.access.apps.musicplayer.ALL_PLAYLISTS_DELETED");
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes this fragment as HasViews, so the lookups in onViewChanged go through
        // contentView_, which onCreateView has already set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PlaylistFragment_.FragmentBuilder_ builder() {
        return new PlaylistFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binding repeats for every new view; a lookup returns null if the layout lacks that id.
        playlistGrid = ((RecyclerView) hasViews.findViewById(R.id.playlist_grid));
        playlistEmpty = hasViews.findViewById(R.id.playlist_empty);
        View addContainer = hasViews.findViewById(R.id.empty_playlist_add_container);
        View addFab = hasViews.findViewById(R.id.empty_playlist_add_fab);
        // The empty-state container and the floating button both lead to onAddClicked; the null
        // checks let a layout leave out either one.
        if (addContainer != null) {
            addContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onAddClicked();
                }

            });
        }
        if (addFab != null) {
            addFab.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onAddClicked();
                }

            });
        }
        // initViews runs last so the parent finds playlistGrid and playlistEmpty already bound.
        initViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refreshing_menu, menu);
        // Stores the refresh item in the parent's field before the parent's own menu handling
        // runs.
        refresh = menu.findItem(R.id.refresh);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        int id = item.getItemId();
        // Only refresh is handled here; any other item goes to the parent, and the parent's result
        // is returned.
        if (id == R.id.refresh) {
            onRefreshClicked();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in restoreSavedInstanceState_.
        outState.putBoolean("shouldReloadCursorOnResume", shouldReloadCursorOnResume);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            shouldReloadCursorOnResume  = savedInstanceState.getBoolean("shouldReloadCursorOnResume");
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the two registrations in onCreate.
        getActivity().unregisterReceiver(onPlaylistChangedReceiver_);
        getActivity().unregisterReceiver(onAllPlaylistsDeletedReceiver_);
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, PlaylistFragment>
    {


        @Override
        public PlaylistFragment build() {
            // The builder creates this subclass so that the wiring above applies, and it passes
            // through the arguments collected by FragmentBuilder.
            PlaylistFragment_ fragment_ = new PlaylistFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
