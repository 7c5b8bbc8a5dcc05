/*
 * Bundles the steps the Robolectric tests repeat to bring the app from a reset state to a
 * logged-in music screen. freshApp comes first in every test: it clears cached singletons and
 * static flags, re-runs MusicApplication.onCreate, fakes a connected Wi-Fi network and registers
 * the bound after-login service. startCloud then starts a CloudStandIn, and openLogin followed by
 * logIn walks the launcher, onboarding and login activities, handing the login result back to
 * whichever activity started the login. The text helpers walk a view tree depth-first to report
 * what a screen shows.
 */
package com.garlerio.access.apps.musicplayer.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.MusicApplication;
import com.garlerio.access.apps.musicplayer.account.MusicAfterLoginService;
import com.garlerio.access.apps.musicplayer.db.MusicSynchronizer;
import com.garlerio.access.apps.musicplayer.onboarding.OnBoardingActivity_;

import de.sydevia.cloud.CloudTestSupport;
import de.sydevia.cloud.login.ui.LoginActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.api.BackgroundExecutor;
import org.droitateddb.DbCreator;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.cloud.CloudStandIn;

/**
 * Drives the app's start through its screens under Robolectric (first start, onboarding, login
 * with the settings dialog, back to the music screen) for the tests and AppStart: a fresh
 * app per test, the cloud stand-in, a login and a synced music list.
 */
public final class StartFlow {

    /**
     * The app's singletons keep the application context of the test that created them; each test
     * starts from fresh ones (and the library's), set up again as MusicApplication does.
     */
    private static final String[] SINGLETONS = {
            "com.garlerio.access.apps.musicplayer.account.MusicSessionHandling_",
            "com.garlerio.access.apps.musicplayer.cast.CastButtonManager_",
            "com.garlerio.access.apps.musicplayer.cast.CastConnectionHandler_",
            "com.garlerio.access.apps.musicplayer.db.AlbumService_",
            "com.garlerio.access.apps.musicplayer.db.ArtistService_",
            "com.garlerio.access.apps.musicplayer.db.GenreService_",
            "com.garlerio.access.apps.musicplayer.db.ResourceService_",
            "com.garlerio.access.apps.musicplayer.db.MusicSynchronizer_",
            "com.garlerio.access.apps.musicplayer.db.PlaylistService_",
            "com.garlerio.access.apps.musicplayer.db.TitleService_",
            "com.garlerio.access.apps.musicplayer.download.AppDownloadNotifier",
            "com.garlerio.access.apps.musicplayer.download.DownloadService_",
            "com.garlerio.access.apps.musicplayer.image.AlbumCoverService_",
            "com.garlerio.access.apps.musicplayer.player.PlayerServiceFacade_",
            "com.garlerio.access.apps.musicplayer.player.SingletonPlaylist",
            "com.garlerio.access.apps.musicplayer.playlist.PlaylistUtil_",
            "com.garlerio.access.apps.musicplayer.playlist.remote.PlaylistSyncService_",
            "org.droitateddb.DbCreator",
    };

    private StartFlow() {
    }

    /**
     * Fresh singletons, Wi-Fi as the network, the after-login service bindable.
     */
    public static void freshApp() throws Exception {
        // Dropped before onCreate runs again below, so the singletons that start-up sets up are
        // new ones bound to this test.
        CloudTestSupport.dropSingletons(SINGLETONS);
        // a new process: background threads of its own (an earlier test's cover loads wait on a main
        // looper that no longer runs), no sync running, no update forced
        BackgroundExecutor.setExecutor(Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors()));
        // MusicSynchronizer keeps a static AtomicBoolean named active, reached by reflection;
        // get(null) works only because the field is static, and getDeclaredField throws
        // NoSuchFieldException if it is renamed.
        Field active = Class.forName("com.garlerio.access.apps.musicplayer.db.MusicSynchronizer").getDeclaredField("active");
        active.setAccessible(true);
        ((AtomicBoolean) active.get(null)).set(false);
        // UpdateService keeps this flag statically, so it is cleared to keep a value set by an
        // earlier test out of this one.
        de.sydevia.cloud.update.UpdateService.setForceUpdate(false);

