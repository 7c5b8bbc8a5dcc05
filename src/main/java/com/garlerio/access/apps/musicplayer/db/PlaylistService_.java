/*
 * Supplies the single shared PlaylistService and moves its slow work off the calling thread. The
 * instance is built once with the application context. Its collaborator fields and context are
 * filled in, and then the base init runs. performWithPlaylistInfo and both loadCoverRecords
 * overloads run the base logic as BackgroundExecutor tasks, and consumeInUiThread posts consumer
 * calls to the UI thread. Throwables from background tasks are passed to the process's default
 * uncaught exception handler.
 */
package com.garlerio.access.apps.musicplayer.db;

import android.content.Context;

import com.garlerio.access.apps.musicplayer.util.InjectedPlayerPreferences;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService_;
import com.garlerio.access.apps.musicplayer.playlist.PlaylistCovers;
import com.garlerio.access.apps.musicplayer.playlist.PlaylistInfo;
import com.garlerio.access.apps.musicplayer.playlist.PlaylistUtil_;

import de.sydevia.cloud.utilities.Consumer;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.UiThreadExecutor;

public final class PlaylistService_ extends PlaylistService {
    private Context context_;
    private static PlaylistService_ instance_;

    private PlaylistService_(Context context) {
        context_ = context;
    }

    /**
     * Only the first call uses its context argument, and it keeps the application context rather
     * than the caller's. Later calls return the existing instance unchanged.
     */
    public static PlaylistService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is cleared while the instance is built and put back
            // afterward, so the caller's notifier is in place again on return.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                    .replaceNotifier(null);
            instance_ = new PlaylistService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Fields and context are assigned before init(), because init reads context to obtain the
     * DbCreator.
     */
    private void init_() {
        albumCoverService = AlbumCoverService_.getInstance_(context_);
        titleService = TitleService_.getInstance_(context_);
        appPreferences = InjectedPlayerPreferences.create(context_);
        playlistUtil = PlaylistUtil_.getInstance_(context_);
        context = context_;
        init();
    }

    @Override
    <T> void consumeInUiThread(final Consumer<T> consumer, final T typedObject) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PlaylistService_.super.consumeInUiThread(consumer, typedObject);
            }
        }, 0L);
    }

    @Override
    public void performWithPlaylistInfo(final int playlistId,
            final Consumer<PlaylistInfo> consumer) {
        // Zero delay and empty id and serial strings. The base method's database query therefore
        // runs off the calling thread, and its consumeInUiThread call hands the result back to the
        // UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PlaylistService_.super.performWithPlaylistInfo(playlistId, consumer);
                } catch (Throwable e) {
                    // The Throwable is forwarded instead of being dropped, so a failed task still
                    // reaches the process-wide handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadCoverRecords(final int playlistId, final int coverTextureId,
            final int maxImageSize, final Consumer<PlaylistCovers> consumer) {
        // In this overload, the playlist lookup and the ordered-entry query in the base method
        // also run on the background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PlaylistService_.super.loadCoverRecords(playlistId, coverTextureId,
                            maxImageSize, consumer);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadCoverRecords(final int playlistId, final List<Title> titles,
            final int coverTextureId, final int maxImageSize,
            final Consumer<PlaylistCovers> consumer) {
        // The caller's titles list is read later on the background thread, so it should not be
        // changed while the task is pending.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PlaylistService_.super.loadCoverRecords(playlistId, titles, coverTextureId,
                            maxImageSize, consumer);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), e);
                }
            }
        });
    }

}
