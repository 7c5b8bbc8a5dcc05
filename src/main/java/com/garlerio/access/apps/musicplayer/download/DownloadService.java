/*
 * Turns titles into DownloadManager downloads and back into online-only titles, and announces each
 * step by broadcast. The public download and remove methods resolve ids through TitleService and
 * all end in download or remove. enqueue stores the DownloadManager id on the title, and remove
 * clears that id and the local path. The static getters read back the extras these broadcasts
 * carry. Before downloading, callers ask canDownloadTitles*, which hands the ids to
 * PermissionUtil, and retryDownloadTitles picks them up again after the permission answer.
 */
package com.garlerio.access.apps.musicplayer.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.util.PlayerPreferences;

import de.sydevia.cloud.login.user.UserService;
import de.sydevia.cloud.login.util.PermissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Makes titles available offline: enqueues their downloads with the platform DownloadManager
 * (DownloadStateReceiver_ finishes them) and deletes the downloaded files again. Written for the
 * build from its callers; DownloadService_ injects the fields and runs the work in the background.
 */
public class DownloadService {

    /**
     * Actions of the broadcasts sent here: enqueued carries the title and download id, successful
     * adds the local path, and failed and removed carry only the title id.
     */
    static final String BROADCAST_DOWNLOAD_ENQUEUED = "com.garlerio.access.apps.musicplayer.BROADCAST_DOWNLOAD_ENQUEUED";
    static final String BROADCAST_DOWNLOAD_SUCCESSFUL = "com.garlerio.access.apps.musicplayer.DOWNLOAD_SUCCESSFUL";
    static final String BROADCAST_DOWNLOAD_FAILED = "com.garlerio.access.apps.musicplayer.DOWNLOAD_FAILED";
    static final String BROADCAST_DOWNLOAD_REMOVED = "com.garlerio.access.apps.musicplayer.DOWNLOAD_REMOVED";

    /**
     * Request code of the storage permission prompt; the activities retry the pending downloads
     * when its answer arrives.
     */
    private static final int REQUEST_CODE_STORAGE_PERMISSION = 5005;

    /**
     * Extra keys written into the broadcasts and read back by getTitleId, getDownloadId and
     * getLocalPath; ARG_PENDING_TITLE_IDS keys the id list in the permission request bundle.
     */
    private static final String EXTRA_TITLE_ID = "titleId";
    private static final String EXTRA_DOWNLOAD_ID = "downloadId";
    private static final String EXTRA_LOCAL_PATH = "localPath";
    private static final String ARG_PENDING_TITLE_IDS = "pendingTitleIds";

    /**
     * Package-private, so code in this package can assign them; the methods below use them without
     * null checks.
     */
    DownloadManager downloadManager;
    TitleService titleService;
    PlayerPreferences appPreferences;
    DownloadNotifier downloadNotifications;
    UserService userService;
    PermissionUtil permissionUtil;
    Context context;

    /**
     * Callers get the service here rather than through new, since only the instance from
     * DownloadService_ has its fields assigned.
     */
    public static DownloadService getInstance(Context context) {
        return DownloadService_.getInstance_(context);
    }

    void init() {
        // nothing to prepare: every field is injected by DownloadService_
    }

    /**
     * Returns -1 when the intent has no title id extra.
     */
    public static int getTitleId(Intent intent) {
        return intent.getIntExtra(EXTRA_TITLE_ID, -1);
    }

    /**
     * Returns -1 when absent; enqueue always puts the value that DownloadManager.enqueue returned.
     */
    public static long getDownloadId(Intent intent) {
        return intent.getLongExtra(EXTRA_DOWNLOAD_ID, -1L);
    }

    /**
     * Null when absent; of the broadcasts built here, only the successful-download one carries a
     * path.
     */
    public static String getLocalPath(Intent intent) {
        return intent.getStringExtra(EXTRA_LOCAL_PATH);
    }

    /**
     * An unknown id (null title) is ignored, with no failure broadcast or notification.
     */
    public void downloadTitle(int titleId) {
        Title title = titleService.getTitleFromId(titleId);
        if (title != null) {
            download(Collections.singletonList(title));
        }
    }

    public void downloadTitles(List<Title> titles) {
        download(titles);
    }

    public void downloadTitlesById(List<Integer> ids) {
        download(titleService.getTitles(ids));
    }

    /**
     * As in downloadTitle, an unknown id does nothing.
     */
    public void removeTitle(int id) {
        Title title = titleService.getTitleFromId(id);
        if (title != null) {
            remove(Collections.singletonList(title));
        }
    }

    public void removeTitles(List<Title> titles) {
        remove(titles);
    }

    public void removeTitlesById(List<Integer> ids) {
        remove(titleService.getTitles(ids));
    }

    /**
     * True when the storage permission is held. Otherwise the permission is requested with code
     * 5005 and the ids are kept until retryDownloadTitles.
     */
    public boolean canDownloadTitle(FragmentActivity activity, Integer titleId) {
        return canDownloadTitlesById(activity, Collections.singletonList(titleId));
    }

    /**
     * Reduces the titles to their ids, since the pending bundle holds an Integer list;
     * retryDownloadTitles resolves them again later.
     */
    public boolean canDownloadTitles(FragmentActivity activity, List<Title> titles) {
        List<Integer> ids = new ArrayList<>();
        for (Title title : titles) {
            ids.add(title.getId());
        }
        return canDownloadTitlesById(activity, ids);
    }

