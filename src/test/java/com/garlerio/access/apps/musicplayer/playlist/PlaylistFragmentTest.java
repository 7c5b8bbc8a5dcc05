/*
 * Robolectric tests of the playlists screen in the music activity, after a login and sync into a
 * temporary folder whose store holds the remote playlists file. setUp opens the screen from the
 * drawer, and the tests act through the empty-state button, the fab, the name dialog and a row's
 * popup menu. They check PlaylistService's records and, for row actions, the raw text of the
 * uploaded file. Dialogs and popups are taken as the latest shown after StartFlow.settle, and
 * background loading and uploads are polled with CloudTestSupport.waitFor.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.activity.MusicActivity_;
import com.garlerio.access.apps.musicplayer.activity.StartFlow;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.db.PlaylistService;
import com.garlerio.access.apps.musicplayer.playlist.remote.PlaylistSyncService;

import de.sydevia.cloud.CloudTestSupport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.cloud.CloudStandIn;

/**
 * The playlists screen (create with a name dialog, rename, clear, delete from a row's menu).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private CloudStandIn cloud;
    private MusicActivity_ music;
    private PlaylistService playlists;
    /**
     * The playlists file inside the cloud's store; it is read as raw text to check what was
     * uploaded.
     */
    private File remoteFile;

    @Before
    public void openPlaylists() throws Exception {
        // The same folder is given to the login and used to find the remote file, so both point at
        // one store.
        File dir = temp.newFolder();
        cloud = StartFlow.logInAndSync(dir);
        remoteFile = new File(dir, "store/fs/.config/.playlists");
        music = StartFlow.musicScreen();
        playlists = PlaylistService.getInstance(music);
        music.findViewById(R.id.nav_playlists).performClick();
        StartFlow.settle();
    }

    @After
    public void stopCloud() {
        CloudTestSupport.stop(cloud);
    }

    @Test
    public void createRejectsEmptyAndDuplicateNames() {
        // There are no playlists yet after login, so the empty view shows with its add button.
        assertTrue(music.findViewById(R.id.playlist_empty).isShown());

        music.findViewById(R.id.empty_playlist_add_container).performClick();
        AlertDialog dialog = nameDialog();
        // The positive button starts disabled while the name is empty, and typing a name enables
        // it.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        type(dialog, "Road");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CloudTestSupport.waitFor(() -> music.findViewById(R.id.playlist_grid).isShown());
        // After the first create, the grid replaces the empty view.
        assertEquals("Road", playlists.getAllPlaylists().get(0).getPlaylistName());

        music.findViewById(R.id.fab).performClick();
        dialog = nameDialog();
        // "Road " with a trailing space still counts as the existing name: the dialog shows the
        // duplicate error, keeps the button disabled, and no second playlist is stored.
        type(dialog, "Road ");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals(music.getString(R.string.duplicate_name),
                ((TextView) dialog.findViewById(R.id.newplaylist_error)).getText().toString());
        assertEquals(1, playlists.getAllPlaylists().size());
    }

    @Test
    public void rowMenuRenamesClearsAndDeletes() {
        // The playlist is created and saved directly, then synced, so the cloud holds "Road"
        // before the UI renames it.
        PlayList road = playlists.createPlaylist("Road");
        road.addEntryOrder(1);
        playlists.savePlaylistAndUpdateTimestamp(road);
        PlaylistSyncService.getInstance(music).syncPlaylists();
        CloudTestSupport.waitFor(() -> remote().contains("\"Road\""));
        // Switching to My music and back reloads the playlists screen, so it shows the new row.
        music.findViewById(R.id.nav_my_music).performClick();
        StartFlow.settle();
        music.findViewById(R.id.nav_playlists).performClick();
        StartFlow.settle();
        CloudTestSupport.waitFor(() -> firstRow() != null);

        chooseInRowMenu(R.id.rename);
        AlertDialog dialog = nameDialog();
        type(dialog, "Trip");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rename is checked on the row first, then in the database, then in the remote file.
        waitWhileTimePasses(() -> "Trip".equals(rowName()));
        assertEquals("Trip", playlists.getPlaylist(road.getId()).getPlaylistName());
        // each change's sync runs in the background; the next change waits for its upload
        CloudTestSupport.waitFor(() -> remote().contains("\"Trip\""));
        // the old name is not merged back from the cloud
        assertFalse(remote().contains("\"Road\""));
        assertEquals(1, playlists.getAllPlaylists().size());

        // After settling, the entry order is already empty; the uploaded playlist then carries an
        // empty eTags array.
        chooseInRowMenu(R.id.clear_playlist);
        assertTrue(playlists.getPlaylist(road.getId()).getEntryOrder().isEmpty());
        CloudTestSupport.waitFor(() -> remote().contains("\"titleContentETags\":[]"));

        // Delete removes the record at once, but the empty view comes back only after the list's
        // delayed reload, so the check polls while time passes.
        chooseInRowMenu(R.id.delete);
        assertNull(playlists.getPlaylist(road.getId()));
        waitWhileTimePasses(() -> music.findViewById(R.id.playlist_empty).isShown());
    }

    /** The list reloads after delayed posts: lets the main looper's clock run while waiting. */
    private static void waitWhileTimePasses(java.util.function.BooleanSupplier condition) {
        // Each poll settles first, so delayed main-looper posts can run before the condition is
        // read.
        CloudTestSupport.waitFor(() -> {
            StartFlow.settle();
            return condition.getAsBoolean();
        });
    }

    /**
     * Read failures are rethrown unchecked so the method can be used inside lambda conditions.
     */
    private String remote() {
        try {
            return new String(Files.readAllBytes(remoteFile.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Settles so the dialog opened by the click before it is shown when it is fetched.
     */
    private AlertDialog nameDialog() {
        StartFlow.settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The name field is a container: the text goes into its first EditText child, and settle lets
     * the dialog's name checks run.
     */
    private static void type(AlertDialog dialog, String text) {
        View name = dialog.findViewById(R.id.newplaylist_name);
        EditText input = findEditText((ViewGroup) name);
        input.setText(text);
        StartFlow.settle();
    }

    /**
     * Only direct children are searched; if none is an EditText, the test fails.
     */
    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EditText) {
                return (EditText) group.getChildAt(i);
            }
        }
        throw new AssertionError("no input");
    }

    /**
     * Returns null while the grid has no rows, which the waitFor in rowMenuRenamesClearsAndDeletes
     * relies on.
     */
    private PlaylistItemView firstRow() {
        RecyclerView grid = (RecyclerView) music.findViewById(R.id.playlist_grid);
        return grid.getChildCount() == 0 ? null : (PlaylistItemView) grid.getChildAt(0);
    }

    private String rowName() {
        return ((TextView) firstRow().findViewById(R.id.playlist_item_name)).getText().toString();
    }

    /**
     * Always acts on the first row. The popup listener is called through its shadow with the
     * chosen item, and settle then lets the action run.
     */
    private void chooseInRowMenu(int item) {
        firstRow().findViewById(R.id.playlist_item_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        StartFlow.settle();
    }
}
