/*
 * Lists titles that match a search query in one column and plays the title that is tapped. create
 * stores the query as a fragment argument through SearchResultFragment_. loadData builds the
 * adapter and starts the query, and init attaches the adapter once the views are bound.
 * onLoadFinished switches between the list and the empty view by the number of rows.
 */
package com.garlerio.access.apps.musicplayer.search;

import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.garlerio.access.apps.musicplayer.adapter.OnItemClickListener;
import com.garlerio.access.apps.musicplayer.util.CursorLoaderCallbacks;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.player.PlayerController;
import com.garlerio.access.apps.musicplayer.title.TitleDownloadBroadcastAggregator;
import com.garlerio.access.apps.musicplayer.title.TitleListAdapter;

public class SearchResultFragment extends Fragment implements OnItemClickListener, CursorLoaderCallbacks.OnLoadFinishedListener
{
	/**
	 * A fixed ID makes initLoader reuse an existing loader instead of starting a new one.
	 */
	private static final int LOADER_ID = 7456;

	PlayerController playerController;
	TitleService titleService;

	RecyclerView searchResult;
	private TitleListAdapter titleListAdapter;
	private TitleDownloadBroadcastAggregator titleDownloadBroadcastAggregator;

	LinearLayout emptyView;

	String query;

	public static SearchResultFragment create(String query)
	{
		return SearchResultFragment_.builder().query(query).build();
	}


	void loadData()
	{
		titleDownloadBroadcastAggregator = TitleDownloadBroadcastAggregator.register(getActivity());
		titleListAdapter = new TitleListAdapter(getActivity(), getFragmentManager(), titleDownloadBroadcastAggregator);
		titleListAdapter.setOnItemClickListener(this);
		loadDataForAdapter();
	}

	private void loadDataForAdapter()
	{
		// Above API 15 (ICE_CREAM_SANDWICH_MR1) the query goes through a loader. On older versions
		// it runs directly on the calling thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			// The lambda defers the query until the loader runs it, using the query field at that
			// time.
			getLoaderManager().initLoader(LOADER_ID, null, new CursorLoaderCallbacks(getActivity(), titleListAdapter,
						() -> titleService.getTitlesProjectionForSearchQuery(query), this));
		} else
		{
			Cursor titlesProjectionForSearchQuery = titleService.getTitlesProjectionForSearchQuery(query);
			// Called by hand because no loader will report the result on this path.
			onLoadFinished(titlesProjectionForSearchQuery);
			titleListAdapter.changeCursor(titlesProjectionForSearchQuery);
		}
	}

	void init()
	{
		searchResult.setAdapter(titleListAdapter);
		// A span count of 1 gives a single-column list.
		searchResult.setLayoutManager(new GridLayoutManager(getActivity(), 1));
	}

	private void setCorrectLayout(boolean showRecycler)
	{
		// Does nothing while the adapter or views are unset, as when loadData runs before the view
		// is bound or after the views are cleared.
		if (titleListAdapter != null && searchResult != null && emptyView != null)
		{
			if (showRecycler)
			{
				searchResult.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			} else
			{
				searchResult.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onItemClicked(int position)
	{
		// Maps the list position through the adapter to an audio ID, then finishes the host
		// activity.
		playerController.playTitle(titleListAdapter.getCurrentAudioId(position));
		getActivity().finish();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Balances TitleDownloadBroadcastAggregator.register in loadData.
		getActivity().unregisterReceiver(titleDownloadBroadcastAggregator);
	}

	@Override
	public void onLoadFinished(Cursor newCursor)
	{
		// Example: zero rows hides the list and shows emptyView, while one or more rows does the
		// reverse.
		int maxLength = newCursor.getCount();
		setCorrectLayout(maxLength > 0);
	}
}
