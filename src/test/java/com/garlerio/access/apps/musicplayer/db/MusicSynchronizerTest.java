package com.garlerio.access.apps.musicplayer.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.v4.content.LocalBroadcastManager;

import com.garlerio.access.apps.musicplayer.activity.StartFlow;

import de.sydevia.cloud.CloudTestSupport;

import org.droitateddb.DbCreator;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudStandIn;

/**
 * J6: the music list of the cloud stand-in's store is synced into the local database, and the
 * services answer the screens' queries from it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSynchronizerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CloudStandIn cloud;
    private File store;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // a new account syncs on Wi-Fi only (the fresh app's network)
        StartFlow.freshApp();
        File dir = folder.newFolder();
        cloud = StartFlow.startCloud(dir, true);
        store = new File(dir, "store");
        // the account has synced its (empty) playlists before, so the playlist sync has nothing to upload
        Files.createDirectories(store.toPath().resolve("fs/.config"));
        Files.writeString(store.toPath().resolve("fs/.config/.playlists"), "{\"playlists\":[],\"lastModified\":1}");
        context = RuntimeEnvironment.getApplication();
        CloudTestSupport.logIn(context);
    }

    @After
    public void tearDown() {
        CloudTestSupport.stop(cloud);
    }

    @Test
    public void forceSyncFillsTheTablesAndDeletesWhatLeftTheStore() throws Exception {
        assertTrue(sync());
        assertEquals(4, count("Title"));
        assertEquals(4, count("Resource"));
        assertEquals(2, count("Album"));
        assertEquals(2, count("Artist"));
        assertEquals(2, count("Genre"));
        assertEquals(4, count("TitleResourceAssociation"));

        Files.delete(store.toPath().resolve("fs/Musik/Bernd Muster/Nachtzug/02 Ankunft.mp3"));
        assertTrue(sync());
        assertEquals(3, count("Title"));
        assertEquals(3, count("Resource"));
        assertEquals(2, count("Album"));
        List<String> titles = titleNames(TitleService.getInstance(context).getAllTitlesProjection());
        assertTrue(titles.contains("Abfahrt"));
        assertFalse(titles.contains("Ankunft"));
    }

    @Test
    public void servicesAnswerAlbumsOfAnArtistTitlesOfAGenreAndTop25() throws Exception {
        assertTrue(sync());
        Map<String, Integer> artists = ids(ArtistService.getInstance(context).getAllArtists(), "artistName", "artistId");
        List<String> albums = new ArrayList<>();
        for (Album album : AlbumService.getInstance(context).getAlbumsForArtistId(artists.get("Anna Beispiel"))) {
            albums.add(album.getAlbumName());
        }
        assertEquals(List.of("Morgenlicht"), albums);

        TitleService titleService = TitleService.getInstance(context);
        Map<String, Integer> genres = ids(GenreService.getInstance(context).getAllGenres(), "genreName", "genreId");
        assertEquals(List.of("Abfahrt", "Ankunft"), titleNames(titleService.getTitlesForGenreId(genres.get("Rock"))));

        Map<String, Integer> titles = ids(titleService.getAllTitlesProjection(), "titleName", "titleId");
        titleService.modifyPlaybackInfo(titles.get("Erster Ton"));
        titleService.modifyPlaybackInfo(titles.get("Ankunft"));
        titleService.modifyPlaybackInfo(titles.get("Ankunft"));
        PlaylistService playlistService = PlaylistService.getInstance(context);
        assertEquals(List.of("Ankunft", "Erster Ton"), titleNames(playlistService.getTop25Playlist()));
        // storing the play stats leaves the title's album and artist links in place
        assertEquals(4, titleNames(titleService.getAllTitlesProjection()).size());

        // a title read for a list and saved again (e.g. when downloaded) keeps its play stats
        Title top = playlistService.getTop25Playlist().get(0);
        top.setLocalPath("/music/Ankunft.mp3");
        titleService.saveTitle(top);
        assertEquals(List.of("Ankunft", "Erster Ton"), titleNames(playlistService.getTop25Playlist()));
    }

    private boolean sync() {
        AtomicReference<Boolean> result = new AtomicReference<>();
        AtomicBoolean syncDone = new AtomicBoolean();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                syncDone.set(true);
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        broadcasts.registerReceiver(receiver, new IntentFilter(MusicSynchronizer.SYNC_DONE_INTENT));
        MusicSynchronizer.getInstance(context).forceSync(result::set);
        CloudTestSupport.waitFor(() -> result.get() != null && syncDone.get());
        broadcasts.unregisterReceiver(receiver);
        return result.get();
    }

    private long count(String table) {
        return DbCreator.getInstance(context).functionOnDatabase(db -> DatabaseUtils.queryNumEntries(db, table));
    }

    private static List<String> titleNames(List<Title> titles) {
        List<String> names = new ArrayList<>();
        for (Title title : titles) {
            names.add(title.getTitleName());
        }
        return names;
    }

    private static List<String> titleNames(Cursor cursor) {
        return new ArrayList<>(ids(cursor, "titleName", "titleId").keySet());
    }

    private static Map<String, Integer> ids(Cursor cursor, String nameColumn, String idColumn) {
        Map<String, Integer> ids = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                ids.put(cursor.getString(cursor.getColumnIndexOrThrow(nameColumn)), cursor.getInt(cursor.getColumnIndexOrThrow(idColumn)));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }
}
