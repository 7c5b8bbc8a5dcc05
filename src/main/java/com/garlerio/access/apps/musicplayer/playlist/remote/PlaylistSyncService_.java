/*
 * Wires a PlaylistSyncService to services built from a Context and moves its calls onto other
 * threads. consume runs on the UI thread, and the three sync methods run on the background
 * executor. getInstance_ builds each instance and runs init_ once, while rebind swaps the Context
 * and runs init_ again. Each sync method returns to its caller before the work starts. Any call
 * the superclass makes to consume goes through the override here, so its consumer is invoked on
 * the UI thread.
 */
package com.garlerio.access.apps.musicplayer.playlist.remote;

import android.content.Context;

import com.garlerio.access.apps.musicplayer.util.InjectedApiConnector;
import com.garlerio.access.apps.musicplayer.util.InjectedPlayerPreferences;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.db.PlaylistService_;
import com.garlerio.access.apps.musicplayer.db.TitleService_;

import de.sydevia.cloud.network.resources.ResourceRestService_;
import de.sydevia.cloud.utilities.Consumer;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class PlaylistSyncService_
		extends PlaylistSyncService {
	private Context context_;

	private PlaylistSyncService_(Context context) {
		this.context_ = context;
		init_();
	}

	public static PlaylistSyncService_ getInstance_(Context context) {
		return new PlaylistSyncService_(context);
	}

	private void init_() {
		// Each call rebuilds every dependency from context_, so rebind replaces all services and
		// not just the stored Context.
		resourceRestService = ResourceRestService_.getInstance_(context_);
		connectionUtil = InjectedApiConnector.create(context_);
		playlistService = PlaylistService_.getInstance_(context_);
		titleService = TitleService_.getInstance_(context_);
		appPreferences = InjectedPlayerPreferences.create(context_);
		context = context_;
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}

	@Override
	<T> void consume(final Consumer<T> consumer, final T data) {
		// Posts the superclass consume to the UI thread with zero delay, whichever background
		// thread made the call.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				PlaylistSyncService_.super.consume(consumer, data);
			}
		}, 0);
	}

	@Override
	public void syncPlaylists(final Consumer<Boolean> consumer, final boolean forceSync) {
		// Returns at once, and the caller learns the outcome only through consumer.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0,
				"") {
			@Override
			public void execute() {
				try {
					PlaylistSyncService_.super.syncPlaylists(consumer, forceSync);
				} catch (Throwable e) {
					// Passes any Throwable to the default uncaught-exception handler, so failures
					// surface there and are not swallowed inside the executor.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}

			}
		});
	}

	@Override
	public void syncPlaylists() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0,
				"") {
			@Override
			public void execute() {
				try {
					PlaylistSyncService_.super.syncPlaylists();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}

			}
		});
	}

	@Override
	public void syncPlaylistsWithLocalDeletion(final PlayList deletedPlaylist) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0,
				"") {
			@Override
			public void execute() {
				try {
					PlaylistSyncService_.super.syncPlaylistsWithLocalDeletion(deletedPlaylist);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}

			}
		});
	}

}
