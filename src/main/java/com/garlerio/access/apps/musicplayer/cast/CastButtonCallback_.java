/*
 * Builds a cast route callback wired to the shared connection handler, a player controller and the
 * given context. Every getInstance_ call makes a new object, and rebind swaps the context and
 * re-resolves all three dependencies.
 */
package com.garlerio.access.apps.musicplayer.cast;

import android.content.Context;

import com.garlerio.access.apps.musicplayer.player.AsyncPlayerController;

public final class CastButtonCallback_ extends CastButtonCallback {
    private Context context_;

    private CastButtonCallback_(Context context) {
        context_ = context;
        init_();
    }

    public static CastButtonCallback_ getInstance_(Context context) {
        return new CastButtonCallback_(context);
    }

    private void init_() {
        castConnectionHandler = CastConnectionHandler_.getInstance_(context_);
        playerController = AsyncPlayerController.create(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
