/*
 * Sends player commands to PlayerService_ as service-start intents that carry action strings, and
 * builds PendingIntents for the play/pause, next and previous actions. getCurrentPlayerStatus does
 * a one-shot request and reply through a broadcast. The context field must be set
 * (PlayerServiceFacade_ sets it) before any method is called.
 */
package com.garlerio.access.apps.musicplayer.player;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import de.sydevia.cloud.utilities.Consumer;

class PlayerServiceFacade {
    Context context;

    /**
     * Each call returns a new instance from PlayerServiceFacade_.
     */
    public static PlayerServiceFacade getInstance(Context context) {
        return PlayerServiceFacade_.getInstance_(context);
    }

    public void play() {
        PlayerService_.intent(context).action("com.garlerio.access.apps.musicplayer.PLAY").start();
    }

    public void togglePlayPause() {
        PlayerService_.intent(context).action("com.garlerio.access.apps.musicplayer.TOGGLE_PLAY").start();
    }

    public static PlayerStatus getPlayerStatusFromIntent(Intent intent) {
        PlayerStatus status = (PlayerStatus) intent.getSerializableExtra("result");
        // A missing or null result extra is treated as Paused.
        return status == null ? PlayerStatus.Paused : status;
    }

    public void getCurrentPlayerStatus(Consumer<PlayerStatus> consumer) {
        // The receiver is registered on the application context before the service is started, so
        // the reply cannot arrive unheard. It unregisters itself on the first result, and the
        // consumer runs on the main thread. Unlike getPlayerStatusFromIntent, there is no Paused
        // default here, so the consumer may receive null.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                consumer.consume((PlayerStatus) intent.getSerializableExtra("result"));
            }
        }, new IntentFilter("com.garlerio.access.apps.musicplayer.STATUS_CHECK_RESULT"));
        PlayerService_.intent(context).action("com.garlerio.access.apps.musicplayer.STATUS_CHECK").start();
    }

    public void next() {
        PlayerService_.intent(context).action("com.garlerio.access.apps.musicplayer.NEXT_TRACK").start();
    }

    public void previous() {
        PlayerService_.intent(context).action("com.garlerio.access.apps.musicplayer.PREVIOUS_TRACK").start();
    }

    public void seekTo(int i) {
        // The position travels as the seekPosition int extra for the service to read.
        PlayerService_.intent(context).action("com.garlerio.access.apps.musicplayer.SEEK_TO").extra("seekPosition", i).start();
    }

    public void stop() {
        PlayerService_.intent(context).action("com.garlerio.access.apps.musicplayer.STOP").start();
    }

    public void finalizePlayer() {
        PlayerService_.intent(context).action("com.garlerio.access.apps.musicplayer.FINALIZE").start();
    }

    public PendingIntent getPlayPauseIntent() {
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent and creates a new one,
        // so copies handed out earlier stop working. Each of the three getters uses its own
        // request code.
        return PendingIntent.getService(context, 8484,
                PlayerService_.intent(context).action("com.garlerio.access.apps.musicplayer.TOGGLE_PLAY").get(),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public PendingIntent getNextIntent() {
        return PendingIntent.getService(context, 8224,
                PlayerService_.intent(context).action("com.garlerio.access.apps.musicplayer.NEXT_TRACK").get(),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public PendingIntent getPreviousIntent() {
        return PendingIntent.getService(context, 8254,
                PlayerService_.intent(context).action("com.garlerio.access.apps.musicplayer.PREVIOUS_TRACK").get(),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
