/*
 * Robolectric test of playlist sync between the local database and the cloud's playlists JSON file
 * in the login folder's store. It uploads a locally created playlist and checks the JSON. Then it
 * edits the file by hand to add a newer playlist and triggers a refresh from the playlists screen,
 * expecting the new playlist to be imported. Titles are matched across the two sides by their
 * content eTags, which TitleService gives for local title ids.
 */
package com.garlerio.access.apps.musicplayer.playlist.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.activity.MusicActivity_;
import com.garlerio.access.apps.musicplayer.activity.StartFlow;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.db.PlaylistService;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.util.InjectedPlayerPreferences;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.sydevia.cloud.CloudTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
 * Playlists are kept in the cloud's .config/.playlists file; a new local playlist is uploaded
 * there and one added there arrives with the next sync.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistSyncServiceTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private CloudStandIn cloud;
    private File playlistsFile;

    @Before
    public void logIn() throws Exception {
        File dir = temp.newFolder();
        cloud = StartFlow.logInAndSync(dir);
        // The same login folder locates the file, so the test reads and writes the very store the
        // sync uses.
        playlistsFile = new File(dir, "store/fs/.config/.playlists");
    }

    @After
    public void stopCloud() {
        CloudTestSupport.stop(cloud);
    }

    @Test
    public void newPlaylistIsUploadedAndARemoteOneArrivesWithTheNextSync() throws Exception {
        // the sync after the login has created the empty playlist file
        assertTrue(playlistsFile.exists());
        MusicActivity_ music = StartFlow.musicScreen();
        PlaylistService playlists = PlaylistService.getInstance(music);
        TitleService titles = TitleService.getInstance(music);
        // The content eTags of titles 1 and 2, used to check the upload and to build the remote
        // playlist.
        List<String> eTags = List.of(titles.getTitleContentETags(List.of(1)).get(0), titles.getTitleContentETags(List.of(2)).get(0));

        PlayList road = playlists.createPlaylist("Road");
        road.addEntryOrder(1);
        playlists.savePlaylistAndUpdateTimestamp(road);
        PlaylistSyncService.getInstance(music).syncPlaylists();
        // an upload may replace the file: wait until it is there with the playlist
        CloudTestSupport.waitFor(() -> playlistsFile.exists() && read().toString().contains("Road"));
        // The JSON holds a "playlists" array whose entries carry name and titleContentETags; Road
        // is the only entry, so it is at index 0.
        JsonObject uploaded = read().getAsJsonArray("playlists").get(0).getAsJsonObject();
        assertEquals("Road", uploaded.get("name").getAsString());
        assertEquals(eTags.get(0), uploaded.getAsJsonArray("titleContentETags").get(0).getAsString());

        JsonObject file = read();
        // The entry and the file both get a lastModified one minute ahead of now, which makes the
        // remote data the newest on either side.
        long later = System.currentTimeMillis() + 60_000;
        JsonObject remote = new JsonObject();
        remote.addProperty("name", "Remote");
        remote.addProperty("lastModified", later);
        JsonArray remoteTitles = new JsonArray();
        remoteTitles.add(eTags.get(1));
        remote.add("titleContentETags", remoteTitles);
        file.getAsJsonArray("playlists").add(remote);
        file.addProperty("lastModified", later);
        // Overwrites the file directly in the cloud's store, outside the app.
        Files.write(playlistsFile.toPath(), file.toString().getBytes(StandardCharsets.UTF_8));

        // Opening the playlists screen and settling twice lets its posted work finish before the
        // refresh menu item is clicked.
        music.findViewById(R.id.nav_playlists).performClick();
        StartFlow.settle();

        StartFlow.settle();
        shadowOf(music).clickMenuItem(R.id.refresh);
        // The remote playlist arrives holding title 2, resolved from its eTag, while Road keeps
        // title 1, so both sides survive the merge.
        CloudTestSupport.waitFor(() -> playlists.getPlaylistFromName("Remote") != null);
        assertEquals(List.of(2), playlists.getPlaylistFromName("Remote").getEntryOrder());
        assertEquals(List.of(1), playlists.getPlaylistFromName("Road").getEntryOrder());
        // the config file found, the old-format migration is not tried again
        assertTrue(InjectedPlayerPreferences.create(music).isOldPlaylistsMigrated());
    }

    /**
     * Parses the whole file as one JSON object; read errors are rethrown unchecked.
     */
    private JsonObject read() {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(playlistsFile.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
