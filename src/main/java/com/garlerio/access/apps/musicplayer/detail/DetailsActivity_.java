/*
 * Prepares the detail screen around DetailsActivity's own code. Creation fills the services and
 * the four optional id extras, registers the playlist-changed and logged-out receivers, and then
 * sets the layout, which binds the views and calls initViews. Five methods are rerouted:
 * doBackgroundLoading and loadCoverOnCreateInBackground run on a background executor, while
 * onSplashLoaded, initializeUi and setDetailCoverImageInUiThread are posted to the main thread, so
 * callers may invoke them from any thread. IntentBuilder_ writes the id extras that injectExtras_
 * reads.
 */
package com.garlerio.access.apps.musicplayer.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.cast.CastButtonManager_;
import com.garlerio.access.apps.musicplayer.cast.CastConnectionHandler_;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityStateView;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil_;
import com.garlerio.access.apps.musicplayer.download.DownloadService_;
import com.garlerio.access.apps.musicplayer.playlist.PlaylistUtil_;
import com.garlerio.access.apps.musicplayer.view.BlurringView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.sydevia.cloud.login.user.PreferenceStorage_;
import de.sydevia.cloud.login.util.PermissionUtil_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The detail screen for an album, artist, genre or playlist: injects the services, the id extras
 * and the views into DetailsActivity, inflates the cast menu, runs the background and UI-thread
 * methods on their threads and registers the playlist-changed, logout and relogin receivers.
 */
