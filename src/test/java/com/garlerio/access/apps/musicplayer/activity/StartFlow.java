package com.garlerio.access.apps.musicplayer.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.MusicApplication;
import com.garlerio.access.apps.musicplayer.account.MusicAfterLoginService;
import com.garlerio.access.apps.musicplayer.onboarding.OnBoardingActivity_;

import de.sydevia.cloud.login.ui.LoginActivity;
import de.sydevia.cloud.login.ui.SettingsDialogCreator;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.cloud.CloudStandIn;

/**
 * Drives the app's start through its screens under Robolectric (first start, onboarding, login
 * with the settings dialog, back to the music screen), for the start tests and AppStart.
 */
public final class StartFlow {

    public static final String USER = "anna@example.org";
    public static final String PASSWORD = "geheim";

    /**
     * The app's singletons keep the application context of the test that created them (and the
     * update check its config loader); each test starts from fresh ones, set up again as
     * MusicApplication does.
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
            "com.google.android.gms.analytics.GoogleAnalytics",
            "de.sydevia.cloud.analytics.TrackingServiceProvider",
            "de.sydevia.cloud.login.user.PreferenceStorage_",
            "de.sydevia.cloud.login.user.UserService_",
            "de.sydevia.cloud.login.util.PermissionUtil_",
            "de.sydevia.cloud.network.SessionHandlingAccess_",
            "de.sydevia.cloud.network.VolleyRequestQueue_",
            "de.sydevia.cloud.network.resources.ResourceRestService_",
            "de.sydevia.cloud.network.userinfo.service.UserInfoService_",
            "org.droitateddb.DbCreator",
            "de.sydevia.cloud.update.UpdateService",
    };

    private StartFlow() {
    }

    /**
     * Fresh singletons, Wi-Fi as the network, the after-login service bindable.
     */
    public static void freshApp() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type;
            try {
                type = Class.forName(name);
            } catch (ClassNotFoundException notInBuild) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && (field.getType().isAssignableFrom(type) || field.getName().equals("updateConfigurationLoader"))) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // a new process: background threads of its own (an earlier test's cover loads wait on a main
        // looper that no longer runs), no sync running, no update forced
        BackgroundExecutor.setExecutor(Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors()));
        Field active = Class.forName("com.garlerio.access.apps.musicplayer.db.MusicSynchronizer").getDeclaredField("active");
        active.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) active.get(null)).set(false);
        de.sydevia.cloud.update.UpdateService.setForceUpdate(false);

        Application app = RuntimeEnvironment.getApplication();
        ((MusicApplication) app).onCreate();

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // Robolectric does not create bound services itself: the app's after-login service is
        // handed over as Android would bind it.
        MusicAfterLoginService afterLogin = Robolectric.setupService(MusicAfterLoginService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicAfterLoginService.class),
                afterLogin.onBind(new Intent()));
    }

    /**
     * Starts the cloud stand-in on a copy of the sample store (or on an empty store) and points
     * the app at it.
     */
    public static CloudStandIn startCloud(File dir, boolean sampleMusic) throws IOException {
        File store = new File(dir, "store");
        if (sampleMusic) {
            copy(new File("stubs/standin/store").toPath(), store.toPath());
        } else {
            new File(store, "fs").mkdirs();
        }
        CloudStandIn cloud = CloudStandIn.start(store, USER, PASSWORD);
        System.setProperty("cloud.url", cloud.baseUrl());
        return cloud;
    }

    /**
     * Starts the launcher; on the very first start it goes through the onboarding to the login.
     * Returns the login screen and the screen that waits for its result.
     */
    public static Activity[] openLogin() {
        MusicActivity_ music = Robolectric.buildActivity(MusicActivity_.class).setup().get();
        Activity caller = music;
        Intent next = shadowOf(music).getNextStartedActivity();
        if (next != null && OnBoardingActivity_.class.getName().equals(next.getComponent().getClassName())) {
            OnBoardingActivity_ onboarding = Robolectric.buildActivity(OnBoardingActivity_.class, next).setup().get();
            onboarding.findViewById(com.garlerio.access.apps.musicplayer.R.id.finalize_onboarding).performClick();
            caller = onboarding;
            next = shadowOf(onboarding).getNextStartedActivity();
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        return new Activity[] {login, caller};
    }

    /**
     * Types the credentials, taps the login button and, for a new account, ticks the EULA in the
     * settings dialog and confirms it.
     */
    public static void submit(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(de.sydevia.cloud.R.id.login_username_input)).setText(user);
        ((EditText) login.findViewById(de.sydevia.cloud.R.id.login_password_input)).setText(password);
        login.findViewById(de.sydevia.cloud.R.id.login_button).performClick();
        waitFor(() -> settingsDialog(login) != null);
        settingsDialog(login).findViewById(de.sydevia.cloud.R.id.accept_eula).performClick();
        settingsDialog(login).findViewById(de.sydevia.cloud.R.id.ok).performClick();
    }

    /**
     * The settings dialog's window once it shows its content, else null.
     */
    private static Dialog settingsDialog(LoginActivity login) {
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag(SettingsDialogCreator.class.getName());
        return dialog != null && dialog.getDialog() != null
                && dialog.getDialog().findViewById(de.sydevia.cloud.R.id.accept_eula) != null ? dialog.getDialog() : null;
    }

    /**
     * Logs in through the screens and returns the music screen shown afterwards.
     */
    public static MusicActivity_ logIn(String user, String password) {
        return logIn(openLogin(), user, password);
    }

    /**
     * Logs in on the given login screen (from openLogin) and returns the music screen shown
     * afterwards.
     */
    public static MusicActivity_ logIn(Activity[] screens, String user, String password) {
        LoginActivity login = (LoginActivity) screens[0];
        Activity caller = screens[1];
        submit(login, user, password);
        waitFor(login::isFinishing);
        shadowOf(caller).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        if (caller instanceof MusicActivity_) {
            return (MusicActivity_) caller;
        }
        Intent music = shadowOf(caller).getNextStartedActivity();
        MusicActivity_ activity = Robolectric.buildActivity(MusicActivity_.class, music).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Runs the main looper until the condition holds (background threads post their results
     * there); fails after 60 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The texts the screen shows, top to bottom.
     */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
