/*
 * Hosts playlist reordering in a dialog. setUpRecyclerView builds a PlaylistDetailAdapter over a
 * copy of the titles and wraps it in drag-and-drop and swipe adapters. It also attaches the three
 * managers and registers a download broadcast receiver. onPause cancels gestures in progress, and
 * onDestroy releases the managers and the wrapped adapter and unregisters the receiver. Saving
 * reads the adapter's current order back into the playlist, recomputes its album info, and stores
 * and syncs it.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Window;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.db.PlaylistService;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.playlist.remote.PlaylistSyncService;
import com.garlerio.access.apps.musicplayer.title.TitleDownloadBroadcastAggregator;

import java.util.ArrayList;
import java.util.List;

public class PlaylistEditDialog extends DialogFragment {

	android.support.v7.widget.RecyclerView recyclerView;

	PlaylistUtil playlistUtil;

	PlaylistService playlistService;

	PlaylistSyncService playlistSyncService;

	PlayList playlist;

	ArrayList<Title> titles;

	private RecyclerViewDragDropManager wrapperManager;
	private RecyclerViewSwipeManager touchManager;
	private RecyclerViewTouchActionGuardManager swipeManager;
	private RecyclerView.Adapter wrappedAdapter;
	private TitleDownloadBroadcastAggregator receiver;

	/**
	 * Builds a PlaylistEditFragment from the playlist and its entries and shows it under the tag
	 * "editPlaylist".
	 */
	public static void show(PlayList playlist, ArrayList<Title> titles, FragmentManager fragmentManager) {
		PlaylistEditFragment.newBuilder().setPlaylist(playlist).setPlaylistEntries(titles).build().show(fragmentManager, "editPlaylist");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A title-less window must be requested before the dialog's content is set, which is why
		// it happens right after creation.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	/**
	 * onPause and onDestroy use the managers and the receiver set here, so this must run before
	 * the dialog pauses.
	 */
	void setUpRecyclerView() {
		swipeManager = new RecyclerViewTouchActionGuardManager();
		swipeManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
		swipeManager.setEnabled(true);

		wrapperManager = new RecyclerViewDragDropManager();

		touchManager = new RecyclerViewSwipeManager();

		receiver = TitleDownloadBroadcastAggregator.register(getActivity());

		// The adapter receives a copy of the titles, so drags change only the adapter's order
		// until saveEntryOrder reads it back.
		adapter = new PlaylistDetailAdapter(getActivity(), new ArrayList<>(titles), true, getFragmentManager(), receiver);

		// The drag-and-drop wrapper sits inside the swipe wrapper, and the outer one is set on the
		// RecyclerView and released in onDestroy.
		wrappedAdapter = touchManager.createWrappedAdapter(wrapperManager.createWrappedAdapter(adapter));

		recyclerView.setAdapter(wrappedAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		// The managers attach only after the adapter and layout manager are in place.
		wrapperManager.attachRecyclerView(recyclerView);
		swipeManager.attachRecyclerView(recyclerView);
		touchManager.attachRecyclerView(recyclerView);
	}

	@Override
	public void onResume() {
		super.onResume();
		final Display display = getDialog().getWindow().getWindowManager().getDefaultDisplay();
		Point screenSize = new Point();
		display.getSize(screenSize);
		int maxWidth = getResources().getDimensionPixelSize(R.dimen.size_544);
		// Width is the screen width capped at the size_544 dimension, and height is the full
		// screen height. For example, a 720 px wide screen under a 1000 px cap gives 720.
		int width = screenSize.x <= maxWidth ? screenSize.x : maxWidth;
		getDialog().getWindow().setLayout(width, screenSize.y);
	}

	@Override
	public void onPause() {
		// Any drag or swipe still in progress is cancelled before the fragment pauses, so no
		// gesture carries across a pause.
		wrapperManager.cancelDrag();
		touchManager.cancelSwipe();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (wrapperManager != null) {
			wrapperManager.release();
			wrapperManager = null;
		}

		if (touchManager != null) {
			touchManager.release();
			touchManager = null;
		}

		if (swipeManager != null) {
			swipeManager.release();
			swipeManager = null;
		}

		if (wrappedAdapter != null) {
			WrapperAdapterUtils.releaseAll(wrappedAdapter);
			wrappedAdapter = null;
		}

		// Unregisters the receiver registered in setUpRecyclerView.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	void saveAndDismiss() {
		saveEntryOrder();
		dismiss();
	}

	void closeDialog() {
		dismiss();
	}

	/**
	 * The adapter's id list gives the new order, which swapEntries applies to the playlist. The
	 * adapter's titles then decide the first album name and cover before saving.
	 */
	void saveEntryOrder() {
		List<Integer> order = adapter.getAllTitleIds();
		playlist.swapEntries(order);
		playlistUtil.updateAlbumInfosAndSave(playlist, adapter.getPlaylistEntries());
		playlistSyncService.syncPlaylists();
	}

	private PlaylistDetailAdapter adapter;

}
