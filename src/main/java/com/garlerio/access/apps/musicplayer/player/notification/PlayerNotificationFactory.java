/*
 * Creates a PlayerNotificationManager tied to one Context. The private constructor stores the
 * context, then fills the inherited album cover service, title service and context field from it
 * and calls initResources.
 */
package com.garlerio.access.apps.musicplayer.player.notification;

import android.content.Context;

import com.garlerio.access.apps.musicplayer.db.TitleService_;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService_;

public final class PlayerNotificationFactory extends PlayerNotificationManager {
    private Context context_;

    private PlayerNotificationFactory(Context context) {
        this.context_ = context;
        wireDependencies();
    }

    public static PlayerNotificationFactory create(Context context) {
        return new PlayerNotificationFactory(context);
    }

    private void wireDependencies() {
        this.albumCoverService = AlbumCoverService_.getInstance_(this.context_);
        this.titleService = TitleService_.getInstance_(this.context_);
        this.context = this.context_;
        // This call must stay after the context assignment, because it reads resources through
        // context.
        initResources();
    }
}
