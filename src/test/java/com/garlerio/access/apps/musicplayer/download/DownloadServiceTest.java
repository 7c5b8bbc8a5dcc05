/*
 * Drives DownloadService against Robolectric's DownloadManager, which records requests but
 * transfers nothing, so the test plays the platform's part: it fetches the file itself, writes it
 * to the request's destination, sets the status and broadcasts ACTION_DOWNLOAD_COMPLETE.
 * awaitDownloadId polls the Title row for the download id the service saved, complete and
 * reportComplete replay the platform's side, and notificationTitled finds the notifications the
 * service posted. The first test covers the permission request, a successful download, the
 * notification, the album's offline flag and removal; the second covers a failure, the Retry
 * action and the completed retry.
 */
package com.garlerio.access.apps.musicplayer.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.garlerio.access.apps.musicplayer.activity.MusicActivity_;
import com.garlerio.access.apps.musicplayer.activity.StartFlow;
import com.garlerio.access.apps.musicplayer.db.AlbumService;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.db.TitleService;

import de.sydevia.cloud.CloudTestSupport;

import org.droitateddb.DbCreator;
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
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.cloud.CloudStandIn;

/**
 * Titles are made offline through the platform DownloadManager (Robolectric's, which does
 * not fetch: the test plays its part) and removed again.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * The permission the service asks for before it starts a download.
     */
    private static final String WRITE_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    /**
     * The shadow gives access to each enqueued request's URI and destination and lets the test set
     * its status.
     */
    private ShadowDownloadManager downloads;
    private CloudStandIn cloud;
    /**
     * Only the first test opens the screen; in the second it stays null, as does cloud, and both
     * are passed to StartFlow.close as they are.
     */
    private ActivityController<MusicActivity_> musicScreen;

    @Before
    public void setUp() throws Exception {
        StartFlow.freshApp();
        app = RuntimeEnvironment.getApplication();
        DownloadManager downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        downloads = shadowOf(downloadManager);
        // Robolectric numbers downloads from 0, the platform from 1; the app takes 0 for "none"
        downloadManager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:9/unused")));
    }

    @After
    public void tearDown() {
        StartFlow.close(musicScreen, cloud);
    }

    @Test
    public void makeOfflineDownloadsFromCloudAndRemoveOfflineDeletes() throws Exception {
        // Logs in and syncs against a cloud in a new folder, which fills the Title table the
        // lookups below read.
        cloud = StartFlow.logInAndSync(temp.newFolder());
        int titleId = StartFlow.titleId("Erster Ton");
        musicScreen = Robolectric.buildActivity(MusicActivity_.class).setup();
        MusicActivity_ music = musicScreen.get();
        DownloadService downloadService = DownloadService.getInstance(music);

        // without the storage permission it is asked for; the answer starts the download
        assertFalse(downloadService.canDownloadTitle(music, titleId));
        assertEquals(5005, shadowOf(music).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(WRITE_STORAGE);
        // Robolectric does not answer permission requests, so the grant is set on the shadow first
        // and the result is then delivered to the activity by hand with the same request code.
        music.onRequestPermissionsResult(5005, new String[]{WRITE_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        // Passing 0 as previous accepts the first id the service stores.
        long downloadId = awaitDownloadId(titleId, 0);
        // The request's URI must point into the running cloud, so the real file can be fetched
        // from it.
        Uri source = shadowOf(downloads.getRequest(downloadId)).getUri();
        assertTrue(source.toString(), source.toString().startsWith(cloud.baseUrl() + "/"));
        byte[] content = fetch(source);
        // Writes the fetched bytes where the service expects them and reports success.
        complete(downloadId, content);

        Title title = TitleService.getInstance(app).getTitleFromId(titleId);
        File local = new File(title.getLocalPath());
        // The title's local path must hold exactly the bytes served by the cloud.
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));
        assertEquals("Erster Ton is available offline",
                notificationTitled("Download successful").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // its album now holds an offline title
        CloudTestSupport.waitFor(() -> AlbumService.getInstance(app).getAlbumForTitleId(titleId).isAtLeastOneTitleDownloaded());

        // Removal completes asynchronously: the wait is for the cleared local path, and only then
        // is the file expected to be gone.
        downloadService.removeTitle(titleId);
        CloudTestSupport.waitFor(() -> TitleService.getInstance(app).getTitleFromId(titleId).getLocalPath() == null);
        assertFalse(local.exists());
    }

    /**
     * A failed download offers Retry; Retry enqueues the title again, and the completed file is
     * stored whatever characters the title name holds.
     */
    @Test
    public void failedDownloadRetriesAndCompletes() throws Exception {
        // Granted up front because no activity exists here to receive a permission request.
        shadowOf(app).grantPermissions(WRITE_STORAGE);
        // The rows are inserted directly, without a sync; the Resource is linked both through
        // fk_title and through the association table.
        DbCreator.getInstance(app).consumeDatabase(db -> {
            // The question mark sits inside a string literal and is no bind parameter, so the
            // single argument of the next statement binds only updateTime.
            db.execSQL("INSERT INTO Title (titleId, titleName) VALUES (1, 'Who Are You?')");
            // The URL is never fetched, because the test completes the download itself with fixed
            // bytes.
            db.execSQL("INSERT INTO Resource (resourceId, downloadURI, updateTime, fk_title) VALUES (11, 'http://127.0.0.1:9/download/7', ?, 1)",
                    new Object[]{System.currentTimeMillis()});
            db.execSQL("INSERT INTO TitleResourceAssociation (fk_title_from, fk_resource_to) VALUES (1, 11)");
        });

        DownloadService.getInstance(app).downloadTitle(1);
        long firstId = awaitDownloadId(1, 0);
        assertEquals("http://127.0.0.1:9/download/7", shadowOf(downloads.getRequest(firstId)).getUri().toString());
        // The status must be set before the completion broadcast, since the service reacts to the
        // broadcast.
        shadowOf(downloads.getRequest(firstId)).setStatus(DownloadManager.STATUS_FAILED);
        reportComplete(firstId);

        Notification failed = notificationTitled("Download failed");
        assertEquals("Retry", failed.actions[0].title.toString());
        // Sending the Retry action's PendingIntent makes the service enqueue the title again under
        // a new id.
        failed.actions[0].actionIntent.send();
        // Passing firstId makes the wait ignore the failed download's id still stored on the
        // title.
        long secondId = awaitDownloadId(1, firstId);
        complete(secondId, "music".getBytes(StandardCharsets.UTF_8));

        String localPath = TitleService.getInstance(app).getTitleFromId(1).getLocalPath();
        assertArrayEquals("music".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(localPath).toPath()));
        // After a successful completion the request is no longer known to the DownloadManager.
        assertNull(downloads.getRequest(secondId));
    }

    /** The download id saved on the title once it differs from the given one. */
    private long awaitDownloadId(int titleId, long previous) {
        TitleService titleService = TitleService.getInstance(app);
        CloudTestSupport.waitFor(() -> {
            long id = titleService.getTitleFromId(titleId).getDownloadId();
            return id > 0 && id != previous;
        });
        return titleService.getTitleFromId(titleId).getDownloadId();
    }

    /** Does what the DownloadManager does when a download succeeds. */
    private void complete(long downloadId, byte[] content) throws Exception {
        // The destination is the path the service put on the request, so the file lands where it
        // will look.
        File file = new File(shadowOf(downloads.getRequest(downloadId)).getDestination().getPath());
        Files.write(file.toPath(), content);
        shadowOf(downloads.getRequest(downloadId)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        reportComplete(downloadId);
    }

    private void reportComplete(long downloadId) {
        // Sent as a global broadcast with the id extra, as the DownloadManager does on completion.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        // Runs the main looper so the receiver and anything it posts finish before the caller's
        // checks.
        ShadowLooper.idleMainLooper();
    }

    private static byte[] fetch(Uri uri) throws Exception {
        // Plain HTTP read of the whole body; the stream is closed even when reading fails.
        try (InputStream in = new URL(uri.toString()).openStream()) {
            return in.readAllBytes();
        }
    }

    private Notification notificationTitled(String title) {
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // String.valueOf turns a missing title into "null", so notifications without a title
            // are skipped rather than throwing.
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return notification;
            }
        }
        // Fails the test outright when no posted notification carries the title.
        throw new AssertionError("no notification " + title);
    }
}
