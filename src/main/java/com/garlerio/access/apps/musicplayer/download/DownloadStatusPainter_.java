/*
 * Gives DownloadStatusPainter a context and moves its work onto the right threads. View updates
 * from set() are posted to the UI thread. State queries and follow-up tasks are run on
 * AndroidAnnotations' BackgroundExecutor. Each getInstance_ call builds a separate painter with
 * its own timer.
 */
package com.garlerio.access.apps.musicplayer.download;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import de.sydevia.cloud.utilities.Consumer;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class DownloadStatusPainter_ extends DownloadStatusPainter {
    private Context appContext;

    private DownloadStatusPainter_(Context context) {
        this.appContext = context;
        this.init_();
    }

    /**
     * Returns a new painter on every call, not a shared one.
     */
    public static DownloadStatusPainter_ getInstance_(Context context) {
        return new DownloadStatusPainter_(context);
    }

    private void init_() {
        this.context = this.appContext;
    }

    /**
     * Swaps in a new context, which later queries and drawable lookups use.
     */
    public void rebind(Context context) {
        this.appContext = context;
        this.init_();
    }

    @Override
    protected void set(final View itemView, final int resourceId, final int progressBarResourceId,
                       final Runnable onSet) {
        // View changes are posted through UiThreadExecutor, because set() is also reached from timer and
        // background threads and views may only be touched on the thread that owns them.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DownloadStatusPainter_.super.set(itemView, resourceId, progressBarResourceId, onSet);
            }
        }, 0L);
    }


    @Override
    protected void performOnStateCursor(final long downloadId, final Consumer<Cursor> callable) {
        // The cursor query runs asynchronously through BackgroundExecutor, so reflectDownloadStatusToSyncIcon
        // returns before the state is read.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DownloadStatusPainter_.super.performOnStateCursor(downloadId, callable);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }

            }
        });
    }

    /**
     * Moves follow-up work such as the success-icon reset off the UI thread that ran set();
     * failures go to the default uncaught exception handler.
     */
    @Override
    protected void runInBackground(final Runnable backgroundTask) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DownloadStatusPainter_.super.runInBackground(backgroundTask);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }

            }
        });
    }
}
