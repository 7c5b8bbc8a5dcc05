package com.garlerio.access.apps.musicplayer;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, and reports what it shows.
 * Run by the README's start command (exec-maven-plugin on the test class path).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Started " + app.getPackageName() + ": " + app.getString(R.string.app_name));
    }
}
