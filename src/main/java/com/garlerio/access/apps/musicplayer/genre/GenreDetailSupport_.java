/*
 * Subclass behind GenreDetailSupport.getInstance. Its constructor stores the Context and fills the
 * inherited service fields and context from it. rebind swaps in another Context and fetches every
 * service again, so all four services and context come from the same Context.
 */
package com.garlerio.access.apps.musicplayer.genre;

import android.content.Context;

import com.garlerio.access.apps.musicplayer.db.AlbumService_;
import com.garlerio.access.apps.musicplayer.db.GenreService_;
import com.garlerio.access.apps.musicplayer.db.TitleService_;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService_;

public final class GenreDetailSupport_ extends GenreDetailSupport {
    private Context context_;

    private GenreDetailSupport_(Context context) {
        context_ = context;

        init_();
    }

    public static GenreDetailSupport_ getInstance_(Context context) {
        return new GenreDetailSupport_(context);
    }

    private void init_() {
        genreService = GenreService_.getInstance_(context_);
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
