/*
 * Handles the download manager's completion broadcast for titles. It finds the title whose stored
 * download id matches and reads that download's row. It then either copies the finished file into
 * app-private storage or reports a failure. On success the title's local path is saved, its
 * download id is reset to 0, DownloadService sends a success broadcast and the notifier updates
 * its combined success notification; on failure a per-title retry notification and a failure
 * broadcast go out. The service, notifier and manager fields are used without null checks, so they
 * must be set before onReceive runs.
 */
package com.garlerio.access.apps.musicplayer.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.db.TitleService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    private static final String TAG = DownloadCompleteReceiver.class.getSimpleName();

    TitleService titleService;
    DownloadService downloadService;
    DownloadNotifier notifier;

    DownloadManager downloadManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 marks an intent without the extra. The title lookup still runs with it, and the check
        // below discards that case.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        Title title = titleService.getTitleWithDownloadId(downloadId);
        if (downloadId > -1 && title != null) {
            handleDownloadResult(context, downloadId, title);
        }
    }

    private void handleDownloadResult(Context context, long downloadId, Title title) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);

        Cursor cursor = downloadManager.query(query);

        try {
            // An empty cursor (for example, a download entry that has already been removed)
            // produces no notification and no broadcast.
            if (cursor.moveToFirst()) {
                String titleName = title.getTitleName();
                String fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (org.apache.commons.lang3.StringUtils.isNotBlank(fileUri)) {
                    // COLUMN_LOCAL_URI holds a file URI, and getPath turns it into the filesystem
                    // path that File needs.
                    String filename = Uri.parse(fileUri).getPath();
                    int columnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);
                    // Any status other than successful or failed (pending, running, paused) falls
                    // through without doing anything.
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        File file = new File(filename);
                        // The target name is the URL-safe Base64 of the title id and name (no '/'
                        // and no line breaks), so each title gets its own file.
                        File targetFile = new File(context.getFilesDir(), Base64.encodeToString((title.getId() + "_" + titleName).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
                        try {
                            copyFile(file, targetFile);
                            String path = targetFile.getAbsolutePath();
                            // Clears the download id that onReceive matched on. The non-blank
                            // local path is what PlaylistAndAlbumUpdateReceiver counts as
                            // downloaded.
                            title.setDownloadId(0L);
                            title.setLocalPath(path);
                            titleService.saveTitle(title);
                            downloadService.broadcastDownloadSuccessful(title.getId(), path);
                            notifier.showSuccessNotification(titleName);
                            // removes the download from the manager's database and deletes the file
                            downloadManager.remove(downloadId);
                        } catch (IOException e) {
                            notifier.showDownloadFailed(titleName, title.getId(), e.getLocalizedMessage());
                            downloadService.broadcastDownloadFailed(title.getId());
                            Log.i(TAG, "download failed: ", e);
                        } finally {
                            // The downloaded source file is deleted whether the copy succeeded or
                            // threw.
                            file.delete();
                        }
                    } else if (DownloadManager.STATUS_FAILED == status) {
                        // The failure path leaves the download manager entry in place; only the
                        // success path and the blank-URI path call remove.
                        String failureReason = getFailureReason(context, cursor);
                        notifier.showDownloadFailed(titleName, title.getId(), failureReason);
                        downloadService.broadcastDownloadFailed(title.getId());
                        Log.i(TAG, "download failed:" + failureReason);
                    }
                } else {
                    // A blank local URI is reported as a failure before any status check, and its
                    // download entry is removed.
                    notifier.showDownloadFailed(titleName, title.getId(), "could not locate file");
                    downloadService.broadcastDownloadFailed(title.getId());
                    // removes the download from the manager's database and deletes the file
                    downloadManager.remove(downloadId);
                    Log.i(TAG, "download failed:" + "could not locate file");
                }
            }
        } finally {
            // This guards against query returning null, so that close is never called on null.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies src into dst in 1024-byte chunks and overwrites dst if it exists. The loop ends when
     * read returns -1 at end of stream. Any IOException propagates to handleDownloadResult, which
     * turns it into a failure notification.
     */
    public void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Maps COLUMN_REASON to a localized message. Codes not listed, including HTTP status codes
     * that the manager reports in this column, keep the generic technical-error text.
     */
    private String getFailureReason(Context context, Cursor cursor) {
        String failureReason = context.getString(R.string.error_download_other_technical_error);

        switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))) {
            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                failureReason = context.getString(R.string.error_download_device_not_found);
                break;

            case DownloadManager.ERROR_CANNOT_RESUME:
                failureReason = context.getString(R.string.error_download_cannot_resume);
                break;

            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                failureReason = context.getString(R.string.error_download_file_already_exists);
                break;

            case DownloadManager.ERROR_FILE_ERROR:
                failureReason = context.getString(R.string.error_download_file_error);
                break;

            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                failureReason = context.getString(R.string.error_download_insufficient_space);
                break;
        }
        return failureReason;
    }
}
