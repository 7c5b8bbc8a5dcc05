/*
 * Subclass that wires up the receiver's dependencies and moves aggregate checking off the calling
 * thread. onReceive fills the service and preference fields from their providers before
 * delegating, so they are set when the base logic runs. Each call to checkAllTitlesOfAggregate is
 * queued on BackgroundExecutor, so the playlist pass and the album pass run as separate tasks
 * after onReceive has returned. Any Throwable from a task goes to the default uncaught-exception
 * handler.
 */
package com.garlerio.access.apps.musicplayer.download;

import android.content.Context;
import android.content.Intent;

import com.garlerio.access.apps.musicplayer.db.AlbumService_;
import com.garlerio.access.apps.musicplayer.db.PlaylistService_;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.db.TitleService_;
import com.garlerio.access.apps.musicplayer.util.Function2;
import com.garlerio.access.apps.musicplayer.util.InjectedPlayerPreferences;

import de.sydevia.cloud.utilities.Consumer;

import java.util.List;

public final class PlaylistAndAlbumUpdateReceiver_
	extends PlaylistAndAlbumUpdateReceiver
{

	private void init_(Context context) {
		titleService = TitleService_.getInstance_(context);
		albumService = AlbumService_.getInstance_(context);
		playlistService = PlaylistService_.getInstance_(context);
		appPreferences = InjectedPlayerPreferences.create(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		init_(context);
		super.onReceive(context, intent);
	}

	@Override
	<T extends DownloadableAggregate>void checkAllTitlesOfAggregate(final Context context, final Intent intent, final String broadcastAction, final Function2<T, List<Title>> titleGetter, final Consumer<T> aggregateSaver, final List<T> aggregates) {
		org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					PlaylistAndAlbumUpdateReceiver_.super.checkAllTitlesOfAggregate(context, intent, broadcastAction, titleGetter, aggregateSaver, aggregates);
				} catch (Throwable throwable) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
				}
			}
		});
	}

}
