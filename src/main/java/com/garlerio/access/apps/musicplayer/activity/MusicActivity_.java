/*
 * Prepares the main music screen around MusicActivity's own code. On creation it fills the
 * services, the forceRelogin extra and the saved title, registers two receivers, and then sets the
 * layout, which binds the views and calls initViews. The relogin receiver is active only between
 * onStart and onStop; the other two stay until onDestroy. Login results with REQUEST_LOGIN go to
 * onLoginResult, and IntentBuilder_ builds the intents that start this screen, optionally with
 * forceRelogin.
 */
package com.garlerio.access.apps.musicplayer.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.account.MusicSessionHandling_;
import com.garlerio.access.apps.musicplayer.cast.CastButtonManager_;
import com.garlerio.access.apps.musicplayer.cast.CastConnectionHandler_;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityStateView;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil_;
import com.garlerio.access.apps.musicplayer.db.MusicSynchronizer_;
import com.garlerio.access.apps.musicplayer.db.TitleService_;
import com.garlerio.access.apps.musicplayer.download.DownloadService_;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService_;
import com.garlerio.access.apps.musicplayer.playlist.PlaylistUtil_;
import com.garlerio.access.apps.musicplayer.util.InjectedPlayerPreferences;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.sydevia.cloud.analytics.TrackingServiceProvider;
import de.sydevia.cloud.login.ui.LoginActivity;
import de.sydevia.cloud.login.user.PreferenceStorage_;
import de.sydevia.cloud.login.user.UserService_;
import de.sydevia.cloud.login.util.PermissionUtil_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The launcher: injects the services, extras and views into MusicActivity, inflates the main menu,
 * routes the login result and registers the sync-done, playlist-created and relogin receivers.
 */
