/*
 * Runs status requests on a background executor instead of the calling thread, and otherwise
 * behaves like the base controller. The private constructor fills the inherited playlist, service
 * facade, tracker and context fields before the factory returns the instance. requestStatus passes
 * the base lookup to the executor and routes any throwable to the default uncaught-exception
 * handler.
 */
package com.garlerio.access.apps.musicplayer.player;

import android.content.Context;
import de.sydevia.cloud.analytics.TrackingServiceProvider;
import de.sydevia.cloud.utilities.Consumer;
import org.androidannotations.api.BackgroundExecutor;

public final class AsyncPlayerController extends PlayerController {

    private Context appContext;

    private AsyncPlayerController(Context appContext) {
        this.appContext = appContext;
        initDependencies();
    }

    public static AsyncPlayerController create(Context appContext) {
        return new AsyncPlayerController(appContext);
    }

    private void initDependencies() {
        playlist = SingletonPlaylist.getOrCreate(appContext);
        playerService = PlayerServiceFacade_.getInstance_(appContext);
        tracker = TrackingServiceProvider.getInstance(appContext);
        // The base class registers its broadcast receivers through this context, so the receiver
        // methods need it set.
        super.context = appContext;
    }

    @Override
    public void requestStatus(final Consumer<PlayerStatus> listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AsyncPlayerController.super.requestStatus(listener);
                } catch (Throwable ex) {
                    Thread.getDefaultUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), ex);
                }
            }
        });
    }
}
