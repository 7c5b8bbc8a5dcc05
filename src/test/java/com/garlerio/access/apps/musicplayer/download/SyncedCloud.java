package com.garlerio.access.apps.musicplayer.download;

import android.app.Application;
import android.database.DatabaseUtils;

import com.garlerio.access.apps.musicplayer.activity.StartFlow;
import com.garlerio.access.apps.musicplayer.db.MusicSynchronizer;

import de.sydevia.cloud.CloudTestSupport;

import org.droitateddb.DbCreator;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.cloud.CloudStandIn;

/**
 * Test helper: a fresh app logged in to the cloud stand-in (sample store), with its music list
 * synced.
 */
public final class SyncedCloud {

    private SyncedCloud() {
    }

    public static CloudStandIn start(File dir) throws Exception {
        StartFlow.freshApp();
        CloudStandIn cloud = StartFlow.startCloud(dir, true);
        Application app = RuntimeEnvironment.getApplication();
        CloudTestSupport.logIn(app);
        MusicSynchronizer.getInstance(app).forceSync(done -> { });
        // the four sample titles with their albums (the playlist sync may still be running)
        StartFlow.waitFor(() -> DbCreator.getInstance(app).functionOnDatabase(db ->
                DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM Title, Album WHERE fk_album = albumId", null)) == 4);
        return cloud;
    }

    public static int titleId(String name) {
        return DbCreator.getInstance(RuntimeEnvironment.getApplication()).functionOnDatabase(db ->
                (int) DatabaseUtils.longForQuery(db, "SELECT titleId FROM Title WHERE titleName = ?", new String[]{name}));
    }
}
