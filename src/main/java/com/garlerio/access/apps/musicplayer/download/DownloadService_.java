/*
 * Keeps one shared download service per process, built lazily from the application context, and
 * decides per operation how the inherited logic runs. Download and remove requests are queued on
 * AndroidAnnotations' BackgroundExecutor, so the caller returns at once. The retry and canDownload
 * calls run synchronously after a UI-thread check. The object must come from getInstance_, because
 * the private constructor leaves every inherited dependency unset until init_ fills them in.
 */
package com.garlerio.access.apps.musicplayer.download;

import android.app.DownloadManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.db.TitleService_;
import com.garlerio.access.apps.musicplayer.util.InjectedPlayerPreferences;

import de.sydevia.cloud.login.user.UserService_;
import de.sydevia.cloud.login.util.PermissionUtil_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Singleton wrapper around DownloadService that wires its dependencies from the application
 * context and hands the download and remove calls off to BackgroundExecutor instead of running them on the
 * calling thread.
 */
public final class DownloadService_ extends DownloadService {
    /**
     * Created on the first getInstance_ call and returned from then on; the context passed on
     * later calls is ignored.
     */
    private static DownloadService_ instance;
    /**
     * Holds the application context taken in getInstance_, so the long-lived singleton does not
     * keep whichever activity first asked for it.
     */
    private Context appContext;

    private DownloadService_(Context context) {
        this.appContext = context;
    }

    public static DownloadService_ getInstance_(Context context) {
        if (instance == null) {
            // suspend the current notifier while the singleton is built, then restore it
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
            instance = new DownloadService_(context.getApplicationContext());
            instance.init_();
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

        return instance;
    }

    /**
     * Sets every inherited dependency before calling the inherited init, so anything init reads is
     * already in place; calling init first would run it against unset fields.
     */
    private void init_() {
        this.downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        this.titleService = TitleService_.getInstance_(appContext);
        this.appPreferences = InjectedPlayerPreferences.create(appContext);
        this.downloadNotifications = AppDownloadNotifier.getInstance(appContext);
        this.userService = UserService_.getInstance_(appContext);
        this.permissionUtil = PermissionUtil_.getInstance_(appContext);
        this.context = appContext;
        this.init();
    }

    @Override
    public void downloadTitle(final int titleId) {
        // The call returns at once and the real download runs later through BackgroundExecutor; callers get no
        // result and see no exception.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Runs on a background thread; a failure is passed to the default uncaught
                    // exception handler instead of being lost inside the executor.
                    DownloadService_.super.downloadTitle(titleId);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * The list reference is captured and read only when the task runs, so changes the caller makes
     * to it in between are seen by the download.
     */
    @Override
    public void downloadTitles(final List<Title> titles) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DownloadService_.super.downloadTitles(titles);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * Queued the same way as downloadTitles; the id list is likewise read only when the task runs.
     */
    @Override
    public void downloadTitlesById(final List<Integer> ids) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DownloadService_.super.downloadTitlesById(ids);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * Removal is asynchronous too, so the title may still be present when this call returns.
     */
    @Override
    public void removeTitle(final int id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DownloadService_.super.removeTitle(id);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * Same background pattern as removeTitle, applied to a list of titles read at execution time.
     */
    @Override
    public void removeTitles(final List<Title> titles) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DownloadService_.super.removeTitles(titles);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * Same background pattern for a list of ids; an exception inside the inherited call never
     * reaches the caller.
     */
    @Override
    public void removeTitlesById(final List<Integer> ids) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DownloadService_.super.removeTitlesById(ids);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void retryDownloadTitles(final AppCompatActivity activity) {
        // BackgroundExecutor.checkUiThread() is called first as a check on the calling thread before the inherited logic
        // runs; the same pattern is used for all the synchronous overrides below.
        BackgroundExecutor.checkUiThread();
        super.retryDownloadTitles(activity);
    }

    /**
     * Unlike the download calls, this runs on the caller's thread, so the inherited answer is
     * returned directly.
     */
    @Override
    public boolean canDownloadTitlesById(final FragmentActivity activity, final List<Integer> ids) {
        BackgroundExecutor.checkUiThread();
        return super.canDownloadTitlesById(activity, ids);
    }

    @Override
    public boolean canDownloadTitles(final FragmentActivity activity, final List<Title> titles) {
        BackgroundExecutor.checkUiThread();
        return super.canDownloadTitles(activity, titles);
    }

    @Override
    public boolean canDownloadTitle(final FragmentActivity activity, final Integer titleId) {
        BackgroundExecutor.checkUiThread();
        return super.canDownloadTitle(activity, titleId);
    }
}
