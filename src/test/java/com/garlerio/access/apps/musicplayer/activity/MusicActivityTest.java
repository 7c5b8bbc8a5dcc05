/*
 * Checks the music screen's routing under Robolectric: where a first start, a login, a logout and
 * a relogin request send the user, and that a drawer tap reaches analytics. Each test starts from
 * StartFlow.freshApp; tests that need a server start a CloudStandIn in their own temporary folder,
 * and the @After method stops it. Results are read from the shadow's next started activity and
 * from UserService's login flag.
 */
package com.garlerio.access.apps.musicplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.fragment.EmptyMusicFragment;
import com.garlerio.access.apps.musicplayer.mymusic.MyMusicFragment;
import com.garlerio.access.apps.musicplayer.onboarding.OnBoardingActivity_;
import com.google.android.gms.analytics.GoogleAnalytics;

import de.sydevia.cloud.CloudTestSupport;
import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.login.ui.LoginActivity;
import de.sydevia.cloud.login.user.UserService;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    /**
     * Gives each test a new folder that JUnit deletes afterwards, so a store written in one test
     * is never seen by the next.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that start no cloud; stopCloud passes it to CloudTestSupport.stop either
     * way.
     */
    private CloudStandIn cloud;

    @Before
    public void freshApp() throws Exception {
        StartFlow.freshApp();
    }

    @After
    public void stopCloud() {
        CloudTestSupport.stop(cloud);
    }

    @Test
    public void firstStartShowsOnboarding() {
        // With a fresh app and nobody logged in, the activity hands over to onboarding and
        // finishes itself, as the two assertions check.
        MusicActivity_ music = Robolectric.buildActivity(MusicActivity_.class).setup().get();

        Intent next = shadowOf(music).getNextStartedActivity();
        assertEquals(OnBoardingActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(music.isFinishing());
    }

    @Test
    public void loginThroughSettingsDialogShowsMyMusic() throws Exception {
        // true loads the sample store, so the fetch after login has music to list.
        cloud = StartFlow.startCloud(temp.newFolder(), true);

        MusicActivity_ music = StartFlow.logIn();

        assertTrue(UserService.getInstance(app).isUserLoggedIn());
        // the music list fetched after the login replaces the Empty screen
        CloudTestSupport.waitFor(() -> mainContent(music) instanceof MyMusicFragment);
        assertTrue(StartFlow.visibleTexts(music).contains(app.getString(R.string.my_music)));
    }

    @Test
    public void logoutFromEmptyScreenShowsLoginAgain() throws Exception {
        // false starts an empty store, so the app settles on EmptyMusicFragment, whose logout
        // button this test needs.
        cloud = StartFlow.startCloud(temp.newFolder(), false);
        MusicActivity_ music = StartFlow.logIn();
        CloudTestSupport.waitFor(() -> mainContent(music) instanceof EmptyMusicFragment);

        // The started LoginActivity is read right after the click, but the logged-out state is
        // only waited for, not expected at once.
        music.findViewById(R.id.empty_music_text_logout).performClick();

        Intent next = shadowOf(music).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        CloudTestSupport.waitFor(() -> !UserService.getInstance(app).isUserLoggedIn());

        // a later start, not logged in, goes to the login without the onboarding
        MusicActivity_ again = Robolectric.buildActivity(MusicActivity_.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reloginRequestOpensReloginScreen() throws Exception {
        cloud = StartFlow.startCloud(temp.newFolder(), false);
        MusicActivity_ music = StartFlow.logIn();

        // what the REST client's retry policy does when a relogin with the stored password fails
        UserService.getInstance(app).requestRelogin();

        // Waited for rather than checked at once, since finishing can come after requestRelogin
        // returns; the started intent must then carry relogin set to true.
        CloudTestSupport.waitFor(music::isFinishing);
        Intent next = shadowOf(music).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("relogin", false));
    }

    @Test
    public void drawerEventReachesAnalytics() {
        // The same first-start activity as in firstStartShowsOnboarding; no login or cloud is
        // needed to click its drawer item.
        Activity music = Robolectric.buildActivity(MusicActivity_.class).setup().get();

        music.findViewById(R.id.nav_offline_only).performClick();

        // Reads the hits through a tracker for the app's tracking id and checks only the last one,
        // so hits sent earlier during start-up do not matter.
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(app)
                .newTracker(app.getString(R.string.analytics_tracking_id)).getSentHits();
        // An empty hit list makes get(-1) throw IndexOutOfBoundsException, failing the test before
        // the assertions.
        Map<String, String> last = hits.get(hits.size() - 1);
        assertEquals(TrackingEvent.filterOffline.getLabel(), last.get("action"));
        // The value is compared as the String "1", since the hit map holds Strings.
        assertEquals("1", last.get("value"));
    }

    /**
     * Returns whatever fragment currently sits in main_content, or null before one is added; the
     * waits call it inside their conditions.
     */
    private static Fragment mainContent(MusicActivity_ music) {
        return music.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }
}
