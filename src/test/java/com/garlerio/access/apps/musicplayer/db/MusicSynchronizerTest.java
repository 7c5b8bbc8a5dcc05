package com.garlerio.access.apps.musicplayer.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import de.sydevia.cloud.login.data.LoginData;
import de.sydevia.cloud.login.service.LoginResultListener;
import de.sydevia.cloud.login.service.LoginService;
import de.sydevia.cloud.login.user.LoginApp;
import de.sydevia.cloud.login.user.UserService;

import org.droitateddb.DbCreator;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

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
        TestSingletons.reset();
        RuntimeEnvironment.getApplication().onCreate();
        store = folder.newFolder("store");
        copy(new File("stubs/standin/store").toPath(), store.toPath());
        // the account has synced its (empty) playlists before, so the playlist sync has nothing to upload
        Files.createDirectories(store.toPath().resolve("fs/.config"));
        Files.writeString(store.toPath().resolve("fs/.config/.playlists"), "{\"playlists\":[],\"lastModified\":1}");
        cloud = CloudStandIn.start(store, "anna", "secret");
        System.setProperty("cloud.url", cloud.baseUrl());
        context = RuntimeEnvironment.getApplication();
        // a new account syncs on Wi-Fi only
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        logIn("anna", "secret");
    }

    @After
    public void tearDown() {
        cloud.stop();
        System.clearProperty("cloud.url");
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
        await(() -> result.get() != null && syncDone.get());
        broadcasts.unregisterReceiver(receiver);
        return result.get();
    }

    private void logIn(String user, String password) {
        AtomicReference<LoginData> login = new AtomicReference<>();
        new LoginService(context).login(user, password, new LoginResultListener() {
            @Override
            public void onSuccess(LoginData loginData) {
                login.set(loginData);
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        await(() -> login.get() != null);
        UserService userService = UserService.getInstance(context);
        userService.loginUser(userService.createFromLoginData(login.get()), LoginApp.Music, () -> { });
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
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

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
    }
}
