/*
 * Drives the real settings screen under Robolectric against a CloudStandIn serving from a temp
 * folder, with the account already logged in by setUp. Each preference is tapped by its key
 * through click, which finds the row in the fragment's list adapter and then idles the main looper
 * so the click's handlers run. Account changes are saved on a background thread, so the test polls
 * with CloudTestSupport.waitFor instead of asserting at once. The logout step checks the hand-off
 * order: settings starts only the music screen, and only building that music screen starts the
 * login screen.
 */
package com.garlerio.access.apps.musicplayer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.activity.MusicActivity_;
import com.garlerio.access.apps.musicplayer.activity.StartFlow;

import de.sydevia.cloud.CloudTestSupport;
import de.sydevia.cloud.login.ui.LoginActivity;
import de.sydevia.cloud.login.user.UserService;
import de.sydevia.cloud.login.user.UserSettings;
import de.sydevia.cloud.utilities.modaldialog.HTMLDialogFragmentCreator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.cloud.CloudStandIn;

/**
 * The settings screen toggles the account's settings, shows the version and the html pages,
 * and logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        StartFlow.freshApp();
        cloud = StartFlow.startCloud(temp.newFolder(), false);
        // Runs the real login call and waits until the user is stored, so getLoggedInUser in the
        // test body has a user to read.
        CloudTestSupport.logIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // stop also clears the cloud URL property, so the next test cannot reach this test's
        // server.
        CloudTestSupport.stop(cloud);
    }

    @Test
    public void togglesAccountSettingsShowsPagesAndLogsOut() {
        Application app = RuntimeEnvironment.getApplication();
        UserService userService = UserService.getInstance(app);
        UserSettings before = userService.getLoggedInUser().getUserSettings();
        // The starting values are read first because the test asserts a flip, whatever the account
        // held before.
        boolean wifiOnly = before.isWifiOnly();
        boolean sendError = before.isSendError();

        SettingsActivity_ activity = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        // Runs whatever setup posted to the main looper, so the preference list is filled before
        // it is searched.
        ShadowLooper.idleMainLooper();
        SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        ListView list = fragment.getView().findViewById(android.R.id.list);

        // each change is saved on the account in the background
        click(list, "streaming_only_wifi");
        // Polls until the stored user's flag differs from its start value; if it never does,
        // waitFor fails the test after 60 s.
        CloudTestSupport.waitFor(() -> userService.getLoggedInUser().getUserSettings().isWifiOnly() != wifiOnly);
        click(list, "enable_acra");
        CloudTestSupport.waitFor(() -> userService.getLoggedInUser().getUserSettings().isSendError() != sendError);

        // startsWith allows any suffix after the version in the summary.
        assertTrue(fragment.findPreference("pref_version").getSummary().toString().startsWith("2.1.3"));
        click(list, "about");
        // The about page shows as a dialog fragment tagged with the creator's class name.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(HTMLDialogFragmentCreator.class.getName()));

        click(list, "logout");
        // Checked right after the click with no wait, so the logout must take effect within the
        // looper idle that click runs.
        assertFalse(userService.isUserLoggedIn());
        // settings hands over to the music screen, which shows the one login screen
        Intent music = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicActivity_.class.getName(), music.getComponent().getClassName());
        // startedActivities has just drained the queue, so an empty result here means settings
        // started nothing besides the music screen.
        assertTrue(startedActivities().isEmpty());
        Robolectric.buildActivity(MusicActivity_.class, music).setup();
        // A list of exactly one name: one login screen, not two.
        assertEquals(Arrays.asList(LoginActivity.class.getName()), startedActivities());
    }

    /** The classes of the activities started since the last call, and forgets them. */
    private static List<String> startedActivities() {
        List<String> started = new ArrayList<>();
        // getNextStartedActivity removes the intent it returns, so looping until null empties the
        // queue; when nothing was started the result is an empty list.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        return started;
    }

    /** Taps the row of the preference with the given key. */
    private static void click(ListView list, String key) {
        ListAdapter adapter = list.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            // Every adapter item is cast to Preference, and getChildAt(position) uses the adapter
            // position as the child index, which rests on the list's first visible row being
            // position 0.
            if (key.equals(((Preference) adapter.getItem(position)).getKey())) {
                list.performItemClick(list.getChildAt(position), position, adapter.getItemId(position));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // An unknown key fails the test instead of silently tapping nothing.
        throw new AssertionError("no preference " + key);
    }
}
