/*
 * Runs one Robolectric test both under JUnit and from main, printing what the screens display at
 * each step. The test resets the app, starts a CloudStandIn on the sample store in a new temporary
 * directory, opens the login through StartFlow, logs in, and then waits for the music list
 * fragment. The finally block stops the CloudStandIn whichever step fails.
 */
package com.garlerio.access.apps.musicplayer;

import android.app.Activity;
import android.app.Application;

import com.garlerio.access.apps.musicplayer.activity.MusicActivity_;
import com.garlerio.access.apps.musicplayer.activity.StartFlow;
import com.garlerio.access.apps.musicplayer.mymusic.MyMusicFragment;

import de.sydevia.cloud.CloudTestSupport;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudStandIn;

/**
 * Starts the app under Robolectric, its host here, against the cloud stand-in with its sample
 * store, and reports what the screens show: the first start, then the music screen after logging
 * in with the stand-in's user. Run by the README's start command (exec-maven-plugin on the test
 * class path).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // runClasses collects failures instead of throwing them, so each failure's trace is
        // printed here.
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit code reports the outcome: 0 when every test passed, 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Started " + app.getPackageName() + " (" + app.getClass().getSimpleName() + "): "
                + app.getString(R.string.app_name));
        // Resets the app first, as every StartFlow-driven test does, before the cloud is started.
        StartFlow.freshApp();
        CloudStandIn cloud = StartFlow.startCloud(Files.createTempDirectory("appstart").toFile(), true);
        System.out.println("Cloud stand-in at " + cloud.baseUrl() + ", user " + CloudTestSupport.USER);
        try {
            // screens[0] is the login screen and screens[1] the screen awaiting its result; logIn
            // needs both to deliver that result.
            Activity[] screens = StartFlow.openLogin();
            System.out.println("First start: the launcher hands over to the onboarding, then the login screen shows: "
                    + StartFlow.visibleTexts(screens[0]));

            MusicActivity_ music = StartFlow.logIn(screens);
            System.out.println("Logged in; the music screen shows: " + StartFlow.visibleTexts(music));
            // The second print comes only after main_content holds a MyMusicFragment, so it shows
            // the fetched list rather than the screen right after login.
            CloudTestSupport.waitFor(() -> music.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof MyMusicFragment);
            System.out.println("After the music list is fetched it shows: " + StartFlow.visibleTexts(music));
        } finally {
            cloud.stop();
        }
    }
}
