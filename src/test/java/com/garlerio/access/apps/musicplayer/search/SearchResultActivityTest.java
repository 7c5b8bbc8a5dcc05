/*
 * Robolectric tests of search. The app's manifest routes ACTION_SEARCH to SearchResultActivity_,
 * which lists the titles matching the query. The suggestion content provider returns rows whose
 * intent, handed to that activity, starts playback and finishes the activity. Both tests run after
 * a login and sync whose library holds the titles named in the assertions.
 */
package com.garlerio.access.apps.musicplayer.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.activity.StartFlow;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.player.Playlist;
import com.garlerio.access.apps.musicplayer.title.TitleListAdapter;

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

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import standin.cloud.CloudStandIn;

/**
 * A search query (the platform hands it to the searchable activity) lists the matching
 * titles; a tapped suggestion plays its title.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private CloudStandIn cloud;
    /**
     * Kept so tearDown can close the activity; in the suggestion test it stays null, and the
     * activity built there is not stored.
     */
    private ActivityController<SearchResultActivity_> resultScreen;

    @Before
    public void setUp() throws Exception {
        cloud = StartFlow.logInAndSync(temp.newFolder());
    }

    @After
    public void tearDown() {
        // Passes the result screen, null in tappedSuggestionPlaysItsTitle, together with the
        // cloud.
        StartFlow.close(resultScreen, cloud);
    }

    @Test
    public void queryListsMatchingTitles() {
        // Limiting the query to the app's package checks that its own manifest declares the
        // searchable activity.
        Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName());
        List<ResolveInfo> searchable = app.getPackageManager().queryIntentActivities(search, 0);
        assertEquals(SearchResultActivity_.class.getName(), searchable.get(0).activityInfo.name);

        // The query "Ton" should match exactly two titles; results load in the background, so the
        // count is polled.
        resultScreen = Robolectric.buildActivity(SearchResultActivity_.class, search.putExtra(SearchManager.QUERY, "Ton")).setup();
        SearchResultActivity_ activity = resultScreen.get();
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.search_result);
        CloudTestSupport.waitFor(() -> results.getAdapter().getItemCount() == 2);

        TitleListAdapter adapter = (TitleListAdapter) results.getAdapter();
        // A sorted set makes the check independent of result order.
        Set<String> names = new TreeSet<>();
        for (int position = 0; position < 2; position++) {
            names.add(TitleService.getInstance(app).getTitleFromId(adapter.getCurrentAudioId(position)).getTitleName());
        }
        assertEquals(Set.of("Erster Ton", "Zweiter Ton"), names);
    }

    @Test
    public void tappedSuggestionPlaysItsTitle() {
        // The suggestion URI is made of the provider authority, the platform's suggestion query
        // path, the typed text "Abf" and a limit parameter.
        Uri suggest = Uri.parse("content://com.garlerio.access.apps.musicplayer.search.MusicSearchSuggestionContentProvider/"
                + SearchManager.SUGGEST_URI_PATH_QUERY + "/Abf?limit=50");
        String titleId;
        try (Cursor suggestions = app.getContentResolver().query(suggest, null, null, null, null)) {
            // Exactly one suggestion comes back. Its text columns hold the title and the artist,
            // and its extra data holds the title id as a string.
            assertEquals(1, suggestions.getCount());
            suggestions.moveToFirst();
            assertEquals("Abfahrt", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            assertEquals("Bernd Muster", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
            titleId = suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));
            // Rebuilds the intent that tapping the suggestion sends: the provider's action with
            // the id in EXTRA_DATA_KEY.
            Intent tapped = new Intent(suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_ACTION)))
                    .putExtra(SearchManager.EXTRA_DATA_KEY, titleId);
            SearchResultActivity_ activity = Robolectric.buildActivity(SearchResultActivity_.class, tapped).setup().get();
            // For a tapped suggestion, the activity finishes at once instead of showing results.
            assertTrue(activity.isFinishing());
        }
        // Playback starts in the background, so the player's current title id is polled until it
        // equals the suggested id.
        CloudTestSupport.waitFor(() -> Integer.valueOf(titleId).equals(Playlist.getInstance(app).currentTitleId()));
    }
}
