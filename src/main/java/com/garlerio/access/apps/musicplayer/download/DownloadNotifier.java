/*
 * Builds and posts the download notifications: an ongoing, indeterminate "preparing" notice; one
 * success notice that gathers the names of all titles downloaded since it was last dismissed; and
 * per-title failure notices for downloads and deletes, each with a retry action. Failure notices
 * take both their notification id and their PendingIntent request code from the title id, so each
 * title has its own entry, and cancelDownloadFailed or cancelDeleteFailed can remove it.
 * Dismissing the success notice broadcasts ACTION_NOTIFICATION_CANCELED, which RetryActionReceiver
 * answers with clearTitles so the list starts over. The context field must be set before any show
 * or cancel method is called.
 */
package com.garlerio.access.apps.musicplayer.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.activity.MusicActivity;

import java.util.ArrayList;
import java.util.List;

class DownloadNotifier {

    /**
     * RetryActionReceiver dispatches on these three actions, which are fired by the retry buttons
     * and by the success notice's delete intent.
     */
    static final String ACTION_RETRY_DOWNLOAD = "com.garlerio.access.apps.musicplayer.RETRY_DOWNLOAD";
    static final String ACTION_RETRY_DELETE = "com.garlerio.access.apps.musicplayer.RETRY_DELETE";
    static final String ACTION_NOTIFICATION_CANCELED = "com.garlerio.access.apps.musicplayer.DOWNLOAD_NOTIFICATION_CANCELED";

    /**
     * getTitleId returns -1 when this extra is missing, and the receivers act only on ids above
     * -1.
     */
    private static final String EXTRA_TITLE_ID = "titleId";

    private static final int ID_PREPARING_DOWNLOAD_NOTIFICATION = 423786;
    static final int ID_DOWNLOAD_SUCCESS_NOTIFICATION = 423787;
    /**
     * The base plus the title id gives the notification id. For example, title 5's failed download
     * is posted under 200023794 and its failed delete under 100023793.
     */
    private static final int ID_BASE_NOTIFICATION_FAILED_DOWNLOAD = 200023789;
    private static final int ID_BASE_NOTIFICATION_FAILED_DELETE = 100023788;

    /**
     * Retry request codes are the base plus the title id. For title 5 the download retry uses 5328
     * and the delete retry uses 5330.
     */
    private static final int REQUEST_CODE_RETRY_DELETE = 5325;
    private static final int REQUEST_CODE_CANCEL = 5324;
    private static final int REQUEST_CODE_RETRY_DOWNLOAD = 5323;

    /**
     * Assigned by AppDownloadNotifier from the application context.
     */
    Context context;

    /**
     * Lives as long as this notifier instance and is emptied only by clearTitles.
     */
    private List<String> titles = new ArrayList<>();

    public static int getTitleId(Intent intent) {
        return intent.getIntExtra(EXTRA_TITLE_ID, -1);
    }

    public void showPreparingNotification() {
        // setProgress(0, 0, true) draws an indeterminate bar. setOngoing keeps the user from
        // swiping the notice away, so cancelPreparingNotification has to remove it.
        Notification notification = new NotificationCompat.Builder(context)
                .setProgress(0, 0, true)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.preparing_download))
                .setColor(context.getResources().getColor(R.color.blue_500))
                .setShowWhen(false)
                .setContentIntent(MusicActivity.getStartingIntent(context))
                .setOngoing(true)
                .build();
        NotificationManagerCompat.from(context).notify(ID_PREPARING_DOWNLOAD_NOTIFICATION, notification);
    }

    public void cancelPreparingNotification() {
        NotificationManagerCompat.from(context).cancel(ID_PREPARING_DOWNLOAD_NOTIFICATION);
    }

    /**
     * The parameter is a single title name. Each call appends it, even if it is a duplicate, and
     * reposts the notice under the same id, replacing the earlier one. For example, after "A" the
     * text is the single-title string; after "B" it is the count string with 2, and the inbox
     * lists A and B.
     */
    public void showSuccessNotification(String titles) {
        this.titles.add(titles);

        android.support.v4.app.NotificationCompat.InboxStyle style = new android.support.v4.app.NotificationCompat.InboxStyle();

        for (String title : this.titles) {
            style.addLine(title);
        }

        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);

        if (this.titles.size() == 1) {
            builder.setContentText(context.getString(R.string.title_downloaded, this.titles.get(0)));
        } else {
            builder.setContentText(context.getString(R.string.number_of_titles_downloaded, this.titles.size()));
        }

        builder.setContentTitle(context.getString(R.string.download_successful))
                .setStyle(style)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(MusicActivity.getStartingIntent(context))
                .setColor(context.getResources().getColor(R.color.blue_500))
                .setDeleteIntent(PendingIntent.getBroadcast(context, REQUEST_CODE_CANCEL, new Intent(ACTION_NOTIFICATION_CANCELED), PendingIntent.FLAG_CANCEL_CURRENT));

        NotificationManagerCompat.from(context).notify(ID_DOWNLOAD_SUCCESS_NOTIFICATION, builder.build());
    }

    public void clearTitles() {
        this.titles.clear();
    }

    /**
     * The retry intent carries the title id, which RetryActionReceiver reads back through
     * getTitleId.
     */
    public void showDownloadFailed(String title, int titleId, String reasonMessage) {
        Intent retry = new Intent(ACTION_RETRY_DOWNLOAD);
        retry.putExtra(EXTRA_TITLE_ID, titleId);

        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);
        String contentText = context.getString(R.string.title_download_failed, title);
        builder.setContentTitle(context.getString(R.string.download_failed))
                .setContentText(contentText)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.blue_500))
                // one request code per title, so each notification keeps its own retry extra
                .addAction(R.drawable.ic_action_refresh, context.getString(R.string.retry), PendingIntent.getBroadcast(context, REQUEST_CODE_RETRY_DOWNLOAD + titleId, retry, PendingIntent.FLAG_UPDATE_CURRENT));

        // A second failure for the same title replaces that title's earlier failure notice rather
        // than adding another one.
        NotificationManagerCompat.from(context).notify(ID_BASE_NOTIFICATION_FAILED_DOWNLOAD + titleId, builder.build());
    }

    public void cancelDownloadFailed(int titleId) {
        NotificationManagerCompat.from(context).cancel(ID_BASE_NOTIFICATION_FAILED_DOWNLOAD + titleId);
    }

    public void showDeleteFailed(int titleId, String title) {
        Intent retry = new Intent(ACTION_RETRY_DELETE);
        retry.putExtra(EXTRA_TITLE_ID, titleId);
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);
        builder.setContentTitle(context.getString(R.string.delete_failed))
                .setContentText(context.getString(R.string.title_delte_failed, title))
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.blue_500))
                // one request code per title, so each notification keeps its own retry extra
                .addAction(R.drawable.ic_action_refresh, context.getString(R.string.retry), PendingIntent.getBroadcast(context, REQUEST_CODE_RETRY_DELETE + titleId, retry, PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManagerCompat.from(context).notify(ID_BASE_NOTIFICATION_FAILED_DELETE + titleId, builder.build());
    }

    /**
     * Uses the same base-plus-id scheme as showDeleteFailed, so it removes only that title's
     * delete-failure notice.
     */
    public void cancelDeleteFailed(int titleId) {
        NotificationManagerCompat.from(context).cancel(ID_BASE_NOTIFICATION_FAILED_DELETE + titleId);
    }

}
