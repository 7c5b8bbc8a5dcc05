/*
 * Logs in and syncs, opens the music screen and turns on the drawer's offline-only switch, then
 * checks which albums and artist counts the lists still show and that the banner text appears.
 * Titles are marked as downloaded without the DownloadManager: download() saves a local path on
 * the Title row and sends the same success broadcast the download service sends, which makes the
 * lists reload. The second test shows the list held before a reload and the counts after a later
 * reload.
 */
package com.garlerio.access.apps.musicplayer.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.activity.MusicActivity_;
import com.garlerio.access.apps.musicplayer.album.MyMusicTabsTest;
import com.garlerio.access.apps.musicplayer.activity.StartFlow;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.db.TitleService;

import de.sydevia.cloud.CloudTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import standin.cloud.CloudStandIn;

/**
 * The drawer's offline-only switch makes the lists show only the downloaded music and the
 * banner tell so.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineOnlyTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Shared by download() and the string lookups for the banner and the artist count.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudStandIn cloud;
    private ActivityController<MusicActivity_> musicScreen;

    @Before
    public void setUp() throws Exception {
        // Each test gets a logged-in account with freshly synced titles in its own folder.
        cloud = StartFlow.logInAndSync(temp.newFolder());
    }

    @After
    public void tearDown() {
        // Closes the screen and stops the cloud even when the test failed.
        StartFlow.close(musicScreen, cloud);
    }

    @Test
    public void offlineOnlySwitchFiltersListsAndShowsBanner() throws Exception {
        musicScreen = Robolectric.buildActivity(MusicActivity_.class).setup();
        MusicActivity_ music = musicScreen.get();
        // Waiting for an album that is not downloaded shows the unfiltered list was loaded before
        // the switch.
        CloudTestSupport.waitFor(() -> StartFlow.visibleTexts(music).contains("Morgenlicht"));

        // "Abfahrt" (album "Nachtzug") was downloaded
        download("Abfahrt");

        // The switch lives in the drawer and is clicked directly, without opening the drawer.
        music.findViewById(R.id.nav_offline_only).performClick();

        CloudTestSupport.waitFor(() -> {
            List<String> texts = StartFlow.visibleTexts(music);
            // Both conditions are needed: the banner may show before the list has been filtered.
            return texts.contains(app.getString(R.string.offline_titles_only)) && !texts.contains("Morgenlicht");
        });
        // Nachtzug stays because it holds the downloaded Abfahrt.
        assertTrue(StartFlow.visibleTexts(music).contains("Nachtzug"));
        assertFalse(StartFlow.visibleTexts(music).contains("Morgenlicht"));
    }

    /** An artist row shown before a reload counts what the reloaded list holds. */
    @Test
    public void artistCountsFollowTheReloadedList() throws Exception {
        musicScreen = Robolectric.buildActivity(MusicActivity_.class).setup();
        // The artist tab is shown before any download, so the row exists ahead of the reloads.
        RecyclerView artists = MyMusicTabsTest.showTab(musicScreen.get(), 1, R.id.artist_grid);
        download("Abfahrt");
        musicScreen.get().findViewById(R.id.nav_offline_only).performClick();
        // The list must equal exactly these two texts, so only one artist row remains, with the
        // counts 1 and 1 filled into record_and_titles.
        List<String> oneTitle = Arrays.asList("Bernd Muster", app.getString(R.string.record_and_titles, 1, 1));
        CloudTestSupport.waitFor(() -> StartFlow.texts(artists).equals(oneTitle));

        // the album update of the next download reloads the list
        download("Ankunft");

        // With Ankunft downloaded too, the same single row shows the counts 1 and 2.
        List<String> twoTitles = Arrays.asList("Bernd Muster", app.getString(R.string.record_and_titles, 1, 2));
        CloudTestSupport.waitFor(() -> StartFlow.texts(artists).equals(twoTitles));
    }

    /** The title was downloaded, as the download service records it. */
    private void download(String name) throws Exception {
        TitleService titleService = TitleService.getInstance(app);
        int titleId = StartFlow.titleId(name);
        Title title = titleService.getTitleFromId(titleId);
        File file = temp.newFile(name);
        title.setLocalPath(file.getAbsolutePath());
        // The path is saved before the broadcast, so the lists reloaded by it already see the
        // title as downloaded.
        titleService.saveTitle(title);
        DownloadService.getInstance(app).broadcastDownloadSuccessful(titleId, file.getAbsolutePath());
    }
}
