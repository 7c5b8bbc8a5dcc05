/*
 * Serves as a lazily created single ArtistService that wires its collaborators and moves work
 * between threads. getInstance_ builds one instance on the application context, and init_ fills
 * albumCoverService, appPreferences and context before calling init(). loadTitleInfo runs the
 * parent's counting on BackgroundExecutor, and notifyOnUiThread posts the consumer call to
 * UiThreadExecutor. The result therefore reaches the consumer on the UI thread after the
 * background read.
 */
package com.garlerio.access.apps.musicplayer.db;

import android.content.Context;

import com.garlerio.access.apps.musicplayer.artist.ArtistTitleInfo;
import com.garlerio.access.apps.musicplayer.util.InjectedPlayerPreferences;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService_;

import de.sydevia.cloud.utilities.Consumer;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ArtistService_ extends ArtistService
{
  private Context context_;

  private ArtistService_(Context context) {
    context_ = context;
  }

  public static ArtistService_ getInstance_(Context context) {
    if (instance_ == null) {
      // The current view notifier is cleared while the instance is built and restored afterwards.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      // The application context is kept rather than the caller's, since the instance lives as long
      // as the process.
      instance_ = new ArtistService_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private static ArtistService_ instance_;

  /**
   * Order matters: context must be assigned before init(), because init reads it.
   */
  private void init_() {
    albumCoverService = AlbumCoverService_.getInstance_(context_);
    appPreferences = InjectedPlayerPreferences.create(context_);
    context = context_;
    init();
  }

  <T> void notifyOnUiThread(final T data, final Consumer<T> consume) {
    UiThreadExecutor.runTask("", new Runnable() {

      public void run() {
        ArtistService_.super.notifyOnUiThread(data, consume);
      }

    }, 0);

  }

  public void loadTitleInfo(final Integer artistId, final Consumer<ArtistTitleInfo> consume) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          ArtistService_.super.loadTitleInfo(artistId, consume) ;
        } catch (Throwable e) {
          // Any throwable from the background read goes to the default uncaught exception handler.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

}
