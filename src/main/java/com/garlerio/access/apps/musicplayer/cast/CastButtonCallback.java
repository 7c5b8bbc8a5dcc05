/*
 * Reacts when the user picks or drops a cast route. Picking a route pulls the cast device out of
 * the route extras and asks the connection handler to connect. Dropping it records whether
 * playback was remote and at what position, tears the connection down, and tells the rest of the
 * app through a local broadcast.
 */
package com.garlerio.access.apps.musicplayer.cast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.garlerio.access.apps.musicplayer.player.PlayerController;

class CastButtonCallback extends MediaRouter.Callback {

    private CastDevice selectedDevice;

    CastConnectionHandler castConnectionHandler;
    PlayerController playerController;

    Context context;

    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
        selectedDevice = CastDevice.getFromBundle(route.getExtras());
        castConnectionHandler.connect(selectedDevice);
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
        // Remote state is read before teardown, so the broadcast describes the session as it was.
        // The position is 0 when nothing was playing remotely.
        boolean playingRemote = castConnectionHandler.isPlayingRemote();
        int remotePosition = playingRemote ? castConnectionHandler.getRemotePosition() : 0;

        castConnectionHandler.teardown();

        Intent intent = new Intent("com.garlerio.access.apps.musicplayer.CAST_DISCONNECTED");
        intent.putExtra("playingRemote", playingRemote);
        intent.putExtra("remotePosition", remotePosition);
        // LocalBroadcastManager delivers only within this process, so receivers must register with
        // the same manager to get this intent.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        selectedDevice = null;
    }
}
