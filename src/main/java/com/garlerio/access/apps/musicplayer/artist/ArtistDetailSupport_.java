/*
 * Wires the service dependencies of ArtistDetailSupport. The constructor stores the context, and
 * init_ obtains the artist, title, album and album-cover service instances for it, also copying
 * the context into the parent's field. getInstance_ builds a new object on each call, and rebind
 * repeats the wiring against another context.
 */
package com.garlerio.access.apps.musicplayer.artist;

import android.content.Context;

import com.garlerio.access.apps.musicplayer.db.AlbumService_;
import com.garlerio.access.apps.musicplayer.db.ArtistService_;
import com.garlerio.access.apps.musicplayer.db.TitleService_;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService_;

public final class ArtistDetailSupport_
		extends ArtistDetailSupport {

	private Context context_;

	private ArtistDetailSupport_(Context context) {
		context_ = context;
		init_();
	}

	public static ArtistDetailSupport_ getInstance_(Context context) {
		return new ArtistDetailSupport_(context);
	}

	private void init_() {
		artistService = ArtistService_.getInstance_(context_);
		titleService = TitleService_.getInstance_(context_);
		albumService = AlbumService_.getInstance_(context_);
		albumCoverService = AlbumCoverService_.getInstance_(context_);
		context = context_;
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}

}
