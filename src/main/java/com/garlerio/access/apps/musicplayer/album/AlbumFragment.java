/*
 * Shows albums in a grid and switches between two data sources. When records was supplied as an
 * argument, an AlbumPreloadedAdapter wraps that list; otherwise an AlbumListAdapter is filled with
 * albumService.getAllAlbums, through the LoaderManager on API levels above 15 or directly on older
 * ones. The album-updated, sync-done and offline-only handlers all go through reloadAdapter, which
 * updates one album, rebuilds the preloaded adapter or reloads the cursor. A cursor reload
 * requested while the fragment is not added is deferred to onResume through a flag.
 */
package com.garlerio.access.apps.musicplayer.album;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.adapter.ClickableViewHolder;
import com.garlerio.access.apps.musicplayer.adapter.CursorRecyclerAdapter;
import com.garlerio.access.apps.musicplayer.adapter.ItemSpacingDecoration;
import com.garlerio.access.apps.musicplayer.adapter.OnItemClickListener;
import com.garlerio.access.apps.musicplayer.cover.CoverLoadingCallback;
import com.garlerio.access.apps.musicplayer.cover.CoverScrollListener;
import com.garlerio.access.apps.musicplayer.db.Album;
import com.garlerio.access.apps.musicplayer.db.AlbumService;
import com.garlerio.access.apps.musicplayer.detail.DetailsActivity;
import com.garlerio.access.apps.musicplayer.download.PlaylistAndAlbumUpdateReceiver;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;
import com.garlerio.access.apps.musicplayer.util.CursorLoaderCallbacks;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends Fragment implements OnItemClickListener {

    /**
     * The same id is used by initLoader and restartLoader, so a restart replaces the existing
     * loader instead of adding a second one.
     */
    private static final int LOADER_ID = 32423;

    /**
     * Filled from the arguments before onCreate runs; null selects the cursor-backed adapter.
     */
    ArrayList<Album> records;

    AlbumService albumService;

    AlbumCoverService albumCoverService;

    /**
     * Runs after albumGrid is bound; the adapter and column count set in onCreate already exist,
     * because onCreate comes before view creation.
     */
    void initViews() {
        albumGrid.setAdapter(this.adapter);
        layoutManager = new GridLayoutManager(getActivity(), columns);
        albumGrid.setLayoutManager(layoutManager);
        albumGrid.addItemDecoration(new ItemSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.spacing_2)));
    }

    RecyclerView albumGrid;

    private RecyclerView.Adapter<ClickableViewHolder<AlbumCoverView>> adapter;

    private int columns;

    /**
     * Saved and restored across instance state by the subclass.
     */
    boolean shouldReloadCursorOnResume = false;

    private GridLayoutManager layoutManager;

    private CoverScrollListener pauseListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        columns = getResources().getInteger(R.integer.album_columns);

        if (records != null) {
            // Preloaded lists cap the resource value: for example, 4 columns become 3, while 3 or
            // 2 become 2.
            columns = (columns > 3) ? 3 : 2;
            initAdapter();
        } else {
            loadDataForAdapter();
        }
    }


    private CursorLoaderCallbacks contentLoaderHook;

    @Override
    public void onResume() {


        // Performs a reload that reloadCursor postponed because the fragment was not added at the
        // time.
        if (shouldReloadCursorOnResume) {
            reloadCursor();
            shouldReloadCursorOnResume = false;
        }

        super.onResume();
        // A new listener is built on every resume and removed in onPause; getAdapter yields null
        // when the adapter does not implement CoverLoadingCallback.
        pauseListener = new CoverScrollListener(getAdapter(), layoutManager);
        albumGrid.addOnScrollListener(pauseListener);

    }

    @Override
    public void onPause() {
        albumGrid.removeOnScrollListener(pauseListener);
        super.onPause();
    }

    void onReloadMusicDone() {
        // The id -1 forces a full rebuild in preloaded mode rather than a single-album update.
        reloadAdapter(-1, false);
    }

    void onAlbumUpdatedReceived(Intent intent) {
        reloadAdapter(PlaylistAndAlbumUpdateReceiver.getId(intent), PlaylistAndAlbumUpdateReceiver.getAllTitlesOffline(intent));
    }

    void onOfflineOnlyChanged() {
        reloadAdapter(-1, false);
    }

    @Override
    public void onItemClicked(int position) {
        // The adapter's item id is narrowed to int and used as the album id for the detail screen.
        DetailsActivity.startAlbumDetails(getActivity(), (int) adapter.getItemId(position));
    }

    public RecyclerView getRecyclerView() {
        return this.albumGrid;
    }

    private void loadDataForAdapter() {
        AlbumListAdapter adapter = createCursorAdapter();

        // ICE_CREAM_SANDWICH_MR1 is API 15, so API 16 and above load through a loader with
        // albumService::getAllAlbums as the query; older versions swap the cursor in directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            contentLoaderHook = new CursorLoaderCallbacks(this.getActivity(), adapter, albumService::getAllAlbums);
            getLoaderManager().initLoader(LOADER_ID, null, contentLoaderHook);
        } else {
            loadDataICS();
        }
    }

    private void reloadAdapter(int albumId, boolean offlineActivated) {

        if (this.adapter instanceof AlbumPreloadedAdapter) {
            // For example, id 7 updates that album in place, while -1 rebuilds the adapter from
            // records and reattaches it only if the grid still exists.
            if (albumId > -1) {
                ((AlbumPreloadedAdapter) this.adapter).updateAlbum(albumId, offlineActivated);
            } else {
                initAdapter();
                if (this.albumGrid != null) {
                    this.albumGrid.setAdapter(this.adapter);
                }
            }
        } else if (this.adapter instanceof AlbumListAdapter) {
            reloadCursor();
        }
    }

    private void reloadCursor() {
        if (isAdded()) {
            // Without contentLoaderHook there is no loader to restart, so this falls back to
            // loadDataICS.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && contentLoaderHook != null) {
                getLoaderManager().restartLoader(LOADER_ID, null, contentLoaderHook);
            } else {
                loadDataICS();
            }
        } else {
            shouldReloadCursorOnResume = true;
        }
    }

    void loadDataICS() {

        // The query runs on the calling thread, and the cursor is swapped only if the adapter is a
        // CursorRecyclerAdapter.
        if (this.adapter instanceof CursorRecyclerAdapter) {
            ((CursorRecyclerAdapter) this.adapter).changeCursor(albumService.getAllAlbums());
        }
    }

    private CoverLoadingCallback getAdapter() {
        return (adapter instanceof CoverLoadingCallback) ? (CoverLoadingCallback)this.adapter : null;
    }

    /**
     * Replaces this.adapter but does not attach it to the grid; callers must do that themselves.
     */
    private void initAdapter() {
        AlbumPreloadedAdapter adapter = new AlbumPreloadedAdapter(getActivity(), records);
        adapter.setOnItemClickListener(this);
        this.adapter = adapter;
    }

    /**
     * Besides returning the adapter, this also stores it in this.adapter, which reloadAdapter's
     * type checks rely on.
     */
    private AlbumListAdapter createCursorAdapter() {
        AlbumListAdapter cursorAdapter = new AlbumListAdapter(getActivity());
        cursorAdapter.setOnItemClickListener(this);
        this.adapter = cursorAdapter;
        return cursorAdapter;
    }

    public static AlbumFragment create() {
        return AlbumFragment_.builder().build();
    }

    public static AlbumFragment create(List<Album> albums) {
        // Copies the list into an ArrayList so it can be stored as a parcelable array list; later
        // changes to the caller's list do not reach the fragment.
        return AlbumFragment_.builder()
                .records(new ArrayList<>(albums))
                .build();
    }

}
