/*
 * Robolectric tests that drive the playlist details screen through the real activities and
 * services, after a login and sync against a local cloud in a temporary folder. Each test seeds
 * data through PlaylistService and TitleService and opens DetailsActivity_, either from a drawer
 * entry or by the start call a playlists row uses. It then acts on views and checks both the rows
 * shown and the stored entry order. StartFlow.settle runs after each click so posted work and
 * dialogs are ready before the next lookup, and CloudTestSupport.waitFor covers work done on
 * background threads.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.activity.MusicActivity_;
import com.garlerio.access.apps.musicplayer.activity.StartFlow;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.db.PlaylistService;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.detail.DetailsActivity;
import com.garlerio.access.apps.musicplayer.detail.DetailsActivity_;

import de.sydevia.cloud.CloudTestSupport;

import java.util.ArrayList;
import java.util.HashMap;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.cloud.CloudStandIn;

/**
 * Playlist details: Top 25 and Last played from the drawer, adding a title from a row with
 * Revert, reordering and removing in the edit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDetailTest {

    /**
     * A fresh folder per test holds the synced cloud store, so tests share no files.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private CloudStandIn cloud;
    private MusicActivity_ music;
    private PlaylistService playlists;
    private TitleService titles;
    /**
     * Maps title name to database id and is filled once per test from all titles; a name not in
     * the synced library maps to null.
     */
    private Map<String, Integer> ids;

    /**
     * Order matters: both services are obtained from the music activity, and the id map needs
     * TitleService, so it is built last.
     */
    @Before
    public void logInWithMusic() throws Exception {
        cloud = StartFlow.logInAndSync(temp.newFolder());
        music = StartFlow.musicScreen();
        playlists = PlaylistService.getInstance(music);
        titles = TitleService.getInstance(music);
        ids = titleIds();
    }

    @After
    public void stopCloud() {
        CloudTestSupport.stop(cloud);
    }

    @Test
    public void top25AndLastPlayedOpenFromTheDrawer() {
        // Two plays of one title and one of another give counts 2 and 1. The sleep keeps the
        // second title's play strictly later, so Top 25 lists Ankunft first by count and Last
        // played lists Erster Ton first by time.
        titles.modifyPlaybackInfo(ids.get("Ankunft"));
        titles.modifyPlaybackInfo(ids.get("Ankunft"));
        SystemClock.sleep(5);
        titles.modifyPlaybackInfo(ids.get("Erster Ton"));

        // Each drawer entry starts its own DetailsActivity_, and the header text shows which list
        // it holds.
        DetailsActivity_ top25 = openFromDrawer(R.id.nav_played_frequently);
        assertEquals(top25.getString(R.string.playlist_top25_title), text(top25, R.id.playlist_header_name));
        assertEquals(List.of("Ankunft", "Erster Ton"), rowTitles((RecyclerView) top25.findViewById(R.id.playlist_detail_list)));

        DetailsActivity_ latest = openFromDrawer(R.id.nav_latest_played);
        assertEquals(latest.getString(R.string.playlist_last_played_title), text(latest, R.id.playlist_header_name));
        assertEquals(List.of("Erster Ton", "Ankunft"), rowTitles((RecyclerView) latest.findViewById(R.id.playlist_detail_list)));
    }

    @Test
    public void titleAddedFromARowIsRevertedFromTheSnackbar() {
        // Road has two titles and Trip starts empty; Trip is the target picked in the dialog.
        PlayList road = playlist("Road", "Abfahrt", "Ankunft");
        PlayList trip = playlist("Trip");
        DetailsActivity_ details = openDetails(road);
        RecyclerView list = (RecyclerView) details.findViewById(R.id.playlist_detail_list);

        // Row 0 is Abfahrt. The popup's click listener is called through its shadow with the
        // add-to-playlist item, as a tap on that item would.
        list.getChildAt(0).findViewById(R.id.title_list_item_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_add_to_playlist));
        StartFlow.settle();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.add_playlist_available_lists);
        // Position 1 picks Trip, as the check on Trip's entries below confirms, so a change in the
        // dialog's list order makes the test fail here.
        choices.performItemClick(null, 1, 1);
        StartFlow.settle();
        assertEquals(List.of(ids.get("Abfahrt")), playlists.getPlaylist(trip.getId()).getEntryOrder());

        // The snackbar's message carries the count 1 and the target name, and its action undoes
        // the add, which leaves Trip empty again.
        TextView message = (TextView) details.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(details.getString(R.string.amount_title_added_to_playlist, 1, "Trip"), message.getText().toString());
        details.findViewById(android.support.design.R.id.snackbar_action).performClick();
        StartFlow.settle();
        assertTrue(playlists.getPlaylist(trip.getId()).getEntryOrder().isEmpty());
    }

    @Test
    public void editDialogReordersByDragRemovesBySwipeAndSaves() {
        // With three rows, a drag from the top row to below the last one moves the first title to
        // the end.
        PlayList road = playlist("Road", "Abfahrt", "Ankunft", "Erster Ton");
        DetailsActivity_ details = openDetails(road);

        details.findViewById(R.id.playlist_header_edit).performClick();
        StartFlow.settle();
        Dialog edit = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) edit.findViewById(R.id.playlist_edit_list);
        // The second settle lets the edit list bind its rows after the dialog is shown, because
        // rowTitles needs every position laid out.
        StartFlow.settle();
        assertEquals(List.of("Abfahrt", "Ankunft", "Erster Ton"), rowTitles(list));

        // The drag starts on row 0's handle and moves down by the distance from the handle's top
        // to the last row's bottom, which passes every row.
        View handle = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.title_list_drag_handle);
        View last = list.getLayoutManager().findViewByPosition(2);
        drag(list, handle, 0, last.getBottom() - handle.getTop());
        assertEquals(List.of("Ankunft", "Erster Ton", "Abfahrt"), rowTitles(list));

        // A horizontal drag of almost the row's full width, starting at the row's centre, swipes
        // the new first row (Ankunft) out of the list.
        View row = list.getLayoutManager().findViewByPosition(0);
        drag(list, row, row.getWidth() - 1, 0);
        assertEquals(List.of("Erster Ton", "Abfahrt"), rowTitles(list));

        // Saving writes in the background, so the stored order is polled; after that the dialog is
        // expected to be closed.
        edit.findViewById(R.id.playlist_edit_save).performClick();
        CloudTestSupport.waitFor(() -> List.of(ids.get("Erster Ton"), ids.get("Abfahrt"))
                .equals(playlists.getPlaylist(road.getId()).getEntryOrder()));
        assertTrue(!edit.isShowing());
    }

    /**
     * Creates the playlist, adds the titles in the given order and saves it. The returned object's
     * id is what openDetails and the later lookups use.
     */
    private PlayList playlist(String name, String... titleNames) {
        PlayList playlist = playlists.createPlaylist(name);
        for (String title : titleNames) {
            playlist.addEntryOrder(ids.get(title));
        }
        playlists.savePlaylistAndUpdateTimestamp(playlist);
        return playlist;
    }

    /**
     * Clicks a drawer entry on the music activity and builds the activity that the click started.
     */
    private DetailsActivity_ openFromDrawer(int entry) {
        music.findViewById(entry).performClick();
        StartFlow.settle();
        // getNextStartedActivity consumes the recorded intent, so each open sees only the start it
        // caused.
        return details(shadowOf(music).getNextStartedActivity());
    }

    /** As a row of the playlists screen opens them. */
    private DetailsActivity_ openDetails(PlayList playlist) {
        DetailsActivity.startPlaylistDetails(music, playlist.getId());
        return details(shadowOf(music).getNextStartedActivity());
    }

    /**
     * setup runs create, start and resume on the activity built from the captured intent.
     */
    private static DetailsActivity_ details(Intent intent) {
        DetailsActivity_ details = Robolectric.buildActivity(DetailsActivity_.class, intent).setup().get();
        // the playlist is loaded in the background, then its header and list are shown
        CloudTestSupport.waitFor(() -> details.findViewById(R.id.playlist_detail_list) != null);
        // Settles after the list view exists so its adapter has bound the rows before the test
        // reads them.
        StartFlow.settle();
        return details;
    }

    /**
     * A finger put on the view's centre and moved by dx, dy in small steps. While a drag runs, its
     * scrolling posts itself every frame, so the list is laid out by hand between the moves.
     */
    private static void drag(RecyclerView list, View view, int dx, int dy) {
        // The start point is the view's centre in the list's coordinates: the view's window
        // position minus the list's, plus half the view's size. For example, a 40 px high row at
        // window y 300 in a list at y 200 gives y = 100 + 20 = 120.
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Sends twenty MOVE events 20 ms apart, each adding 1/20 of the offset. With dy = 400,
        // each step adds 20 px, and step 20 reaches the full 400.
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
                    x + dx * i / (float) steps, y + dy * i / (float) steps, 0));
            // Measuring and laying out at the list's current size lets moved rows take their new
            // places before the next event arrives.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        // UP is sent at the full offset, one step after the last move, and ends the gesture;
        // settle then runs the drop or swipe to its end.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * (steps + 1), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        StartFlow.settle();
    }

    /**
     * Reads the title text at every adapter position. findViewByPosition returns null for a
     * position that is not laid out, so every row must be on screen.
     */
    private static List<String> rowTitles(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(list.getLayoutManager().findViewByPosition(i), R.id.title_list_item_title));
        }
        return names;
    }

    /**
     * Accepts a View or an Activity; any other type fails the cast.
     */
    private static String text(Object parent, int id) {
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * The cursor is closed by try-with-resources; if a name appears twice, the last id read wins.
     */
    private Map<String, Integer> titleIds() {
        Map<String, Integer> found = new HashMap<>();
        try (Cursor cursor = titles.getAllTitlesProjection()) {
            while (cursor.moveToNext()) {
                found.put(cursor.getString(cursor.getColumnIndexOrThrow("titleName")), cursor.getInt(cursor.getColumnIndexOrThrow("titleId")));
            }
        }
        return found;
    }
}
