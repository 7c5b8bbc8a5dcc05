/*
 * Keeps one PlaylistUtil for the whole process, created on first request from the application
 * context. Its service fields come from their own shared instances before init reads its
 * dimensions.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import android.content.Context;

import com.garlerio.access.apps.musicplayer.db.PlaylistService_;
import com.garlerio.access.apps.musicplayer.db.TitleService_;
import com.garlerio.access.apps.musicplayer.playlist.remote.PlaylistSyncService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlaylistUtil_
		extends PlaylistUtil {
	private Context context_;
	private static PlaylistUtil_ instance_;

	private PlaylistUtil_(Context context) {
		context_ = context;
	}

	public static PlaylistUtil_ getInstance_(Context context) {
		// Only the first call creates the instance; later calls return it whatever context they
		// pass.
		if (instance_ == null) {
			OnViewChangedNotifier previousNotifier;
			// The active OnViewChangedNotifier is set aside while the instance is built and
			// restored afterwards.
			previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
			instance_ = new PlaylistUtil_(context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}
		return instance_;
	}

	/**
	 * context is assigned before init() because init reads dimension resources through it.
	 */
	private void init_() {
		playlistService = PlaylistService_.getInstance_(context_);
		titleService = TitleService_.getInstance_(context_);
		playlistSyncService = PlaylistSyncService_.getInstance_(context_);
		context = context_;
		init();
	}

}
