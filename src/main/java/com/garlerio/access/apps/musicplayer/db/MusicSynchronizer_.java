/*
 * Singleton subclass that wires the service fields of MusicSynchronizer and moves its work between
 * threads. getInstance_ builds one instance on the application context the first time and returns
 * it afterwards, and init_ fills every service and the context before any sync. sync and forceSync
 * hand the parent's logic to a BackgroundExecutor task, and consumeInUiThread posts result
 * delivery to the UI thread, so the caller's consumer runs on the UI thread.
 */
package com.garlerio.access.apps.musicplayer.db;

import android.content.Context;

import com.garlerio.access.apps.musicplayer.playlist.remote.PlaylistSyncService_;

import de.sydevia.cloud.network.resources.ResourceRestService_;
import de.sydevia.cloud.utilities.Consumer;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MusicSynchronizer_ extends MusicSynchronizer {
    private Context context_;

    private MusicSynchronizer_(Context context) {
        context_ = context;
    }

    public static MusicSynchronizer_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is swapped for null during construction and then restored, so any
            // notifier already in place stays as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context, so the singleton keeps no reference to the caller's
            // own context.
            instance_ = new MusicSynchronizer_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static MusicSynchronizer_ instance_;

    private void init_() {
        // Must run before any sync, since the parent reads all these fields.
        resourceRestService = ResourceRestService_.getInstance_(context_);
        titleService = TitleService_.getInstance_(context_);
        resourceService = ResourceService_.getInstance_(context_);
        genreService = GenreService_.getInstance_(context_);
        artistService = ArtistService_.getInstance_(context_);
        albumService = AlbumService_.getInstance_(context_);
        playlistService = PlaylistService_.getInstance_(context_);
        playlistSyncService = PlaylistSyncService_.getInstance_(context_);
        context = context_;
    }

    @Override
    <T> void consumeInUiThread(final Consumer<T> consumer, final T typedObject) {
        // Posted with no delay; the consumer runs later on the UI thread, not inside this call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MusicSynchronizer_.super.consumeInUiThread(consumer, typedObject);
            }
        }, 0L);
    }

    @Override
    public void sync(final Consumer<Boolean> consumer) {
        // Returns at once; the age check and the sync run in a background task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MusicSynchronizer_.super.sync(consumer);
                } catch (Throwable throwable) {
                    // Throwables go to the default uncaught exception handler, since no caller is
                    // left to receive them.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void forceSync(final Consumer<Boolean> consumer) {
        // Same as sync, but without the age check.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MusicSynchronizer_.super.forceSync(consumer);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

}
