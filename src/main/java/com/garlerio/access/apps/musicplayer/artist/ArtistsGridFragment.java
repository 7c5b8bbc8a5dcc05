/*
 * Shows all artists in a RecyclerView grid and opens the artist detail screen when an item is
 * clicked. Data comes from ArtistService.getAllArtists. Above API 15 it arrives through a
 * LoaderManager loader; on older versions the adapter's cursor is swapped directly. Reload events
 * call reloadCursor, which marks the loader's content as changed. A CoverScrollListener is
 * attached between onResume and onPause.
 */
package com.garlerio.access.apps.musicplayer.artist;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.adapter.OnItemClickListener;
import com.garlerio.access.apps.musicplayer.db.ArtistService;
import com.garlerio.access.apps.musicplayer.detail.DetailsActivity;
import com.garlerio.access.apps.musicplayer.util.CursorLoaderCallbacks;
import com.garlerio.access.apps.musicplayer.cover.CoverScrollListener;

import java.util.concurrent.Callable;

public class ArtistsGridFragment extends Fragment implements OnItemClickListener {

	ArtistService artistService;

	RecyclerView artistGrid;

	/**
	 * Identifies this fragment's loader, so reloadCursor can find the loader that initLoader
	 * created.
	 */
	private static final int LOADER_ID = 9877;

	private ArtistListAdapter adapter;

	private GridLayoutManager gridLayoutManager;

	private CoverScrollListener pauseListener;

	public static ArtistsGridFragment create() {
		return ArtistsGridFragment_.builder().build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new ArtistListAdapter(getActivity());
		adapter.setOnItemClickListener(this);
		loadDataForAdapter();
	}

	/**
	 * artistGrid must be assigned first. The column count comes from the artist_columns integer
	 * resource.
	 */
	void initViews() {
		gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.artist_columns));
		artistGrid.setLayoutManager(gridLayoutManager);
		artistGrid.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new listener is made on each resume and removed on pause, so at most one is attached
		// at a time. It uses the layout manager that initViews created.
		pauseListener = new CoverScrollListener(adapter, gridLayoutManager);
		artistGrid.addOnScrollListener(pauseListener);
	}

	@Override
	public void onPause() {
		artistGrid.removeOnScrollListener(pauseListener);
		super.onPause();
	}

	@Override
	public void onItemClicked(int position) {
		DetailsActivity.startArtistDetails(getActivity(), adapter.getArtistId(position));
	}

	void onReloadMusicDone() {
		reloadCursor();
	}

	void onOfflineOnlyChanged() {
		reloadCursor();
	}

	private void loadDataForAdapter() {
		// SDK versions after ICE_CREAM_SANDWICH_MR1 (API 15) use a loader. Older versions run the
		// query directly on the calling thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			LoaderManager loaderManager = getLoaderManager();
			FragmentActivity activity = getActivity();
			final Callable<Cursor> cursorCallable = new Callable<Cursor>() {
				@Override
				public Cursor call() throws Exception {
					return artistService.getAllArtists();
				}
			};
			loaderManager.initLoader(LOADER_ID, null, new CursorLoaderCallbacks(activity, adapter, cursorCallable));
		} else {
			loadDataICS();
		}
	}

	void loadDataICS() {
		adapter.changeCursor(artistService.getAllArtists());
	}

	private void reloadCursor() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			Loader loader = getLoaderManager().getLoader(LOADER_ID);
			// When no loader exists yet, nothing is reloaded.
			if (loader != null) {
				loader.onContentChanged();
			}
		} else {
			loadDataICS();
		}
	}

}
