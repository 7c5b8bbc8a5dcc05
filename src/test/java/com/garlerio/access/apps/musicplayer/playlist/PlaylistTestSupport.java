package com.garlerio.access.apps.musicplayer.playlist;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.garlerio.access.apps.musicplayer.activity.MusicActivity_;
import com.garlerio.access.apps.musicplayer.activity.StartFlow;
import com.garlerio.access.apps.musicplayer.db.MusicSynchronizer;

import de.sydevia.cloud.login.data.LoginData;
import de.sydevia.cloud.login.service.LoginResultListener;
import de.sydevia.cloud.login.service.LoginService;
import de.sydevia.cloud.login.user.LoginApp;
import de.sydevia.cloud.login.user.UserService;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudStandIn;

/**
 * The playlist tests start from a user logged in on the cloud stand-in, with its sample music
 * synced, on the music screen.
 */
public final class PlaylistTestSupport {

    private PlaylistTestSupport() {
    }

    /** Logs in as the login screen does and syncs as the after-login service does. */
    public static CloudStandIn logInWithMusic(File dir) throws Exception {
        StartFlow.freshApp();
        // receivers of an earlier test's screens are not to get this test's broadcasts
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        CloudStandIn cloud = StartFlow.startCloud(dir, true);
        Context app = RuntimeEnvironment.getApplication();
        AtomicReference<Object> answer = new AtomicReference<>();
        new LoginService(app).login(StartFlow.USER, StartFlow.PASSWORD, new LoginResultListener() {
            @Override
            public void onSuccess(LoginData result) {
                answer.set(result);
            }

            @Override
            public void onError(String message) {
                answer.set(message);
            }
        });
        waitFor(() -> answer.get() != null);
        UserService users = UserService.getInstance(app);
        AtomicBoolean saved = new AtomicBoolean();
        users.loginUser(users.createFromLoginData((LoginData) answer.get()), LoginApp.Music, () -> saved.set(true));
        waitFor(saved::get);
        AtomicBoolean synced = new AtomicBoolean();
        MusicSynchronizer.getInstance(app).forceSync(done -> synced.set(true));
        waitFor(synced::get);
        return cloud;
    }

    public static MusicActivity_ musicScreen() {
        MusicActivity_ music = Robolectric.buildActivity(MusicActivity_.class).setup().get();
        settle();
        return music;
    }

    /** Runs what the main looper has due within the next second (delayed clicks, animations). */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Keeps the main looper going (background threads post their results to it) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
