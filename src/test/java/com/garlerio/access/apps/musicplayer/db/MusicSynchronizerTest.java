/*
 * Runs MusicSynchronizer.forceSync for a logged-in account whose cloud files sit in a temporary
 * folder, then reads row counts and title rows back from the local database. setUp prepares a
 * fresh app, starts the cloud on that folder and seeds its store with an empty playlist file.
 * sync() turns the asynchronous sync into a blocking call by waiting for both the callback result
 * and the SYNC_DONE_INTENT broadcast. The test's order matters: play stats are recorded between
 * the two syncs, so the second sync must remove the deleted title while leaving the surviving
 * one's counter as it was.
 */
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
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudStandIn;

/**
 * The music list of the cloud stand-in's store is synced into the local database; a later
 * sync removes what left the store and keeps the play stats.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSynchronizerTest {

    /**
     * Gives each test its own folder and deletes it afterwards, so store contents never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started in setUp and stopped in tearDown; each test gets a new instance.
     */
    private CloudStandIn cloud;
    /**
     * The test writes into and deletes from store/fs directly; the second sync's result after the
     * deletion shows these files are what the sync reads.
     */
    private File store;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // a new account syncs on Wi-Fi only (the fresh app's network)
        StartFlow.freshApp();
        File dir = folder.newFolder();
        cloud = StartFlow.startCloud(dir, true);
        // The path is built here rather than returned by startCloud, so it must match the layout
        // startCloud uses under dir.
        store = new File(dir, "store");
        // the account has synced its (empty) playlists before, so the playlist sync has nothing to upload
        Files.createDirectories(store.toPath().resolve("fs/.config"));
        // The file is written before the login below, so it is already there when any sync runs.
        Files.writeString(store.toPath().resolve("fs/.config/.playlists"), "{\"playlists\":[],\"lastModified\":1}");
        context = RuntimeEnvironment.getApplication();
        // Logs in on the same application context that sync(), count() and the services use.
        CloudTestSupport.logIn(context);
    }

    @After
    public void tearDown() {
        // Stops the server even when the test failed, so it does not outlive the test.
        CloudTestSupport.stop(cloud);
    }

    @Test
    public void forceSyncFillsTheTablesDeletesWhatLeftTheStoreAndKeepsPlayStats() throws Exception {
        // The first sync must report true through its callback; sync() also waits for the done
        // broadcast.
        assertTrue(sync());
        // Four titles spread over two albums, two artists and two genres; each title gets one
        // Resource row and one association row, hence 4 in both of those tables.
        assertEquals(4, count("Title"));
        assertEquals(4, count("Resource"));
        assertEquals(2, count("Album"));
        assertEquals(2, count("Artist"));
        assertEquals(2, count("Genre"));
        assertEquals(4, count("TitleResourceAssociation"));
        // Raises Abfahrt's playbackCounter to 1 before the second sync, which the final assertion
        // expects to find unchanged.
        TitleService.getInstance(context).modifyPlaybackInfo(StartFlow.titleId("Abfahrt"));

        // Removing one file drops one title: Title and Resource go from 4 to 3, while Album stays
        // at 2 because Nachtzug still holds Abfahrt.
        Files.delete(store.toPath().resolve("fs/Musik/Bernd Muster/Nachtzug/02 Ankunft.mp3"));
        assertTrue(sync());
        assertEquals(3, count("Title"));
        assertEquals(3, count("Resource"));
        assertEquals(2, count("Album"));
        // titleNames closes the cursor returned by the projection query.
        List<String> titles = titleNames(TitleService.getInstance(context).getAllTitlesProjection());
        assertTrue(titles.contains("Abfahrt"));
        assertFalse(titles.contains("Ankunft"));
        // the title played before the later sync keeps its play stats
        assertEquals(1L, (long) DbCreator.getInstance(context).functionOnDatabase(db -> DatabaseUtils.longForQuery(db,
                "SELECT playbackCounter FROM Title WHERE titleName = ?", new String[]{"Abfahrt"})));
    }

    /**
     * Returns the Boolean the sync callback passed; the wait only ends once that value is
     * non-null, so the unboxing on return cannot hit null unless waitFor gives up without
     * throwing.
     */
    private boolean sync() {
        AtomicReference<Boolean> result = new AtomicReference<>();
        // The callback and the broadcast arrive separately, so both must be seen before the
        // database is read.
        AtomicBoolean syncDone = new AtomicBoolean();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                syncDone.set(true);
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        // Registered before forceSync so a broadcast sent quickly after the start cannot be
        // missed.
        broadcasts.registerReceiver(receiver, new IntentFilter(MusicSynchronizer.SYNC_DONE_INTENT));
        MusicSynchronizer.getInstance(context).forceSync(result::set);
        CloudTestSupport.waitFor(() -> result.get() != null && syncDone.get());
        // Unregistering keeps receivers from earlier calls from piling up, since each call creates
        // its own.
        broadcasts.unregisterReceiver(receiver);
        return result.get();
    }

    /**
     * Counts every row of the table through DatabaseUtils.queryNumEntries on the shared database.
     */
    private long count(String table) {
        return DbCreator.getInstance(context).functionOnDatabase(db -> DatabaseUtils.queryNumEntries(db, table));
    }

    /**
     * Collects the titleName column of every row and closes the cursor even when a column lookup
     * throws; getColumnIndexOrThrow fails if the projection lacks titleName.
     */
    private static List<String> titleNames(Cursor cursor) {
        List<String> names = new ArrayList<>();
        try (cursor) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndexOrThrow("titleName")));
            }
        }
        return names;
    }
}
