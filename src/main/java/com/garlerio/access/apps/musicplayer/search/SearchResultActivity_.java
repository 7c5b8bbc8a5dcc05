/*
 * Adds setup around SearchActivity. Before super.onCreate it installs its own view-change
 * notifier, fills the inherited services and registers a logged-out receiver; afterwards it sets
 * the toolbar layout. Each setContentView call notifies onViewChanged, which binds the toolbar and
 * content frame and calls setupToolbar once the views exist. The logged-out receiver lives from
 * onCreate to onDestroy and opens the music screen. The relogin receiver is registered only from
 * onStart to onStop, so it opens the relogin screen only while the activity is visible.
 */
package com.garlerio.access.apps.musicplayer.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.download.DownloadService_;
import com.garlerio.access.apps.musicplayer.player.AsyncPlayerController;
import com.garlerio.access.apps.musicplayer.playlist.PlaylistUtil_;

import de.sydevia.cloud.login.user.PreferenceStorage_;
import de.sydevia.cloud.login.util.PermissionUtil_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchResultActivity_ 
	extends SearchActivity 
	implements HasViews, OnViewChangedListener 
{ 
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private final IntentFilter loggedOutFilter = new IntentFilter();
	private final BroadcastReceiver loggedOutReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			openMusicActivity();
		}
	};
	private final IntentFilter reloginFilter = new IntentFilter();
	private final BroadcastReceiver reloginReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			openReloginScreen();
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceBundle) {
		// While this notifier is swapped in, the registerOnViewChangedListener call in
		// initComponents attaches this activity to onViewChangedNotifier_. The previous notifier
		// is put back afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// Runs before super.onCreate, so the services are already set if SearchActivity's onCreate
		// uses them.
		initComponents(savedInstanceBundle);
		super.onCreate(savedInstanceBundle);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Runs after the notifier is restored, yet still reaches onViewChanged, because
		// setContentView notifies onViewChangedNotifier_ directly.
		setContentView(R.layout.content_with_toolbar_activity);
	}

	private void initComponents(final Bundle savedInstanceBundle)
	{
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		playerController = AsyncPlayerController.create(this);
		playlistUtil = PlaylistUtil_.getInstance_(this);
		downloadService = DownloadService_.getInstance_(this);
		permissionUtil = PermissionUtil_.getInstance_(this);
		preferenceStorage = PreferenceStorage_.getInstance_(this);
		// The relogin filter is filled here but is only registered in onStart, while the
		// logged-out receiver is registered right away.
		loggedOutFilter.addAction("de.sydevia.cloud.login.user.LOGGED_OUT");
		reloginFilter.addAction("de.sydevia.cloud.login.user.RELOGIN_NECESARRY");
		LocalBroadcastManager.getInstance(this).registerReceiver(loggedOutReceiver, loggedOutFilter);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Notifies after super.setContentView, so findViewById in onViewChanged sees the new
		// layout.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
		super.setContentView(view, layoutParams);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		toolbar = (Toolbar) hasViews.findViewById(R.id.content_toolbar);
		contentFrame = (FrameLayout) hasViews.findViewById(R.id.content);
		setupToolbar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean toReturn;
		// The toolbar home button closes the screen and consumes the event; any other item goes to
		// the superclass.
		if (item.getItemId() == android.R.id.home)
		{
			toReturn = true;
			closeScreen();
		} else
		{

			toReturn = super.onOptionsItemSelected(item);
		}
		return toReturn;
	}

	@Override
	public void onDestroy()
	{
		// Balances the registration in initComponents, so LocalBroadcastManager no longer holds
		// the destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(loggedOutReceiver);
		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with the unregister in onStop, so registrations do not pile up across start and
		// stop cycles.
		LocalBroadcastManager.getInstance(this).registerReceiver(reloginReceiver, reloginFilter);
	}

	@Override
	public void onStop()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(reloginReceiver);
		super.onStop();
	}
}
