/*
 * Robolectric tests that start a cloud in a temporary folder before each test, log in, open a My
 * Music tab, tap a row and follow the intent it fires to a built DetailsActivity_. Each test's
 * setup runs freshApp, then startCloud, then logIn, and the cloud is stopped afterwards. open()
 * drives the tab, tap and intent steps, and assertTitles() waits for the title list before it
 * checks the list's size.
 */
package com.garlerio.access.apps.musicplayer.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.activity.MusicActivity_;
import com.garlerio.access.apps.musicplayer.activity.StartFlow;
import com.garlerio.access.apps.musicplayer.album.MyMusicTabsTest;

import de.sydevia.cloud.CloudTestSupport;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudStandIn;

/**
 * Tapping an album, an artist and a genre in My Music opens the detail screen with its titles.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    /**
     * Each test gets its own empty folder for the cloud's data, and JUnit deletes it after the
     * test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private CloudStandIn cloud;
    private MusicActivity_ music;

    /**
     * The cloud must be running before logIn, and the MusicActivity_ it returns is what open()
     * reads tabs from and takes started intents from.
     */
    @Before
    public void logInAndSync() throws Exception {
        StartFlow.freshApp();
        cloud = StartFlow.startCloud(temp.newFolder(), true);
        music = StartFlow.logIn();
    }

    @After
    public void stopCloud() {
        // Stops the cloud started in logInAndSync so the next test starts its own.
        CloudTestSupport.stop(cloud);
    }

    @Test
    public void albumArtistAndGenreOpenTheirTitles() {
        // The tab index and the grid id must match, here tab 0 with album_grid, tab 1 with
        // artist_grid and tab 3 with genre_grid.
        DetailsActivity_ album = open(0, R.id.album_grid, "Nachtzug");
        assertTrue(StartFlow.texts(album.findViewById(R.id.detail_info_container)).contains("Bernd Muster"));
        assertTitles(album, "Abfahrt", "Ankunft");

        DetailsActivity_ artist = open(1, R.id.artist_grid, "Anna Beispiel");
        assertTitles(artist, "Erster Ton", "Zweiter Ton");
        // Besides its titles, an artist's detail screen lists that artist's albums in an
        // album_grid.
        assertTrue(StartFlow.texts(artist.findViewById(R.id.album_grid)).contains("Morgenlicht"));

        DetailsActivity_ genre = open(3, R.id.genre_grid, "Rock");
        assertTitles(genre, "Abfahrt", "Ankunft");
    }

    @Test
    public void thePlayingTitleKeepsItsHighlightWhenItsRowIsBoundAgain() {
        DetailsActivity_ album = open(0, R.id.album_grid, "Nachtzug");
        assertTitles(album, "Abfahrt", "Ankunft");
        RecyclerView list = (RecyclerView) album.findViewById(R.id.simple_title_list);
        RecyclerView.ViewHolder playing = list.findViewHolderForAdapterPosition(0);
        playing.itemView.performClick();
        // The highlight may not be set at the moment of the click, so the test polls until the row
        // turns bold.
        CloudTestSupport.waitFor(() -> isHighlighted(playing.itemView));
        assertFalse(isHighlighted(list.findViewHolderForAdapterPosition(1).itemView));

        // RecyclerView binds a row again, for example after a data-set refresh, to the same title.
        list.getAdapter().bindViewHolder(playing, 0);
        // After rebinding, the row must still be bold, so the adapter has to restore the highlight
        // on every bind.
        assertTrue(isHighlighted(playing.itemView));
    }

    private static boolean isHighlighted(View row) {
        Typeface typeface = ((TextView) row.findViewById(R.id.title_list_item_title)).getTypeface();
        // A null typeface counts as not highlighted. The bold bit is tested alone, so BOLD_ITALIC
        // (3) & BOLD (1) = 1 still counts.
        return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
    }

    /**
     * Taps the row showing the text on the tab and starts the detail screen it asks for.
     */
    private DetailsActivity_ open(int tab, int listId, String rowText) {
        RecyclerView list = MyMusicTabsTest.showTab(music, tab, listId);
        // Rows fill in after the tab is shown, and the loop below only sees children that are laid
        // out at that moment.
        CloudTestSupport.waitFor(() -> StartFlow.texts(list).contains(rowText));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (StartFlow.texts(row).contains(rowText)) {
                row.performClick();
            }
        }
        // Robolectric only records the intent and does not start the activity, so the test checks
        // its target and builds that activity through setup().
        Intent next = shadowOf(music).getNextStartedActivity();
        assertEquals(DetailsActivity_.class.getName(), next.getComponent().getClassName());
        DetailsActivity_ details = Robolectric.buildActivity(DetailsActivity_.class, next).setup().get();
        CloudTestSupport.waitFor(() -> StartFlow.texts(details.findViewById(R.id.detail_info_container)).contains(rowText));
        return details;
    }

    /**
     * The detail screen's title list shows exactly these titles.
     */
    private static void assertTitles(DetailsActivity_ details, String... titles) {
        // The list may not be inflated yet, hence the null check. containsAll only proves the
        // titles are there, so the item count is then compared to rule out extra titles, for
        // example exactly 2 for "Abfahrt" and "Ankunft".
        CloudTestSupport.waitFor(() -> details.findViewById(R.id.simple_title_list) != null
                && StartFlow.texts(details.findViewById(R.id.simple_title_list)).containsAll(Arrays.asList(titles)));
        assertEquals(titles.length, ((RecyclerView) details.findViewById(R.id.simple_title_list)).getAdapter().getItemCount());
    }
}
