/*
 * Dispatches on the three actions that DownloadNotifier posts: retry download, retry delete, and
 * dismissal of the success notice. Both retry paths first cancel that title's failure notice, then
 * restart the operation only for a title id above -1. The download retry also needs
 * external-storage permission; without it the notice is gone and nothing is retried. Dismissal
 * clears the gathered success titles.
 */
package com.garlerio.access.apps.musicplayer.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.sydevia.cloud.login.util.PermissionUtil;

public class RetryActionReceiver extends BroadcastReceiver {

    DownloadService downloadService;
    DownloadNotifier notifier;
    PermissionUtil permissionUtil;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadNotifier.ACTION_RETRY_DOWNLOAD)) {
            int titleId = DownloadNotifier.getTitleId(intent);
            notifier.cancelDownloadFailed(titleId);
            if(titleId > -1 && permissionUtil.isAccessExternalStoragePermissionGranted()) {
                downloadService.downloadTitle(titleId);
            }
        } else if (intent.getAction().equals(DownloadNotifier.ACTION_RETRY_DELETE)) {
            int titleId = DownloadNotifier.getTitleId(intent);
            notifier.cancelDeleteFailed(titleId);
            if (titleId > -1) {
                downloadService.removeTitle(titleId);
            }
        } else if (intent.getAction().equals(DownloadNotifier.ACTION_NOTIFICATION_CANCELED)) {
            notifier.clearTitles();
        }
    }

}
