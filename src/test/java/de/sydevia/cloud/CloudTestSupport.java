package de.sydevia.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import de.sydevia.cloud.login.data.LoginData;
import de.sydevia.cloud.login.service.LoginResultListener;
import de.sydevia.cloud.login.service.LoginService;
import de.sydevia.cloud.login.user.LoginApp;
import de.sydevia.cloud.login.user.UserService;
import de.sydevia.cloud.network.CloudUrl;
import de.sydevia.cloud.network.SessionHandling;
import de.sydevia.cloud.network.SessionHandlingAccess;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.cloud.CloudStandIn;

/**
 * Test helpers of the cloud library tests: the cloud stand-in on a copy of the sample store, a
 * fresh library state for each test's application, the session settings an app registers, a wait
 * that keeps the main looper running, and the login that the login screen performs.
 */
public final class CloudTestSupport {

    public static final String USER = "anna@example.org";
    public static final String PASSWORD = "geheim";

    private CloudTestSupport() {
    }

    /** Starts the stand-in on a copy of stubs/standin/store and points cloud.url at it. */
    public static CloudStandIn startStandIn(File tempDir) throws IOException {
        Path source = new File("stubs/standin/store").toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = tempDir.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        CloudStandIn standIn = CloudStandIn.start(tempDir, USER, PASSWORD);
        System.setProperty(CloudUrl.PROPERTY, standIn.baseUrl());
        return standIn;
    }

    /**
     * The library keeps process-wide singletons bound to the first application context; each test
     * has its own application, so they are dropped, and the app's session settings registered.
     */
    public static void freshLibrary(Context context) throws ReflectiveOperationException {
        String[][] singletons = {
                {"de.sydevia.cloud.login.user.UserService_", "instance_"},
                {"de.sydevia.cloud.login.user.PreferenceStorage_", "instance_"},
                {"de.sydevia.cloud.network.SessionHandlingAccess_", "instance_"},
                {"de.sydevia.cloud.network.VolleyRequestQueue_", "instance_"},
                {"de.sydevia.cloud.network.resources.ResourceRestService_", "instance_"},
                {"de.sydevia.cloud.analytics.TrackingServiceProvider", "instance"},
                {"de.sydevia.cloud.update.UpdateService", "updateConfigurationLoader"},
        };
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        SessionHandlingAccess.getInstance(context).register(new AppSessionHandling());
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the login screen does on success: login call, user stored, logged in. */
    public static void logIn(Context context) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        new LoginService(context).login(USER, PASSWORD, new LoginResultListener() {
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
        UserService userService = UserService.getInstance(context);
        boolean[] saved = new boolean[1];
        userService.loginUser(userService.createFromLoginData((LoginData) answer.get()), LoginApp.Music,
                () -> saved[0] = true);
        waitFor(() -> saved[0]);
    }

    /** The session settings an app registers (the music app's ones need the whole app). */
    static final class AppSessionHandling implements SessionHandling {
        public String getAPIKey() {
            return "test-key";
        }

        public String getAppId() {
            return "test-app";
        }

        public LoginApp getLoginApp() {
            return LoginApp.Music;
        }

        public String getSyncAdapterAuthority() {
            return "test.authority";
        }

        public String getUserAgent() {
            return "test";
        }

        public boolean isMetadataActionAllowed() {
            return true;
        }

        public void onLogin() {
        }

        public void onLogout() {
        }

        public void resetAppData() {
        }
    }
}
