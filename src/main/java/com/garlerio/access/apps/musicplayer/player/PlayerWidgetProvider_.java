/*
 * Fills the provider's collaborator fields before each broadcast is handled, because the system
 * creates a fresh receiver instance per broadcast. The widget callbacks in the parent are
 * dispatched from onReceive, so they run after this setup.
 */
package com.garlerio.access.apps.musicplayer.player;

import android.content.Context;
import android.content.Intent;

import com.garlerio.access.apps.musicplayer.db.TitleService_;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService_;

public final class PlayerWidgetProvider_
        extends PlayerWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
    }

    private void init_(Context context) {
        playerServiceFacade = PlayerServiceFacade_.getInstance_(context);
        currentPlaylist = SingletonPlaylist.getOrCreate(context);
        albumCoverService = AlbumCoverService_.getInstance_(context);
        titleService = TitleService_.getInstance_(context);
    }
}
