package com.garlerio.access.apps.musicplayer.download;

import android.app.DownloadManager;
import android.content.Context;
import android.support.v4.app.s;
import android.support.v7.app.AppCompatActivity;

import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.db.TitleService_;
import com.garlerio.access.apps.musicplayer.util.InjectedPlayerPreferences;

import de.sydevia.cloud.login.user.UserService_;
import de.sydevia.cloud.login.util.PermissionUtil_;

import java.util.List;

import org.a.a.a_2;

/**
 * Singleton wrapper around DownloadService that wires its dependencies from the application
 * context and hands the download and remove calls off to a_2 instead of running them on the
 * calling thread.
 */
public final class DownloadService_ extends DownloadService {
    private static DownloadService_ instance;
    private Context appContext;

    private DownloadService_(Context context) {
        this.appContext = context;
    }

    public static DownloadService_ getInstance_(Context context) {
        // Lazy creation with no lock, so two threads that arrive here together could each build an
        // instance; only the last one assigned is kept.
        if (instance == null) {
            // suspend the current notifier while the singleton is built, then restore it
            org.a.a.b.c previousContext = org.a.a.b.c.a((org.a.a.b.c) null);
            // The application context is kept rather than the caller's, so the singleton does not
            // hold on to an activity past its lifetime.
            instance = new DownloadService_(context.getApplicationContext());
            instance.init_();
            org.a.a.b.c.a(previousContext);
        }

        return instance;
    }

    private void init_() {
        // Every field must be set before init() runs, because the parent's init() may read any of
        // them.
        this.downloadManager = (DownloadManager) appContext.getSystemService("download");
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
        // The call returns at once and the real download runs later through a_2; callers get no
        // result and see no exception.
        a_2.a(new a_2.a("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DownloadService_.super.downloadTitle(titleId);
                } catch (Throwable throwable) {
                    // Failures surface through the default uncaught-exception handler instead of
                    // being thrown back, because the original caller has already returned.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void downloadTitles(final List<Title> titles) {
        a_2.a(new a_2.a("", 0L, "") {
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

    @Override
    public void downloadTitlesById(final List<Integer> ids) {
        a_2.a(new a_2.a("", 0L, "") {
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

    @Override
    public void removeTitle(final int id) {
        a_2.a(new a_2.a("", 0L, "") {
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

    @Override
    public void removeTitles(final List<Title> titles) {
        a_2.a(new a_2.a("", 0L, "") {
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

    @Override
    public void removeTitlesById(final List<Integer> ids) {
        a_2.a(new a_2.a("", 0L, "") {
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
        // a_2.a() is called first as a check on the calling thread before the inherited logic
        // runs; the same pattern is used for all the synchronous overrides below.
        a_2.a();
        super.retryDownloadTitles(activity);
    }

    @Override
    public boolean canDownloadTitlesById(final s activity, final List<Integer> ids) {
        a_2.a();
        return super.canDownloadTitlesById(activity, ids);
    }

    @Override
    public boolean canDownloadTitles(final s activity, final List<Title> titles) {
        a_2.a();
        return super.canDownloadTitles(activity, titles);
    }

    @Override
    public boolean canDownloadTitle(final s activity, final Integer titleId) {
        a_2.a();
        return super.canDownloadTitle(activity, titleId);
    }
}
