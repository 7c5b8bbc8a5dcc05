/*
 * Supplies AlbumCoverService as a lazily created process-wide instance and wires its collaborators
 * before running init. Its overrides move each asynchronous load and cache clearing onto
 * AndroidAnnotations' BackgroundExecutor, while consumeOnUiThread posts through UiThreadExecutor.
 * Because the base loaders end in consumeOnUiThread, results are computed in the background and
 * delivered on the UI thread. The getter methods are not overridden and run on the caller's
 * thread.
 */
package com.garlerio.access.apps.musicplayer.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.garlerio.access.apps.musicplayer.db.Album;
import com.garlerio.access.apps.musicplayer.db.AlbumService_;

import de.sydevia.cloud.cache.ContextBitmapCache;
import de.sydevia.cloud.network.image.ImageService_;
import de.sydevia.cloud.network.resources.ResourceRestService_;
import de.sydevia.cloud.utilities.Consumer;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlbumCoverService_
        extends AlbumCoverService {

    /**
     * Application context captured at construction; init_ copies it into the inherited context
     * field.
     */
    private Context context_;

    private static AlbumCoverService_ instance_;


    private AlbumCoverService_(Context context) {
        context_ = context;
    }


    public static AlbumCoverService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current notifier while building, so the instance and its dependencies do
            // not register with any view being inflated at the time; the previous one is restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Stores the application context, so the shared instance does not keep an Activity
            // alive.
            instance_ = new AlbumCoverService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }


    private void init_() {
        // Collaborators and context are assigned before init runs, because init reads the display
        // through context.
        localImageStore = ContextBitmapCache.create(context_);
        imageService = ImageService_.getInstance_(context_);
        albumService = AlbumService_.getInstance_(context_);
        resourceRestService = ResourceRestService_.getInstance_(context_);
        context = context_;
        init();
    }


    @Override
    <T> void consumeOnUiThread(final Consumer<T> target, final T bitmap) {
        // Empty id and zero delay: the task is posted to the main thread as soon as possible.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Reaches the base method, which invokes the target directly; calling this
                // override again would only post another task.
                AlbumCoverService_.super.consumeOnUiThread(target, bitmap);
            }
        }, 0L);
    }


    @Override
    public void loadCoverWithMarginBitmap(final Album album, final int generatedSize, final Consumer<Bitmap> target) {
        // The base loader blocks on Glide, so it runs here on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The base method ends in consumeOnUiThread, which dispatches to this class's
                    // override and so posts the result to the UI thread.
                    AlbumCoverService_.super.loadCoverWithMarginBitmap(album, generatedSize, target);
                } catch (Throwable e) {
                    // A failure goes to the default uncaught-exception handler rather than being
                    // swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }


    @Override
    public void loadCovers(final List<Album> records, final int generateSize, final Consumer<List<Drawable>> target) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AlbumCoverService_.super.loadCovers(records, generateSize, target);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }


    @Override
    public void loadCoversSorted(final List<Album> records, final int generateSize, final Consumer<List<Drawable>> target) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The in-place sort of the caller's list also happens on this background
                    // thread.
                    AlbumCoverService_.super.loadCoversSorted(records, generateSize, target);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }


    @Override
    public void loadCover(final Album album, final int generatedSize, final Consumer<Drawable> target) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Both the placeholder color and the cover are posted to the UI thread, in
                    // that order.
                    AlbumCoverService_.super.loadCover(album, generatedSize, target);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }


    @Override
    public void loadCoverWithMargin(final Album album, final int generatedSize, final Consumer<Drawable> target) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AlbumCoverService_.super.loadCoverWithMargin(album, generatedSize, target);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }


    @Override
    public void clearCache() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AlbumCoverService_.super.clearCache();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
