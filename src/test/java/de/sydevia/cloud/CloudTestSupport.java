/*
 * Shared static helpers for the cloud library tests. A test starts the server with startStandIn,
 * which can copy the sample store into the test's folder and publishes the server's base URL under
 * the CloudUrl property, and ends with stop, which clears that property. dropSingletons nulls
 * static instance fields by reflection, so the library's singletons are dropped along with the
 * context they hold. waitFor pumps the main looper while background work finishes; logIn and
 * submitLogin build on it, logging in directly through LoginService and UserService or by driving
 * the login screen.
 */
package de.sydevia.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import de.sydevia.cloud.login.data.LoginData;
import de.sydevia.cloud.login.service.LoginResultListener;
import de.sydevia.cloud.login.service.LoginService;
import de.sydevia.cloud.login.ui.LoginActivity;
import de.sydevia.cloud.login.ui.SettingsDialogCreator;
import de.sydevia.cloud.login.user.LoginApp;
import de.sydevia.cloud.login.user.UserService;
import de.sydevia.cloud.network.CloudUrl;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.cloud.CloudStandIn;

/**
 * Test helpers of the cloud library tests: the cloud stand-in on a copy of the sample store, the
 * library's singletons that each test's fresh app drops, a wait that keeps the main looper
 * running, and the login that the login screen performs.
 */
public final class CloudTestSupport {

    /**
     * The account the server is started with; tests use PASSWORD to log in and another string for
     * a refused login.
     */
    public static final String USER = "anna@example.org";
    public static final String PASSWORD = "geheim";

    /**
     * The library's process-wide singletons: they keep the application context of the test that
     * created them (the update check its config loader), and the local broadcast manager would hand
     * an earlier test's screens this test's broadcasts.
     */
    private static final String[] SINGLETONS = {
            "android.support.v4.content.LocalBroadcastManager",
            "com.google.android.gms.analytics.GoogleAnalytics",
            "de.sydevia.cloud.analytics.TrackingServiceProvider",
            "de.sydevia.cloud.login.user.PreferenceStorage_",
            "de.sydevia.cloud.login.user.UserService_",
            "de.sydevia.cloud.login.util.PermissionUtil_",
            "de.sydevia.cloud.network.SessionHandlingAccess_",
            "de.sydevia.cloud.network.VolleyRequestQueue_",
            "de.sydevia.cloud.network.resources.ResourceRestService_",
            "de.sydevia.cloud.network.userinfo.service.UserInfoService_",
            "de.sydevia.cloud.update.UpdateService",
    };

    /**
     * No instances: every member is static.
     */
    private CloudTestSupport() {
    }

    /** Starts the stand-in on a copy of stubs/standin/store and points cloud.url at it. */
    public static CloudStandIn startStandIn(File store) throws IOException {
        // Defaults to copying the sample store.
        return startStandIn(store, true);
    }

    /** Starts the stand-in on a copy of stubs/standin/store, or on an empty store, and points cloud.url at it. */
    public static CloudStandIn startStandIn(File store, boolean sampleMusic) throws IOException {
        if (sampleMusic) {
            // The sample tree is copied, not used in place, so anything the server writes goes to
            // the test's copy.
            copy(new File("stubs/standin/store").toPath(), store.toPath());
        }
        // The server is given USER and PASSWORD as its account.
        CloudStandIn standIn = CloudStandIn.start(store, USER, PASSWORD);
        // Publishes the server's base URL under CloudUrl.PROPERTY; stop clears it again.
        System.setProperty(CloudUrl.PROPERTY, standIn.baseUrl());
        return standIn;
    }

    /** Stops the stand-in (if one was started) and clears cloud.url. */
    public static void stop(CloudStandIn standIn) {
        // Accepts null, so tearDown still runs when setUp failed before the server started.
        if (standIn != null) {
            standIn.stop();
        }
        System.clearProperty(CloudUrl.PROPERTY);
    }