        // The same Application object is reused; onCreate is called by hand to run the app's
        // start-up again now that the singletons are gone.
        Application app = RuntimeEnvironment.getApplication();
        ((MusicApplication) app).onCreate();

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any connectivity check in the app now sees an active, connected Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // Robolectric does not create bound services itself: the app's after-login service is
        // handed over as Android would bind it.
        MusicAfterLoginService afterLogin = Robolectric.setupService(MusicAfterLoginService.class);
        // onBind's IBinder is what Robolectric hands to any bindService call for this component
        // name.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicAfterLoginService.class),
                afterLogin.onBind(new Intent()));
    }

    /**
     * Starts the cloud stand-in on a copy of the sample store (or on an empty store) and points
     * the app at it.
     */
    public static CloudStandIn startCloud(File dir, boolean sampleMusic) throws IOException {
        // The store lives in a "store" subfolder of dir; the boolean picks the sample music or an
        // empty store.
        return CloudTestSupport.startStandIn(new File(dir, "store"), sampleMusic);
    }

    /**
     * A fresh app logged in to the cloud stand-in (sample store) as the login screen does, with its
     * music list synced as the after-login service does.
     */
    public static CloudStandIn logInAndSync(File dir) throws Exception {
        // Resets the app itself, so state set up by the caller before this call does not survive
        // it.
        freshApp();
        CloudStandIn cloud = startCloud(dir, true);
        Application app = RuntimeEnvironment.getApplication();
        // Logs in through CloudTestSupport directly; no login activity is built here, unlike
        // openLogin and logIn.
        CloudTestSupport.logIn(app);
        AtomicBoolean synced = new AtomicBoolean();
        // The wait below needs both this callback and the rows in the database, so it holds until
        // the sync has reported done and the data is queryable.
        MusicSynchronizer.getInstance(app).forceSync(done -> synced.set(true));
        // the four sample titles with their albums
        CloudTestSupport.waitFor(() -> synced.get() && DbCreator.getInstance(app).functionOnDatabase(db ->
                DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM Title, Album WHERE fk_album = albumId", null)) == 4);
        // The caller owns the returned CloudStandIn and stops it, for example through close.
        return cloud;
    }

    /** Closes the screen (if one was opened) and stops the stand-in. */
    public static void close(ActivityController<?> screen, CloudStandIn cloud) {
        // screen is null for tests that built no activity; otherwise the controller is driven
        // through pause, stop and destroy, the order in which Android tears an activity down.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // The CloudStandIn is stopped after the screen, and also when no screen was opened.
        CloudTestSupport.stop(cloud);
    }

    /**
     * Looks up a title by exact name; longForQuery throws SQLiteDoneException when no row matches,
     * and with duplicate names the first row returned is used.
     */
    public static int titleId(String name) {
        return DbCreator.getInstance(RuntimeEnvironment.getApplication()).functionOnDatabase(db ->
                (int) DatabaseUtils.longForQuery(db, "SELECT titleId FROM Title WHERE titleName = ?", new String[]{name}));
    }

    /** Starts the music screen (logged in) and lets it settle. */
    public static MusicActivity_ musicScreen() {
        // Builds and fully starts a new MusicActivity_ without extras; with nobody logged in it
        // would redirect as on a first start instead of showing music.
        MusicActivity_ music = Robolectric.buildActivity(MusicActivity_.class).setup().get();
        settle();
        return music;
    }

    /** Runs what the main looper has due within the next second (delayed clicks, animations). */
    public static void settle() {
        // idleFor advances the main looper's clock by one second and runs every task due within
        // it; tasks posted for later stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Starts the launcher; on the very first start it goes through the onboarding to the login.
     * Returns the login screen and the screen that waits for its result.
     */
    public static Activity[] openLogin() {
        // setup() runs the launcher's whole start, during which it decides which screen to start
        // next; that intent is inspected below.
        MusicActivity_ music = Robolectric.buildActivity(MusicActivity_.class).setup().get();
        Activity caller = music;
        // next is null if the music screen started nothing; the onboarding branch is then skipped.
        Intent next = shadowOf(music).getNextStartedActivity();
        // Only a first start goes through onboarding; otherwise next is expected to be the login
        // intent itself, as after a logout.
        if (next != null && OnBoardingActivity_.class.getName().equals(next.getComponent().getClassName())) {
            OnBoardingActivity_ onboarding = Robolectric.buildActivity(OnBoardingActivity_.class, next).setup().get();
            // Finishing the onboarding starts the login, so the onboarding, not the music screen,
            // becomes the activity awaiting the login result.
            onboarding.findViewById(com.garlerio.access.apps.musicplayer.R.id.finalize_onboarding).performClick();
            caller = onboarding;
            next = shadowOf(onboarding).getNextStartedActivity();
        }
        // The login is built from the exact intent the caller started, so any extras it carries
        // reach LoginActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The order matters: logIn reads index 0 as the login and index 1 as the caller.
        return new Activity[] {login, caller};
    }

    /**
     * Logs in through the screens and returns the music screen shown afterwards.
     */
    public static MusicActivity_ logIn() {
        // Uses a new launcher each time, so on a first start the onboarding is passed through as
        // well.
        return logIn(openLogin());
    }

    /**
     * Logs in on the given login screen (from openLogin) and returns the music screen shown
     * afterwards.
     */
    public static MusicActivity_ logIn(Activity[] screens) {
        LoginActivity login = (LoginActivity) screens[0];
        Activity caller = screens[1];
        // After the submit, the wait below holds until the login activity finishes itself.
        CloudTestSupport.submitLogin(login, CloudTestSupport.PASSWORD);
        CloudTestSupport.waitFor(login::isFinishing);
        // Robolectric does not pass results between activities it built separately, so the login's
        // result code and intent are delivered to the caller by hand, keyed by the login's own
        // intent.
        shadowOf(caller).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // When the launcher itself awaited the login, it is already the music screen and is
        // returned as is.
        if (caller instanceof MusicActivity_) {
            return (MusicActivity_) caller;
        }
        // Otherwise the caller is the onboarding, which answers the result by starting the music
        // screen; that intent is built into a new MusicActivity_.
        Intent music = shadowOf(caller).getNextStartedActivity();
        MusicActivity_ activity = Robolectric.buildActivity(MusicActivity_.class, music).setup().get();
        // Runs the tasks the new activity posted to the main looper during setup, so its first
        // screen is in place when it is returned.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The texts the screen shows, top to bottom.
     */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Starting from the decor view covers the whole window, not only the content layout.
        collect(activity.getWindow().getDecorView(), true, texts);
        return texts;
    }

    /** The texts of the view and of every view below it, shown or not. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, false, texts);
        return texts;
    }

    private static void collect(View view, boolean shownOnly, List<String> texts) {
        // isShown also checks the ancestors, so a hidden parent hides its whole subtree; returning
        // here skips those children in one step.
        if (shownOnly && !view.isShown()) {
            return;
        }
        // Empty TextViews are left out, so blank labels add nothing; buttons count too, since
        // Button extends TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, depth-first, so a parent's own text comes
            // before its children's.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), shownOnly, texts);
            }
        }
    }
}
