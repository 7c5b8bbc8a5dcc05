/*
 * Extends ArtistsGridFragment with AndroidAnnotations wiring. It injects ArtistService, finds the
 * grid view once the view exists, and listens for broadcasts that trigger reloads. onCreate
 * installs its own view-change notifier around init_ and the parent's onCreate, so that this
 * fragment registers itself as a listener, and then restores the previous notifier. onViewCreated
 * later fires that notifier, which assigns artistGrid and calls initViews. The receivers
 * registered in onCreate are unregistered in onDestroy.
 */
package com.garlerio.access.apps.musicplayer.artist;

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
import com.garlerio.access.apps.musicplayer.db.ArtistService_;

public final class ArtistsGridFragment_
		extends ArtistsGridFragment
		implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

	private View contentView_;

	private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		// The sync-done action arrives through the local broadcast manager, while the
		// album-updated and offline-only-changed actions use the activity's global registration.
		// Each one ends in reloadCursor.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onReloadMusicDoneReceiver_, intentFilter1_);
		getActivity().registerReceiver(onOfflineOnlyChangedReceiver_, intentFilter2_);
		org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// Before onCreateView, or after onDestroyView, every lookup returns null.
		return (contentView_ == null) ? null : contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates artists_grid_fragment only when the parent returns no view.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.artists_grid_fragment, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the view references lets the view hierarchy be released while the fragment
		// lives on. artistGrid is assigned again on the next onViewChanged.
		contentView_ = null;
		artistGrid = null;
	}

	private void init_(Bundle savedInstanceState) {
		org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
		// artistService has to be set here, before super.onCreate, because the parent's onCreate
		// starts loading through it.
		artistService = ArtistService_.getInstance_(getActivity());
		intentFilter1_.addAction("com.garlerio.access.apps.musicplayer.db.MusicSynchronizer.SYNC_DONE");
		intentFilter2_.addAction("com.garlerio.access.apps.musicplayer.ALBUM_UPDATED");
		intentFilter2_.addAction("com.garlerio.access.apps.musicplayer.OFFLINE_ONLY_CHANGED");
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
		artistGrid = (RecyclerView) hasViews.findViewById(R.id.artist_grid);
		initViews();
	}

	/**
	 * Field initializers run at construction, so both filters exist before init_ adds their
	 * actions.
	 */
	private final IntentFilter intentFilter1_ = new IntentFilter();

	private final IntentFilter intentFilter2_ = new IntentFilter();

	private final BroadcastReceiver onReloadMusicDoneReceiver_ = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			onReloadMusicDone();
		}

	};

	private final BroadcastReceiver onOfflineOnlyChangedReceiver_ = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			onOfflineOnlyChanged();
		}

	};

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onReloadMusicDoneReceiver_);
		getActivity().unregisterReceiver(onOfflineOnlyChangedReceiver_);
		super.onDestroy();
	}

	public static class FragmentBuilder_
			extends org.androidannotations.api.builder.FragmentBuilder<FragmentBuilder_, ArtistsGridFragment> {

		@Override
		public ArtistsGridFragment build() {
			ArtistsGridFragment_ fragment_ = new ArtistsGridFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
