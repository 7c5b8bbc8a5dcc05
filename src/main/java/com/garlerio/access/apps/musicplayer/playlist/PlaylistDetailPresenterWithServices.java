/*
 * Provides the concrete PlaylistDetailPresenter. Its private constructor assigns the four services
 * and the context from their shared instances, so the object create returns is ready for setup.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import android.content.Context;

import com.garlerio.access.apps.musicplayer.db.AlbumService_;
import com.garlerio.access.apps.musicplayer.db.PlaylistService_;
import com.garlerio.access.apps.musicplayer.db.TitleService_;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService_;

public final class PlaylistDetailPresenterWithServices extends PlaylistDetailPresenter {

	private PlaylistDetailPresenterWithServices(Context context_) {
		this.context_ = context_;
		injectServices();
	}
	public static PlaylistDetailPresenterWithServices create(Context context) {
		return new PlaylistDetailPresenterWithServices(context);
	}
	private Context context_;
	/**
	 * All service lookups use the context passed to create, and the inherited context field ends
	 * up holding that same context.
	 */
	private void injectServices() {
		albumCoverService = AlbumCoverService_.getInstance_(context_);
		titleService = TitleService_.getInstance_(context_);
		playlistService = PlaylistService_.getInstance_(context_);
		albumService = AlbumService_.getInstance_(context_);
		context = context_;
	}
}
