/*
 * Shows all genres in a grid. onCreate builds the adapter and starts loading a genre cursor, and
 * initViews attaches the adapter and a grid layout once the RecyclerView is bound. A click opens
 * the detail screen for that row's genre id. Above API 15 the cursor comes through a LoaderManager
 * loader; otherwise it is queried and swapped in directly. Broadcast handlers from GenresFragment_
 * call reloadCursor to refresh it.
 */
package com.garlerio.access.apps.musicplayer.genre;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.adapter.ItemSpacingDecoration;
import com.garlerio.access.apps.musicplayer.adapter.OnItemClickListener;
import com.garlerio.access.apps.musicplayer.cover.CoverScrollListener;
import com.garlerio.access.apps.musicplayer.db.GenreService;
import com.garlerio.access.apps.musicplayer.detail.DetailsActivity;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;
import com.garlerio.access.apps.musicplayer.util.CursorLoaderCallbacks;

/**
 * Grid View for genre.
 */
public class GenresFragment extends Fragment implements OnItemClickListener {

    /**
     * Key of the genre loader in this fragment's LoaderManager; initLoader and getLoader must use
     * the same value.
     */
    private static final int LOADER_ID = 45234;

    GenreService genreService;

    AlbumCoverService albumCoverServer;

    RecyclerView genreGrid;

    private GenresListAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private CoverScrollListener pauseListener;

    public static GenresFragment create() {
        return GenresFragment_.builder().build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new GenresListAdapter(getActivity());
        adapter.setOnItemClickListener(this);
        loadDataForAdapter();
    }

    void initViews() {
        genreGrid.setAdapter(adapter);
        gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.genre_columns));
        genreGrid.setLayoutManager(gridLayoutManager);
        genreGrid.addItemDecoration(new ItemSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.spacing_8)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created in onResume because it needs gridLayoutManager, which initViews sets when the
        // view is bound; each resume makes a new listener, and onPause removes that same instance.
        pauseListener = new CoverScrollListener(adapter, gridLayoutManager);
        genreGrid.addOnScrollListener(pauseListener);
    }

    @Override
    public void onPause() {
        genreGrid.removeOnScrollListener(pauseListener);
        super.onPause();
    }

    // Invoked by GenresFragment_ when the local sync-done broadcast arrives.
    void onReloadMusicDone() {
        reloadCursor();
    }

    // Invoked by GenresFragment_ on album-updated and offline-only-changed broadcasts.
    void onOfflineOnlyChanged() {
        reloadCursor();
    }

    private void loadDataForAdapter() {
        // Above ICE_CREAM_SANDWICH_MR1 the loader runs getAllGenres through CursorLoaderCallbacks
        // and feeds the adapter; on older versions the query runs on the calling thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            getLoaderManager().initLoader(LOADER_ID, null, new CursorLoaderCallbacks(getActivity(), adapter, genreService::getAllGenres));
        } else {
            loadDataICS();
        }
    }

    void loadDataICS() {
        adapter.changeCursor(genreService.getAllGenres());
    }

    private void reloadCursor() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Loader loader = getLoaderManager().getLoader(LOADER_ID);
            // getLoader returns null if no loader was started under LOADER_ID, and then nothing
            // reloads; onContentChanged makes an existing loader load again.
            if (loader != null) {
                loader.onContentChanged();
            }
        } else {
            loadDataICS();
        }
    }

    @Override
    public void onItemClicked(int position) {
        // The adapter turns the position into a genre id by moving its cursor.
        DetailsActivity.startGenreDetails(getActivity(), adapter.getGenreId(position));
    }

}