    public boolean canDownloadTitlesById(FragmentActivity activity, List<Integer> ids) {
        Bundle pending = new Bundle();
        // Bundle.putIntegerArrayList takes an ArrayList, so the ids are copied; the singleton list
        // from canDownloadTitle would not fit otherwise.
        pending.putIntegerArrayList(ARG_PENDING_TITLE_IDS, new ArrayList<>(ids));
        // Returns the negation of checkForAccessExternalStoragePermission and passes it the
        // request code and the pending ids.
        return !permissionUtil.checkForAccessExternalStoragePermission(activity, REQUEST_CODE_STORAGE_PERMISSION, pending);
    }

    /**
     * Downloads the titles kept by the last permission request, once the permission is granted.
     */
    public void retryDownloadTitles(AppCompatActivity activity) {
        // Nothing is downloaded when there was no earlier request, when its bundle lacks the id
        // list, or when the permission is still not granted.
        Bundle pending = permissionUtil.getLastRequestBundle();
        ArrayList<Integer> ids = pending == null ? null : pending.getIntegerArrayList(ARG_PENDING_TITLE_IDS);
        // The grant is tested first, so canDownloadTitlesById, which may prompt again, only runs
        // once the permission is held.
        if (ids != null && permissionUtil.isAccessExternalStoragePermissionGranted()
                && canDownloadTitlesById(activity, ids)) {
            downloadTitlesById(ids);
        }
    }

    /**
     * Receivers read the title id and path back through getTitleId and getLocalPath.
     */
    public void broadcastDownloadSuccessful(int titleId, String path) {
        Intent intent = new Intent(BROADCAST_DOWNLOAD_SUCCESSFUL);
        intent.putExtra(EXTRA_TITLE_ID, titleId);
        intent.putExtra(EXTRA_LOCAL_PATH, path);
        context.sendBroadcast(intent);
    }

    public void broadcastDownloadFailed(int titleId) {
        Intent intent = new Intent(BROADCAST_DOWNLOAD_FAILED);
        intent.putExtra(EXTRA_TITLE_ID, titleId);
        context.sendBroadcast(intent);
    }

    /**
     * Titles that are offline already are skipped; the preparing notification shows while the
     * download URIs are fetched.
     */
    private void download(List<Title> titles) {
        // Shown once for the whole batch, even when the list is empty or every title is skipped.
        downloadNotifications.showPreparingNotification();
        try {
            for (Title title : titles) {
                // A blank local path marks a title that is not downloaded yet; all other titles
                // are skipped.
                if (StringUtils.isBlank(title.getLocalPath())) {
                    enqueue(title);
                }
            }
        } finally {
            // In finally, so the preparing notification goes away even when enqueue throws; the
            // later titles of that batch are then not enqueued.
            downloadNotifications.cancelPreparingNotification();
        }
    }

    private void enqueue(Title title) {
        // A blank URI ends only this title, with a failure notification and broadcast; the other
        // titles of the batch go on.
        String downloadUri = titleService.getDownloadUri(title);
        if (StringUtils.isBlank(downloadUri)) {
            downloadNotifications.showDownloadFailed(title.getTitleName(), title.getId(),
                    context.getString(R.string.error_download_other_technical_error));
            broadcastDownloadFailed(title.getId());
            return;
        }
        // a download left from an earlier try is dropped, so each title has one download
        if (title.getDownloadId() > 0) {
            downloadManager.remove(title.getDownloadId());
        }

        // The file goes to the app's external music folder and is named after the title id, e.g.
        // title 42 becomes 42.download.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUri))
                .setTitle(title.getTitleName())
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_MUSIC, title.getId() + ".download");
        // When the lookup on the active user yields true, the request is limited to Wi-Fi;
        // otherwise DownloadManager's default network types apply.
        if (userService.getValueFromActiveUser(user -> user.getUserSettings().isWifiOnly(), true)) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }
        long downloadId = downloadManager.enqueue(request);

        // Saved before the broadcast, so a receiver that reloads the title sees the id, and a
        // later enqueue or remove can cancel this download.
        title.setDownloadId(downloadId);
        titleService.saveTitle(title);

        Intent intent = new Intent(BROADCAST_DOWNLOAD_ENQUEUED);
        // intValue is needed because a boxed Integer would be stored as a Serializable extra,
        // which getIntExtra in getTitleId cannot read.
        intent.putExtra(EXTRA_TITLE_ID, title.getId().intValue());
        intent.putExtra(EXTRA_DOWNLOAD_ID, downloadId);
        context.sendBroadcast(intent);
    }

    /**
     * A file that cannot be deleted keeps its title offline and shows the delete-failed
     * notification with its retry action.
     */
    private void remove(List<Title> titles) {
        for (Title title : titles) {
            // A title with no local path skips deletion but still has its download cancelled and
            // gets the removed broadcast.
            String localPath = title.getLocalPath();
            if (StringUtils.isNotBlank(localPath)) {
                File file = new File(localPath);
                // A file that is already missing counts as deleted; only a failed delete leaves
                // the title unchanged and unbroadcast.
                if (file.exists() && !file.delete()) {
                    downloadNotifications.showDeleteFailed(title.getId(), title.getTitleName());
                    continue;
                }
            }
            // a running download is cancelled, so it cannot bring the title back
            if (title.getDownloadId() > 0) {
                downloadManager.remove(title.getDownloadId());
                // 0 means no download, matching the > 0 tests in enqueue and here.
                title.setDownloadId(0L);
            }
            title.setLocalPath(null);
            // Saved before broadcasting, so receivers see the title as online-only.
            titleService.saveTitle(title);

            Intent intent = new Intent(BROADCAST_DOWNLOAD_REMOVED);
            intent.putExtra(EXTRA_TITLE_ID, title.getId().intValue());
            context.sendBroadcast(intent);
        }
    }
}
