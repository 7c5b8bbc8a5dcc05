/*
 * Logs in against a sample-store CloudStandIn before each test and then inspects the four tab
 * pages of the music screen. Tabs are found by walking the app bar for views carrying an Integer
 * tag and a click listener; each is clicked and confirmed through the ViewPager's current item.
 * Each page's RecyclerView is then read with StartFlow.texts until the expected names appear. The
 * second test drives the album adapter's cover-loading pause and resume around a broadcast that
 * rebinds its rows.
 */
package com.garlerio.access.apps.musicplayer.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.activity.MusicActivity_;
import com.garlerio.access.apps.musicplayer.activity.StartFlow;
import com.garlerio.access.apps.musicplayer.cover.CoverLoadingCallback;

import de.sydevia.cloud.CloudTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudStandIn;

/**
 * After the sync from the cloud stand-in, the four My Music tabs list the albums, artists,
 * titles and genres of the sample store.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMusicTabsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private CloudStandIn cloud;
    private MusicActivity_ music;

    @Before
    public void logInAndSync() throws Exception {
        StartFlow.freshApp();
        cloud = StartFlow.startCloud(temp.newFolder(), true);
        // logIn returns once the music screen is built; the tabs may appear later, which showTab
        // waits for.
        music = StartFlow.logIn();
    }

    @After
    public void stopCloud() {
        CloudTestSupport.stop(cloud);
    }

    @Test
    public void tabsListAlbumsArtistsTitlesAndGenres() {
        // containsAll ignores order, and the item count check in assertTab rules out extra rows: 2
        // albums, 2 artists, 4 titles and 2 genres.
        assertTab(0, R.id.album_grid, "Morgenlicht", "Nachtzug");
        assertTab(1, R.id.artist_grid, "Anna Beispiel", "Bernd Muster");
        assertTab(2, R.id.title_list, "Abfahrt", "Ankunft", "Erster Ton", "Zweiter Ton");
        assertTab(3, R.id.genre_grid, "Jazz", "Rock");
    }

    /**
     * Rows rebound while a fast scroll pauses cover loading show only their placeholders; once the
     * list settles they get their artists again.
     */
    @Test
    public void rowsBoundDuringFastScrollGetTheirDataWhenItSettles() {
        RecyclerView grid = showTab(music, 0, R.id.album_grid);
        CloudTestSupport.waitFor(() -> StartFlow.texts(grid).contains("Anna Beispiel"));
        // The cast requires the adapter itself to implement CoverLoadingCallback, or it throws
        // ClassCastException.
        CoverLoadingCallback covers = (CoverLoadingCallback) grid.getAdapter();

        // Paused first, so the rows rebound by the broadcast below are bound while cover loading
        // is paused.
        covers.onPauseCoverLoading();
        // The wait after this broadcast proves the rows were rebound, since their artist text
        // disappears.
        music.sendBroadcast(new Intent("com.garlerio.access.apps.musicplayer.OFFLINE_ONLY_CHANGED"));
        CloudTestSupport.waitFor(() -> !StartFlow.texts(grid).contains("Anna Beispiel"));
        // The cast requires the album list to use a GridLayoutManager.
        covers.onResumeCoverLoading((GridLayoutManager) grid.getLayoutManager());

        // Both artists must come back, not only the one whose disappearance was awaited.
        CloudTestSupport.waitFor(() -> StartFlow.texts(grid).containsAll(Arrays.asList("Anna Beispiel", "Bernd Muster")));
    }

    private void assertTab(int index, int listId, String... expected) {
        RecyclerView list = showTab(music, index, listId);
        try {
            // Every expected name must appear; on timeout the AssertionError is rethrown with what
            // the tab showed, keeping the original as cause.
            CloudTestSupport.waitFor(() -> StartFlow.texts(list).containsAll(Arrays.asList(expected)));
        } catch (AssertionError timedOut) {
            throw new AssertionError("tab " + index + " shows " + StartFlow.texts(list), timedOut);
        }
        // Equal counts rule out extra items that containsAll would miss; the adapter count also
        // covers rows not currently bound to views.
        assertEquals(expected.length, list.getAdapter().getItemCount());
        // The list must be on screen, not merely attached to its page.
        assertTrue(list.isShown());
    }

    /**
     * Taps the tab of the My Music screen and returns the list of its page.
     */
    public static RecyclerView showTab(MusicActivity_ music, int index, int listId) {
        ViewGroup appBar = (ViewGroup) music.findViewById(R.id.app_bar);
        // tab returns null until the bar holds more than index tab views, so this waits until the
        // wanted tab exists.
        CloudTestSupport.waitFor(() -> tab(appBar, index) != null);
        tab(appBar, index).performClick();
        // Confirms the click switched the pager; the list is then looked up by id in the whole
        // activity, so each page's list id must differ from the others.
        assertEquals(index, ((ViewPager) music.findViewById(R.id.my_music_pager)).getCurrentItem());
        return (RecyclerView) music.findViewById(listId);
    }

    /**
     * The tab buttons of the navigation bar in the app bar, in page order.
     */
    private static View tab(ViewGroup appBar, int index) {
        List<View> tabs = new ArrayList<>();
        collectTabs(appBar, tabs);
        // The tabs are collected afresh from the current view tree on every call, in depth-first
        // order.
        return tabs.size() > index ? tabs.get(index) : null;
    }

    private static void collectTabs(View view, List<View> tabs) {
        // A tab is any view with an Integer tag and a click listener; another view in the app bar
        // with both would shift the indexes.
        if (view.getTag() instanceof Integer && view.hasOnClickListeners()) {
            tabs.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTabs(((ViewGroup) view).getChildAt(i), tabs);
            }
        }
    }
}