public final class DetailsActivity_ extends DetailsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_ and injectExtras_; for example, albumId(7) on the
     * builder puts 7 under this key, and injectExtras_ reads it into the albumId field.
     */
    public static final String ALBUM_ID_EXTRA = "albumId";
    public static final String ARTIST_ID_EXTRA = "artistId";
    public static final String GENRE_ID_EXTRA = "genreId";
    public static final String PLAYLIST_ID_EXTRA = "playlistId";

    /**
     * Notifier owned by this activity; setContentView fires it and onViewChanged listens to it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Global broadcast of the playlist util; registered from onCreate to onDestroy.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * The handlers run on the main thread, where Android delivers these broadcasts.
     */
    private final BroadcastReceiver onPlaylistChangedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DetailsActivity_.this.onPlaylistChanged();
        }

    }
    ;

    /**
     * Local broadcast of the user service; registered from onCreate to onDestroy.
     */
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver onLoggedOutReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DetailsActivity_.this.onLoggedOut();
        }

    }
    ;

    /**
     * Local broadcast of the user service; registered from onStart to onStop, so only a visible
     * screen starts the relogin.
     */
    private final IntentFilter intentFilter3_ = new IntentFilter();
    private final BroadcastReceiver onReloginRequestReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DetailsActivity_.this.onReloginRequest();
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes registerOnViewChangedListener in init_ attach
        // this activity to it; the old notifier is put back before setContentView, which notifies
        // onViewChangedNotifier_ directly.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Services and extras are set before super.onCreate and before the layout triggers
        // initViews.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Each receiver must be unregistered through the same manager it was registered with,
        // which onDestroy does.
        registerReceiver(onPlaylistChangedReceiver_, intentFilter1_);
        LocalBroadcastManager.getInstance(this).registerReceiver(onLoggedOutReceiver_, intentFilter2_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the views and calls initViews.
        setContentView(R.layout.details_activity);
    }

    /**
     * No saved state is restored here; the bundle is only passed on.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        playlistUtil = PlaylistUtil_.getInstance_(this);
        castConnectionHandler = CastConnectionHandler_.getInstance_(this);
        castButtonManager = CastButtonManager_.getInstance_(this);
        downloadService = DownloadService_.getInstance_(this);
        permissionUtil = PermissionUtil_.getInstance_(this);
        preferenceStorage = PreferenceStorage_.getInstance_(this);
        connectivityUtil = ConnectivityUtil_.getInstance_(this);
        injectExtras_();
        // These action strings must equal those the senders broadcast, or the receivers never
        // fire.
        intentFilter1_.addAction("com.garlerio.access.apps.musicplayer.PLAYLIST_CHANGED");
        intentFilter2_.addAction("de.sydevia.cloud.login.user.LOGGED_OUT");
        intentFilter3_.addAction("de.sydevia.cloud.login.user.RELOGIN_NECESARRY");
    }

    /**
     * Every setContentView form notifies, so any of them rebinds the view fields and reruns
     * initViews.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for building the start intent, for example
     * DetailsActivity_.intent(context).playlistId(3).
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Views missing from the layout stay null; initViews runs once all are bound.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id is looked up in the layout; a view of another class makes its cast throw
        // ClassCastException.
        coordinatorLayoutView = ((CoordinatorLayout) hasViews.findViewById(R.id.coordinatorLayout));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        detailPage = hasViews.findViewById(R.id.detail_page);
        detailListBackground = hasViews.findViewById(R.id.detail_list_background);
        background = ((ImageView) hasViews.findViewById(R.id.background));
        splash = ((ImageView) hasViews.findViewById(R.id.splash));
        blurShadow = hasViews.findViewById(R.id.blur_shadow);
        liveBlurShadow = hasViews.findViewById(R.id.live_blur_shadow);
        detailInfoContainer = hasViews.findViewById(R.id.detail_info_container);
        detailListContainer = hasViews.findViewById(R.id.detail_list_container);
        blurringView = ((BlurringView) hasViews.findViewById(R.id.blurring_view));
        fab = ((FloatingActionButton) hasViews.findViewById(R.id.fab));
        heading = hasViews.findViewById(R.id.heading);
        connectivityStateView = ((ConnectivityStateView) hasViews.findViewById(R.id.connectivityStateView));
        slidingPaneLayout = ((SlidingUpPanelLayout) hasViews.findViewById(R.id.slidingPaneLayout));
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Inflates the cast menu; the return value comes from super.
        menuInflater.inflate(R.menu.menu_cast, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super gets the first chance, so an item it handles never reaches the home check.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        // The platform id of the home/up button closes the screen.
        if (item.getItemId() == android.R.id.home) {
            onHomeClick();
            return true;
        }
        // Unhandled items return false so normal menu processing can continue.
        return false;
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replaced intent re-reads the id extras; ids missing from it keep their previous
        // values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Only the id extras present are set; the others keep null, which DetailsActivity reads as
     * "not this kind of detail".
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(ALBUM_ID_EXTRA)) {
                // A present key holding null sets the field to null; a value of a type other than
                // Integer makes the cast throw.
                albumId = ((Integer) extras_.get(ALBUM_ID_EXTRA));
            }
            if (extras_.containsKey(ARTIST_ID_EXTRA)) {
                artistId = ((Integer) extras_.get(ARTIST_ID_EXTRA));
            }
            if (extras_.containsKey(GENRE_ID_EXTRA)) {
                genreId = ((Integer) extras_.get(GENRE_ID_EXTRA));
            }
            if (extras_.containsKey(PLAYLIST_ID_EXTRA)) {
                playlistId = ((Integer) extras_.get(PLAYLIST_ID_EXTRA));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes the two onCreate receivers through the same managers they were registered with.
        unregisterReceiver(onPlaylistChangedReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onLoggedOutReceiver_);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so every start registers once and every stop
        // removes it again.
        LocalBroadcastManager.getInstance(this).registerReceiver(onReloginRequestReceiver_, intentFilter3_);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onReloginRequestReceiver_);
        super.onStop();
    }

    @Override
    void doBackgroundLoading() {
        // Runs the DetailsActivity body on the background executor with no delay; a throwable is
        // handed to the default uncaught-exception handler rather than being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Calling through DetailsActivity_.super reaches the DetailsActivity body; a
                    // plain call would re-enter this override and loop.
                    DetailsActivity_.super.doBackgroundLoading();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadCoverOnCreateInBackground() {
        // Same background routing for the cover loading that starts during creation.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DetailsActivity_.super.loadCoverOnCreateInBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void onSplashLoaded(final Drawable drawableOrNull) {
        // Posts the DetailsActivity body to the main thread with no delay, so a background loader
        // can hand over its splash result.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DetailsActivity_.super.onSplashLoaded(drawableOrNull);
            }
        }, 0L);
    }

    @Override
    void initializeUi() {
        // Same main-thread routing for the UI setup.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DetailsActivity_.super.initializeUi();
            }
        }, 0L);
    }

    @Override
    void setDetailCoverImageInUiThread(final Bitmap cover, final Drawable drawable) {
        // The cover bitmap and drawable are captured as final and passed unchanged to the
        // main-thread call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DetailsActivity_.super.setDetailCoverImageInUiThread(cover, drawable);
            }
        }, 0L);
    }

    /**
     * Builds the start intent for the detail screen; each id setter returns the builder so calls
     * can be chained.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, DetailsActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // An activity context can get a result back; any other context just starts the screen
            // with the options.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        /**
         * Writes the key that injectExtras_ reads into albumId; the other three setters do the
         * same for their ids.
         */
        public IntentBuilder_ albumId(Integer albumId) {
            return super.extra(ALBUM_ID_EXTRA, albumId);
        }

        public IntentBuilder_ artistId(Integer artistId) {
            return super.extra(ARTIST_ID_EXTRA, artistId);
        }

        public IntentBuilder_ genreId(Integer genreId) {
            return super.extra(GENRE_ID_EXTRA, genreId);
        }

        public IntentBuilder_ playlistId(Integer playlistId) {
            return super.extra(PLAYLIST_ID_EXTRA, playlistId);
        }
    }
}
