/*
 * Builds AlbumDetailSupport instances and injects their services from shared singletons for the
 * given context.
 */
package com.garlerio.access.apps.musicplayer.album;

import android.content.Context;

import com.garlerio.access.apps.musicplayer.db.AlbumService_;
import com.garlerio.access.apps.musicplayer.db.TitleService_;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService_;

public final class AlbumDetailSupportFactory extends AlbumDetailSupport {
    private Context context_;

    private AlbumDetailSupportFactory(Context context) {
        this.context_ = context;
        this.injectServices();
    }

    public static AlbumDetailSupportFactory newInstance(Context context) {
        return new AlbumDetailSupportFactory(context);
    }

    private void injectServices() {
        this.albumService = AlbumService_.getInstance_(this.context_);
        this.titleService = TitleService_.getInstance_(this.context_);
        this.albumCoverService = AlbumCoverService_.getInstance_(this.context_);
        // The context field must be set before loadHeaderSpacing, which reads resources through
        // it.
        this.context = this.context_;
        this.loadHeaderSpacing();
    }
}
