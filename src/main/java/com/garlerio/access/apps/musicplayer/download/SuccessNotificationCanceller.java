/*
 * Removes the combined download success notice by its shared id. The notifier's gathered title
 * list is not cleared here.
 */
package com.garlerio.access.apps.musicplayer.download;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class SuccessNotificationCanceller {

    public static void cancelSuccessNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(DownloadNotifier.ID_DOWNLOAD_SUCCESS_NOTIFICATION);
    }
}