    /** Copies the folder tree. */
    public static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // relativize then resolve maps each walked path to the same place under to;
                // resolving the string form keeps this working when the two paths belong to
                // different file systems.
                Path target = to.resolve(from.relativize(path).toString());
                // Files.walk yields a directory before its contents, so each target directory
                // exists before any file is copied into it.
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    // REPLACE_EXISTING lets the copy land on a folder that already holds the same
                    // files.
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Drops the library's singletons and those of the given classes (those in the build). */
    public static void dropSingletons(String... moreClassNames) throws ReflectiveOperationException {
        // The fixed list comes first, then the extra names; a name given twice is simply cleared
        // twice.
        List<String> names = new ArrayList<>(Arrays.asList(SINGLETONS));
        names.addAll(Arrays.asList(moreClassNames));
        for (String name : names) {
            Class<?> type;
            try {
                type = Class.forName(name);
            } catch (ClassNotFoundException notInBuild) {
                // A class this build lacks is skipped, so the list may name classes that are not
                // always present.
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                // Only static, non-final fields are cleared: those whose type can hold an instance
                // of the class itself, and the one named updateConfigurationLoader. Fields typed
                // Object are excluded because isAssignableFrom would match them for every class; a
                // static field typed UserService_ in UserService_, for example, is cleared.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() != Object.class && (field.getType().isAssignableFrom(type) || field.getName().equals("updateConfigurationLoader"))) {
                    field.setAccessible(true);
                    // A null receiver is what reflection takes for a static field; the held
                    // instance and the context inside it are dropped.
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (background threads post to it); fails after 60 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 60000 ms from now, so a condition that never holds fails after about 60
        // s of 20 ms rounds.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Idling first runs what background threads have posted, since the condition often
            // depends on a main-thread callback.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background threads time to progress between idles instead
                // of spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an unchecked exception, ending both the wait and the test.
                throw new IllegalStateException(e);
            }
        }
        // One more idle runs callbacks posted in the same step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the login screen does on success: login call, user stored, logged in. */
    public static void logIn(Context context) {
        // The listener may run on another thread, so its result is handed over through an
        // AtomicReference.
        AtomicReference<LoginData> answer = new AtomicReference<>();
        new LoginService(context).login(USER, PASSWORD, new LoginResultListener() {
            @Override
            public void onSuccess(LoginData result) {
                answer.set(result);
            }

            @Override
            public void onError(String message) {
                // A refused login throws an AssertionError from the listener.
                throw new AssertionError(message);
            }
        });
        // The login call's answer must be in hand before the user can be built from it.
        waitFor(() -> answer.get() != null);
        UserService userService = UserService.getInstance(context);
        boolean[] saved = new boolean[1];
        // The callback sets saved once the user is stored; the second wait keeps logIn from
        // returning before that.
        userService.loginUser(userService.createFromLoginData(answer.get()), LoginApp.Music, () -> saved[0] = true);
        waitFor(() -> saved[0]);
    }

    /**
     * Types the user and the password on the login screen, taps log in, ticks the EULA in the
     * settings dialog and confirms it.
     */
    public static void submitLogin(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.login_username_input)).setText(USER);
        ((EditText) login.findViewById(R.id.login_password_input)).setText(password);
        // The settings dialog appears after the tap, not during it, so its EULA box is polled for.
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> settingsDialogView(login, R.id.accept_eula) != null);
        // The EULA is ticked before ok is tapped.
        settingsDialogView(login, R.id.accept_eula).performClick();
        settingsDialogView(login, R.id.ok).performClick();
    }

    private static View settingsDialogView(LoginActivity login, int id) {
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag(SettingsDialogCreator.class.getName());
        // Null until the fragment is added and its dialog created, which is what lets waitFor poll
        // on it.
        return dialog == null || dialog.getDialog() == null ? null : dialog.getDialog().findViewById(id);
    }
}
