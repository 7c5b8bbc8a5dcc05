/*
 * Subclass of PlayerService that sets up the service's fields, calls the base init, and registers
 * four receivers for remote-player and audio-noisy events. It unregisters them in onDestroy. The
 * play, start, stop, finalize and pause methods are moved onto BackgroundExecutor threads.
 * intent() builds the start intents that PlayerServiceFacade sends.
 */
package com.garlerio.access.apps.musicplayer.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;

import com.garlerio.access.apps.musicplayer.cast.CastConnectionHandler_;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil_;
import com.garlerio.access.apps.musicplayer.db.TitleService_;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService_;
import com.garlerio.access.apps.musicplayer.player.notification.PlayerNotificationFactory;
import com.garlerio.access.apps.musicplayer.player.progress.ProgressReporterFactory;

import de.sydevia.cloud.analytics.TrackingServiceProvider;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class PlayerService_
    extends PlayerService {

  public static IntentBuilder_ intent(final Context context) {
    return new IntentBuilder_(context);
  }

  @Override
  public void onCreate() {
    // Fields are set before the base onCreate runs.
    init_();
    super.onCreate();
  }

  private void init_() {
    audioManager = ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
    playlist = SingletonPlaylist.getOrCreate(this);
    titleService = TitleService_.getInstance_(this);
    albumCoverService = AlbumCoverService_.getInstance_(this);
    connectivityUtil = ConnectivityUtil_.getInstance_(this);
    trackingService = TrackingServiceProvider.getInstance(this);
    castConnectionHandler = CastConnectionHandler_.getInstance_(this);
    progressHandler = ProgressReporterFactory.create(this);
    playerNotificationService = PlayerNotificationFactory.create(this);
    intentFilter1_.addAction("com.garlerio.access.apps.musicplayer.REMOTE_IDLE");
    intentFilter2_.addAction("com.garlerio.access.apps.musicplayer.CAST_CONNECTED");
    intentFilter3_.addAction("com.garlerio.access.apps.musicplayer.CAST_DISCONNECTED");
    intentFilter4_.addAction("android.media.AUDIO_BECOMING_NOISY");
    {
      // Runs after every field is set and before any receiver is registered, so no event can reach
      // the service before init completes.
      super.init();
    }
    // The three remote-player actions use LocalBroadcastManager and so come only from within this
    // process. The noisy-audio action is a system broadcast, so it is registered on the service
    // context instead.
    LocalBroadcastManager.getInstance(this).registerReceiver(onRemotePlayerCompleteReceiver_, intentFilter1_);
    LocalBroadcastManager.getInstance(this).registerReceiver(onRemotePlayerConnectedReceiver_, intentFilter2_);
    LocalBroadcastManager.getInstance(this).registerReceiver(onRemotePlayerDisconnectedReceiver_, intentFilter3_);
    registerReceiver(onBecomingNoisyReceiver_, intentFilter4_);
  }

  @Override
  public void onDestroy() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(onRemotePlayerCompleteReceiver_);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(onRemotePlayerConnectedReceiver_);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(onRemotePlayerDisconnectedReceiver_);
    // Must match the context registration in init_; the local ones are removed through
    // LocalBroadcastManager above.
    unregisterReceiver(onBecomingNoisyReceiver_);
    super.onDestroy();
  }

  private final IntentFilter intentFilter1_ = new IntentFilter();
  private final BroadcastReceiver onRemotePlayerCompleteReceiver_ = new BroadcastReceiver() {

    @Override
    public void onReceive(final Context context, final Intent intent) {
      PlayerService_.this.onRemotePlayerComplete();
    }
  };
  private final IntentFilter intentFilter2_ = new IntentFilter();
  private final BroadcastReceiver onRemotePlayerConnectedReceiver_ = new BroadcastReceiver() {

    @Override
    public void onReceive(final Context context, final Intent intent) {
      PlayerService_.this.onRemotePlayerConnected();
    }
  };
  private final IntentFilter intentFilter3_ = new IntentFilter();
  private final BroadcastReceiver onRemotePlayerDisconnectedReceiver_ = new BroadcastReceiver() {

    @Override
    public void onReceive(final Context context, final Intent intent) {
      PlayerService_.this.onRemotePlayerDisconnected(intent);
    }
  };
  private final IntentFilter intentFilter4_ = new IntentFilter();
  private final BroadcastReceiver onBecomingNoisyReceiver_ = new BroadcastReceiver() {

    @Override
    public void onReceive(final Context context, final Intent intent) {
      PlayerService_.this.onBecomingNoisy(intent);
    }
  };

  @Override
  void play() {
    // Returns at once and runs the base play on a background thread, so callers cannot assume
    // playback has started when this returns. The four overrides below follow the same pattern.
    final BackgroundExecutor.Task backgroundTask = new BackgroundExecutor.Task("", 0L, "") {

      @Override
      public void execute() {
        try {
          PlayerService_.super.play();
        } catch (Throwable e) {
          // Passes any throwable from the background thread to the default uncaught-exception
          // handler rather than dropping it.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    };
    BackgroundExecutor.execute(backgroundTask);
  }

  @Override
  void startPlayer() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

      @Override
      public void execute() {
        try {
          PlayerService_.super.startPlayer();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  void stopPlayer() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

      @Override
      public void execute() {
        try {
          PlayerService_.super.stopPlayer();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  void finalizePlayer() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

      @Override
      public void execute() {
        try {
          PlayerService_.super.finalizePlayer();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  void pausePlayer() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

      @Override
      public void execute() {
        try {
          PlayerService_.super.pausePlayer();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * Targets PlayerService_, so every started intent reaches this subclass and its setup.
   */
  public static class IntentBuilder_
      extends ServiceIntentBuilder<IntentBuilder_> {

    public IntentBuilder_(final Context context) {
      super(context, PlayerService_.class);
    }
  }
}