public final class MusicActivity_ extends MusicActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key read into forceRelogin; IntentBuilder_.forceRelogin writes it, so both sides must
     * use this name.
     */
    public static final String FORCE_RELOGIN_EXTRA = "forceRelogin";

    /**
     * Notifier owned by this activity; setContentView fires it and onViewChanged listens to it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Local broadcast of the synchronizer; registered from onCreate to onDestroy.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * The receivers only forward to MusicActivity's handlers, on the main thread where Android
     * delivers these broadcasts.
     */
    private final BroadcastReceiver onReloadMusicDoneReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MusicActivity_.this.onReloadMusicDone();
        }

    }
    ;

    /**
     * Global broadcast sent when a playlist was created; registered from onCreate to onDestroy.
     */
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver onPlaylistCreatedReceivedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MusicActivity_.this.onPlaylistCreatedReceived();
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
            MusicActivity_.this.onReloginRequest();
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes the registerOnViewChangedListener call in
        // init_ attach this activity to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Services, extras and the saved state are set before super.onCreate and before the
        // layout triggers initViews.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Each receiver must be unregistered through the same manager it was registered with,
        // which onDestroy does.
        LocalBroadcastManager.getInstance(this).registerReceiver(onReloadMusicDoneReceiver_, intentFilter1_);
        registerReceiver(onPlaylistCreatedReceivedReceiver_, intentFilter2_);
        // Restored before setContentView, which still works because setContentView notifies
        // onViewChangedNotifier_ directly.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the views and calls initViews.
        setContentView(R.layout.music_activity);
    }

    /**
     * Each service is a shared instance looked up by context; the tracking service comes from the
     * tracking provider instead.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        preferenceStorage = PreferenceStorage_.getInstance_(this);
        musicSynchronizer = MusicSynchronizer_.getInstance_(this);
        albumCoverService = AlbumCoverService_.getInstance_(this);
        userService = UserService_.getInstance_(this);
        appPreferences = InjectedPlayerPreferences.create(this);
        playlistUtil = PlaylistUtil_.getInstance_(this);
        permissionUtil = PermissionUtil_.getInstance_(this);
        titleService = TitleService_.getInstance_(this);
        connectivityUtil = ConnectivityUtil_.getInstance_(this);
        sessionHandling = MusicSessionHandling_.getInstance_(this);
        castButtonManager = CastButtonManager_.getInstance_(this);
        downloadService = DownloadService_.getInstance_(this);
        trackingService = TrackingServiceProvider.getInstance(this);
        castConnectionHandler = CastConnectionHandler_.getInstance_(this);
        injectExtras_();
        // Runs after injectExtras_; title comes only from the saved state and stays unset on a
        // fresh start with a null bundle.
        restoreSavedInstanceState_(savedInstanceState);
        // These action strings must equal the ones the senders broadcast, or the receivers never
        // fire.
        intentFilter1_.addAction("com.garlerio.access.apps.musicplayer.db.MusicSynchronizer.SYNC_DONE");
        intentFilter2_.addAction("com.garlerio.musicplayer.playlistCreated");
        intentFilter3_.addAction("de.sydevia.cloud.login.user.RELOGIN_NECESARRY");
    }

    /**
     * All three setContentView forms notify, so any of them rebinds the view fields and reruns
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
     * Example: MusicActivity_.intent(context).forceRelogin(true) gives a builder whose intent
     * opens this screen with the relogin extra set.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Views missing from the layout stay null; initViews runs once all are bound.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id is looked up in the layout just set; a view with that id but of another class
        // makes its cast throw ClassCastException.
        mainToolbar = ((Toolbar) hasViews.findViewById(R.id.main_toolbar));
        appBar = ((AppBarLayout) hasViews.findViewById(R.id.app_bar));
        drawerLayout = ((DrawerLayout) hasViews.findViewById(R.id.drawer_layout));
        navigationDrawer = hasViews.findViewById(R.id.navigation_drawer);
        fab = ((FloatingActionButton) hasViews.findViewById(R.id.fab));
        player = ((FrameLayout) hasViews.findViewById(R.id.player_fragment));
        coordinatorLayout = ((CoordinatorLayout) hasViews.findViewById(R.id.coordinator_layout));
        mainSlidingPane = ((SlidingUpPanelLayout) hasViews.findViewById(R.id.main_sliding_pane));
        mainContent = ((RelativeLayout) hasViews.findViewById(R.id.main_content));
        searchCurtain = ((FrameLayout) hasViews.findViewById(R.id.search_curtain));
        connectivityStateView = ((ConnectivityStateView) hasViews.findViewById(R.id.connectivity_state));
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search item must be found before MusicActivity sets up its SearchView.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main, menu);
        searchItem = menu.findItem(R.id.search);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reaches super; only REQUEST_LOGIN is also routed to onLoginResult, which
        // gets the result code but not the data.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LoginActivity.REQUEST_LOGIN:
                MusicActivity_.this.onLoginResult(resultCode);
                break;
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras whenever the intent is replaced, so forceRelogin follows the latest
        // intent that carries it.
        super.setIntent(newIntent);
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // A missing key leaves forceRelogin unchanged, so an intent without it keeps the value
            // set before.
            if (extras_.containsKey(FORCE_RELOGIN_EXTRA)) {
                forceRelogin = extras_.getBoolean(FORCE_RELOGIN_EXTRA);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the title is saved; restoreSavedInstanceState_ reads it back under the same key.
        outState.putString("title", title);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A bundle without the key sets title to null.
            title = savedInstanceState.getString("title");
        }
    }

    @Override
    public void onDestroy() {
        // Removes the two receivers registered in onCreate before super tears the activity down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onReloadMusicDoneReceiver_);
        unregisterReceiver(onPlaylistCreatedReceivedReceiver_);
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

    /**
     * Builds the start intent for this screen; the extra setters return the builder so calls can
     * be chained.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, MusicActivity_.class);
        }

        /**
         * A context that is not an activity cannot receive a result, so it starts plainly.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                // Starting with an options bundle needs API 16 (Jelly Bean); older devices start
                // without the options.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    context.startActivity(intent, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Makes the started activity hand over to the relogin right after its creation.
         */
        public IntentBuilder_ forceRelogin(boolean forceRelogin) {
            // Stored under FORCE_RELOGIN_EXTRA, the key that injectExtras_ reads.
            return super.extra(FORCE_RELOGIN_EXTRA, forceRelogin);
        }
    }
}
