/*
 * Wires GenreService's collaborators from a Context and moves its cover work onto other threads.
 * loadGenreCovers runs the base query as a BackgroundExecutor task, and notifyOnUiThread posts the
 * consumer callback to the UI thread through UiThreadExecutor. Each getInstance_ call creates a
 * new instance.
 */
package com.garlerio.access.apps.musicplayer.db;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.garlerio.access.apps.musicplayer.image.AlbumCoverService_;
import com.garlerio.access.apps.musicplayer.util.InjectedPlayerPreferences;

import de.sydevia.cloud.utilities.Consumer;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class GenreService_
        extends GenreService {
    private Context context_;

    private GenreService_(Context context) {
        context_ = context;
        init_();
    }

    public static GenreService_ getInstance_(Context context) {
        return new GenreService_(context);
    }

    /**
     * Sets the collaborators and context first and calls init() last, because init() reads context
     * to create dbCreator.
     */
    private void init_() {
        albumCoverService = AlbumCoverService_.getInstance_(context_);
        appPreferences = InjectedPlayerPreferences.create(context_);
        context = context_;
        init();
    }

    /**
     * Switches to a new Context and rebuilds every collaborator and dbCreator from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    <T> void notifyOnUiThread(final T drawables, final Consumer<T> consumer) {
        // Posts with no delay, so the consumer runs on the UI thread after the background query
        // finishes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                com.garlerio.access.apps.musicplayer.db.GenreService_.super.notifyOnUiThread(drawables, consumer);
            }
        }, 0L);
    }

    @Override
    public void loadGenreCovers(final Integer genreId, final String genreName, final int size, final int generateSize, final Consumer<List<Drawable>> consumer) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    com.garlerio.access.apps.musicplayer.db.GenreService_.super.loadGenreCovers(genreId, genreName, size, generateSize, consumer);
                } catch (Throwable e) {
                    // Any throwable from the background query is passed to the default
                    // uncaught-exception handler along with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
